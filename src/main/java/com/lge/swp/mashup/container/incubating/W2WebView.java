/*
 * A web view that is always square: it measures its width from the parent's spec and uses that
 * value as its height too.
 */
package com.lge.swp.mashup.container.incubating;

import android.content.Context;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.container.WebOSWebView;

public class W2WebView extends WebOSWebView {

	public W2WebView(Context context, IConnectionManager connectionManager,ICache cache) {
		super(context, connectionManager,cache);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		@SuppressWarnings("unused")
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// A width spec size of 320, for example, gives a 320 by 320 view whatever the height spec
		// or width mode.
		this.setMeasuredDimension(widthSize, widthSize);
	}
}
