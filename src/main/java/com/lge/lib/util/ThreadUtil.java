/*
 * Static helpers that start a runnable on a new thread, sleep, wait on a thread object's monitor,
 * wake a thread by interrupting it, and run a looper thread behind a Handler. Failures are logged,
 * not thrown.
 */
package com.lge.lib.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.lge.lib.log.Logger;

public class ThreadUtil {

	public static void run(Runnable run) {

		if (run != null) {
			new Thread(run).start();
		}

	}

	public static void sleep(long milliseconds) {

		try {

			Thread.sleep(milliseconds);

			Logger.W("Timed out (%d)", milliseconds);

		}
		catch (InterruptedException exception) {

			Logger.D("Wake up");

		}
		catch (Exception exception) {

			Logger.E(exception);

		}

	}

	public static boolean wait(Thread thread, long milliseconds) {

		boolean succeeded = false;

		try {

			if (thread == null || milliseconds < 0) {
				throw new Exception("Invalid arguments");
			}

			synchronized (thread) {

				// 0 means no limit; the result is true whenever wait returns normally, by timeout
				// or notify, and false after an interrupt.
				thread.wait(milliseconds);

				succeeded = true;

			}

		}
		catch (InterruptedException exception) {

			Logger.D("Wake up");

		}
		catch (Exception exception) {

			Logger.E(exception);

		}

		return succeeded;

	}

	public static boolean notify(Thread thread) {

		boolean succeeded = false;

		try {

			if (thread == null) {
				throw new Exception("Invalid argument");
			}

			synchronized (thread) {

				// An interrupt ends a sleep or wait in the target thread early; the helpers above
				// then log "Wake up".
				thread.interrupt();

				succeeded = true;

			}

		}
		catch (Exception exception) {

			Logger.E(exception);

		}

		return succeeded;

	}

	public static Handler createScheduler(String name) {

		HandlerThread handlerThread = new HandlerThread( name == null ? "unknwon" : name );
		handlerThread.start();
		return new Handler(handlerThread.getLooper());

	}

	public static void destoryScheduler(Handler scheduler) {

		if (scheduler != null) {
			scheduler.getLooper().quit();
		}

	}

}
