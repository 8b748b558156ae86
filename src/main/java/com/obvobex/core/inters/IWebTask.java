package com.obvobex.core.inters;

public interface IWebTask {

    /**
     * Sets the name and icon shown while the page loads.
     */
    void setTaskOptions(String name, String icon);

}
