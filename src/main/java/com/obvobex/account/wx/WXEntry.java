package com.obvobex.account.wx;

import android.app.Activity;

/**
 * This activity adds nothing to the default behaviour of Activity.
 */
public class WXEntry extends Activity {

}
