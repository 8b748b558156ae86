package com.obvobex.core.inters;

public interface IWebReady {

    /**
     * A single signal with no arguments that marks the implementer ready.
     */
    void setReady();

}
