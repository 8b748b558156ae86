/*
 * Toggles resource handling and offers exit and restart actions.
 */
package com.obvobex.core.inters;

public interface IWebBase {

    void enableResource();

    void disableResource();

    void exit();

    void restart();

}
