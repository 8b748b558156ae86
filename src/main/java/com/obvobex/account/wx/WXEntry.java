/*
 * Declares an Activity subclass with no members of its own, so it keeps Activity's default
 * behaviour.
 */
package com.obvobex.account.wx;

import android.app.Activity;

public class WXEntry extends Activity {

}
