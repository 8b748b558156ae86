package com.obvobex.shell.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * Registered with the push SDK, which starts it to keep the push process alive. It shows nothing
 * and finishes at once.
 */
public class PushKeepActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
