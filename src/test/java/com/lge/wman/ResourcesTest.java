package com.lge.wman;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lge.wman.main.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void stringResolvesUnderFirstCommitId() {
		assertEquals("com.lge.wman", RuntimeEnvironment.getApplication().getString(R.string.main_process_name));
	}
}
