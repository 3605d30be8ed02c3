package com.lge.wlgaccount.test;

import android.app.Activity;

/**
 * Developer settings screen that LGAccountService opens on SHOW_TEST_SETTINGS; it has no content
 * of its own.
 */
public class TestDev extends Activity {
}
