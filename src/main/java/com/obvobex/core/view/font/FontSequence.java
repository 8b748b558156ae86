package com.obvobex.core.view.font;

/**
 * A glyph of an icon font: the font's asset path and the text that draws the glyph.
 */
public class FontSequence {

    private final String mFont;
    private final String mText;

    public FontSequence(String font, String text) {
        this.mFont = font;
        this.mText = text;
    }

    /**
     * Asset path of the font, for {@link FontTypeface#getTypefaceFromAsset}.
     */
    public String getFont() {
        return mFont;
    }

    @Override
    public String toString() {
        return mText;
    }
}
