package com.obvobex.core.ui;

/**
 * Page activity of task slot 2. The three task classes are distinct so each can run in its own
 * task (own taskAffinity in the manifest); IntentManager hands the slots out in turn.
 */
public class WebTask2Activity extends WebNorActivity {
}
