/*
 * Runs tasks on a scheduled executor whose threads share a base name and minimum priority, or
 * posts them to the main thread. After destroy shuts the executor down, worker-thread calls drop
 * their tasks silently; main-thread posts still run, since they use the main looper and not the
 * executor.
 */
package com.lge.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

	//private data
	private ScheduledThreadPoolExecutor executor = null;

	// constructor
	private ThreadPool(String name, int count) {
		// count is the core pool size; the executor creates each worker through ThreadTemplate.
		executor = new ScheduledThreadPoolExecutor(count, new ThreadTemplate(name, Thread.MIN_PRIORITY));
	}

	// static method
	public static ThreadPool create(String name, int count) {
		return new ThreadPool(name, count);
	}

	public void destroy() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	//run method (worker thread)
	public void runOnWorkerThread(Runnable run) {
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(run);
	}

	public void runOnWorkerThread(Runnable run, long delay) {
		if (executor.isShutdown()) {
			return;
		}
		// delay is in milliseconds, e.g. 500 runs the task about half a second later.
		executor.schedule(run, delay, TimeUnit.MILLISECONDS);
	}

	//run method (main thread)
	public void runOnMainThread(Runnable run) {
		new Handler(Looper.getMainLooper()).post(run);
	}
	public void runOnMainThread(Runnable run, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(run, delay);
	}

	//thread template
	public class ThreadTemplate implements ThreadFactory {

		//private data
		private String name = null;
		private int priority = 0;
		private int count = 0;

		//constructor
		public ThreadTemplate(String name, int priority) {

			this.name = name;
			this.priority = priority;
			this.count = 0;

		}

		//override method by ThreadFactory
		@Override
		public Thread newThread(Runnable r) {

			Thread thread = new Thread(r);

			// Numbers threads from 0 in creation order, e.g. base name "io" gives "io #0", then
			// "io #1".
			thread.setName(name + " #" + count++);
			thread.setPriority(priority);

			return thread;

		}

	}

}
