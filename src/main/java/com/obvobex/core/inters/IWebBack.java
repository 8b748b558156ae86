/*
 * Turns back handling and a separate double-back mode on or off.
 */
package com.obvobex.core.inters;

public interface IWebBack {

    void enableBack();

    void disableBack();

    void enableDoubleBack();

    void disableDoubleBack();

}
