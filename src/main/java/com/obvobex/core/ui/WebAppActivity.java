/*
 * Adds nothing of its own; all behavior comes from WebNorActivity.
 */
package com.obvobex.core.ui;

public class WebAppActivity extends WebNorActivity {
}
