package com.obvobex.core.inters;

/**
 * Double-back is switched separately from plain back handling.
 */
public interface IWebBack {

    void enableBack();

    void disableBack();

    void enableDoubleBack();

    void disableDoubleBack();

}
