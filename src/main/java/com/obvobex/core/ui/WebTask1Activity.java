package com.obvobex.core.ui;

/**
 * Page activity of task slot 1. The three task classes are distinct so each can run in its own
 * task (own taskAffinity in the manifest); IntentManager hands the slots out in turn.
 */
public class WebTask1Activity extends WebNorActivity {
}
