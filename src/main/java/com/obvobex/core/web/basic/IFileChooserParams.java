package com.obvobex.core.web.basic;

import android.content.Intent;

/**
 * File chooser request details, mirroring the platform's file chooser parameters so either engine
 * can supply them.
 */
public interface IFileChooserParams {

    /**
     * Creates an intent that would start a file picker for the file selected by the user.
     */
    Intent createIntent();

    /**
     * The file chooser MIME types requested, if any.
     */
    String[] getAcceptTypes();

    /**
     * File name of a default selection if specified, or null.
     */
    String getFilenameHint();

    /**
     * The file chooser mode.
     */
    int getMode();

    /**
     * The title to use for this file selector.
     */
    CharSequence getTitle();

    /**
     * True if an image or video capture was requested.
     */
    boolean isCaptureEnabled();
}
