/*
 * Helper an activity calls on creation, then asks for its layout.
 */
package com.obvobex.core.support.acts;

public interface IActivityHelper {
    void onActivityCreate();
    IActivityLayout getLayout();
}
