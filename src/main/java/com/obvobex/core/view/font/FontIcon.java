/*
 * Maps icon names to glyph text in the bundled icon font. icon() pairs that text with the font's
 * asset path.
 */
package com.obvobex.core.view.font;

/**
 * Icons of the app's icon font (assets/font/qdoo_iconfont.ttf).
 */
public enum FontIcon {

    icon_back("\u2039"),
    icon_close("\u00D7");

    private static final String FONT_PATH = "font/qdoo_iconfont.ttf";

    private final String mGlyph;

    FontIcon(String glyph) {
        this.mGlyph = glyph;
    }

    public FontSequence icon() {
        return new FontSequence(FONT_PATH, mGlyph);
    }
}
