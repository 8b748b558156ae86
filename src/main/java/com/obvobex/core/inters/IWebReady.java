/*
 * A single signal, setReady, with no arguments and no result.
 */
package com.obvobex.core.inters;

public interface IWebReady {

    void setReady();

}
