package com.lge.wlgaccount.utils;

import android.os.Bundle;
import android.webkit.WebResourceResponse;

import com.lge.lib.log.Logger;
import com.lge.lib.util.ThreadPool;
import com.lge.onyx.webview.OnyxWebActivity;

import java.util.List;

/**
 * Web page activity of the account flows: it listens to its own page events and runs work on a
 * worker pool, so that server calls stay off the main thread.
 */
public abstract class BaseSignInActivity extends OnyxWebActivity implements OnyxWebActivity.Listener {
	private ThreadPool threadPool = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threadPool = ThreadPool.create("SIGNIN", 2);
		setListener(this);
	}

	@Override
	public void onDestroy() {
		threadPool.destroy();
		super.onDestroy();
	}

	public void runInBackground(Runnable run) {
		threadPool.runOnWorkerThread(run);
	}

	public void runTask(Runnable run) {
		runInBackground(run);
	}

	/**
	 * Runs on a worker thread after the delay.
	 */
	public void runDelayed(Runnable run, long delayMillis) {
		threadPool.runOnWorkerThread(run, delayMillis);
	}

	public void runOnMainThread(Runnable run) {
		threadPool.runOnMainThread(run);
	}

	@Override
	public void onStartPage(String url) {
		Logger.V("Start page [%s]", url);
	}

	@Override
	public void onFinishPage(String url, boolean success) {
		Logger.V("Finish page [%s] (success=%s)", url, success);
	}

	/**
	 * @return true to let the page load the address.
	 */
	@Override
	public boolean onRedirectPage(String url) {
		return true;
	}

	@Override
	public WebResourceResponse onRequestResource(String url) {
		return null;
	}

	@Override
	public void onExecuteFunc(String funcName, String callbackFuncName, List<Object> funcArgs) {
		Logger.W("No native function [%s]", funcName);
	}

	@Override
	public void onCancelPage() {
		Logger.W("Page canceled");
	}
}
