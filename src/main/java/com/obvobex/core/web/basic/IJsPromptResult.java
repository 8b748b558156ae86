package com.obvobex.core.web.basic;

/**
 * Answer to a JavaScript prompt dialog. Exactly one answer should be given.
 */
public interface IJsPromptResult {

    /**
     * Handle a confirmation response from the user.
     */
    void confirm(String result);

    /**
     * Handle the result if the user cancelled the dialog.
     */
    void cancel();

    /**
     * Handle a confirmation response from the user.
     */
    void confirm();
}
