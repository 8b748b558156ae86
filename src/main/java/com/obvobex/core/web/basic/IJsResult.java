package com.obvobex.core.web.basic;

/**
 * Answer to a JavaScript alert, confirm or beforeunload dialog.
 */
public interface IJsResult {

    /**
     * Handle a confirmation response from the user.
     */
    void confirm();

    /**
     * Handle the result if the user cancelled the dialog.
     */
    void cancel();
}
