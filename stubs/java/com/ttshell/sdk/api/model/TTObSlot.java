// Stand-in for the ad SDK's slot description (com.ttshell.sdk, which no registry serves): holds what a load asks for.
package com.ttshell.sdk.api.model;

/**
 * The builder fills one slot, which build() returns as is, so later builder calls still change it.
 * obCount and orientation default to 1, the rest to zero, null or false, and no value is checked.
 */
public class TTObSlot {
    String codeId;
    int obCount = 1;
    boolean supportDeepLink;
    float expressWidth;
    float expressHeight;
    int imageWidth;
    int imageHeight;
    int orientation = 1;

    private TTObSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    public int getObCount() {
        return obCount;
    }

    public float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public int getImgAcceptedWidth() {
        return imageWidth;
    }

    public int getImgAcceptedHeight() {
        return imageHeight;
    }

    public static class Builder {
        private final TTObSlot slot = new TTObSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setObCount(int count) {
            slot.obCount = count;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public TTObSlot build() {
            return slot;
        }
    }
}
