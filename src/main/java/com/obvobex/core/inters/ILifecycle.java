/*
 * Seven callbacks matching Android Activity lifecycle steps, each given the Activity; onCreate and
 * onSave also receive the Bundle.
 */
package com.obvobex.core.inters;

import android.app.Activity;
import android.os.Bundle;

public interface ILifecycle {

    void onCreate(Activity activity, Bundle bundle);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onSave(Activity activity, Bundle bundle);

    void onStop(Activity activity);

    void onStart(Activity activity);

    void onDestroy(Activity activity);

}
