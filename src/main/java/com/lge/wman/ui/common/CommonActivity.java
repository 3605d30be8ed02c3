/*
 * Base activity that shows the shared common layout and caches the action bar, whose title and
 * icon subclasses set by resource id.
 */
package com.lge.wman.ui.common;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lge.wman.main.R;

public class CommonActivity extends FragmentActivity {
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_activity);

		mActionBar = getActionBar();
	}

	/**
	 * A zero id leaves that part out. setDisplayOptions replaces every flag, so two nonzero ids
	 * give 9 and clear all other options.
	 */
	public void setActionBarDisplayView(int titleId, int iconId) {
		if (mActionBar != null) {
			// 8 = show title, 1 = use logo
			int options = 0;
			if (titleId != 0) {
				options = 8;
			}

			if (iconId != 0) {
				options |= 1;
			}

			mActionBar.setDisplayOptions(options);

			if (titleId != 0) {
				mActionBar.setTitle(titleId);
			}

			if (iconId != 0) {
				mActionBar.setIcon(iconId);
			}
		}
	}

	public ActionBar getCommonActionBar() {
		return mActionBar;
	}
}
