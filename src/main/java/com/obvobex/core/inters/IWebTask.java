package com.obvobex.core.inters;

public interface IWebTask {

    /**
     * Mode and function name are plain strings and are always set together.
     */
    void setTaskOptions(String mode, String funcName);

}
