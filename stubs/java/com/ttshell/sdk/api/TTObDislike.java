// Stand-in for the ad SDK's dislike types (com.ttshell.sdk, which no registry serves). The placeholder ads draw no
// dislike menu, so the callback is kept but never called.
package com.ttshell.sdk.api;

public interface TTObDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
