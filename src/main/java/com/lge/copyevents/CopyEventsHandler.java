/*
 * Drives one copy of calendar events to the watch as a message state machine on the worker looper.
 * handleMessage splits messages by their what code into copy steps (start, generate the VCS file,
 * send the file, done) and ending messages (complete, cancel, failures, timeouts); codes that
 * neither switch knows are treated as queued service intents. Before posting a phone timeout, each
 * step removes any WHAT_TIMEOUT already queued on service.workerHandler. Each ending path sets the
 * shared CopyEventsUtils status and stops the service with the sequence stored by the last intent
 * message.
 */
package com.lge.copyevents;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.calendar.vcalendar.VcsCanceledException;
import com.android.calendar.vcalendar.VcsFileBuilder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

final class CopyEventsHandler extends Handler {

	private static final String TAG = "CopyEventsService";

	private static final String VCS_FILE_NAME = "/events.vcs";

	static final int WHAT_START_COPY = 100;
	static final int WHAT_GENERATE_VCS = 101;
	static final int WHAT_SEND_FILE = 102;
	static final int WHAT_DONE = 103;
	static final int WHAT_COPY_COMPLETE = 104;
	static final int WHAT_CANCEL = 105;
	static final int WHAT_GENERATION_FAILURE = 106;
	static final int WHAT_SEND_FAILURE = 107;
	static final int WHAT_TIMEOUT = 108;
	static final int WHAT_WATCH_TIMEOUT = 109;

	/**
	 * Fills the unused arg2 of the timeout messages.
	 */
	static final int ARG_NONE = -1;

	/**
	 * 30000 ms, that is 30 seconds, before a WHAT_TIMEOUT tagged WHAT_START_COPY ends the copy.
	 */
	static final long DEFAULT_START_TIMEOUT = 30000L;

	final CopyEventsService service;

	public CopyEventsHandler(CopyEventsService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	/**
	 * Unlike a phone timeout, it does not tell the watch that the copy stopped.
	 */
	private void handleWatchTimeout() {
		Log.d(TAG, "time out gen by watch:");
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.onFailure();
		service.deleteTempFile();
		service.stopSelf(CopyEventsService.sequence);
	}

	/**
	 * retryWhat is the timeout message's arg1, the step that armed it (WHAT_START_COPY or
	 * WHAT_SEND_FILE); it is only logged.
	 */
	private void handlePhoneTimeout(int retryWhat) {
		Log.d(TAG, "time out gen by phone:" + retryWhat);
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.sendCopyIsStoppedToWatch(service.context);
		service.onFailure();
		service.deleteTempFile();
		service.stopSelf(CopyEventsService.sequence);
	}

	/**
	 * The queued timeout is removed first so that it cannot later run handlePhoneTimeout for a
	 * copy that is already stopped. Unlike a generation failure, the watch is not told the copy
	 * stopped.
	 */
	private void handleSendFailure() {
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.onFailure();
		service.deleteTempFile();
		service.stopSelf(CopyEventsService.sequence);
	}

	private void handleGenerationFailure() {
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.sendCopyIsStoppedToWatch(service.context);
		service.onFailure();
		service.deleteTempFile();
		service.stopSelf(CopyEventsService.sequence);
	}

	/**
	 * Cancel and copy-complete both broadcast the status and call cancelSending instead of
	 * onFailure and deleteTempFile; only cancel also sends the finish broadcast.
	 */
	private void handleCancelled() {
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.sendFinishBroadcast();
		CopyEventsUtils.broadcastStatus(service.context);
		service.cancelSending();
		service.stopSelf(CopyEventsService.sequence);
	}

	/**
	 * Stores arg1 in the shared static sequence that every later stopSelf call uses, then hands
	 * the Intent in obj to the service.
	 */
	private void handleIntentMessage(Message msg) {
		CopyEventsService.sequence = msg.arg1;
		Intent intent = (Intent) msg.obj;
		service.onHandleIntent(intent);
	}

	/**
	 * msg is null only when the build neither failed nor threw. In that case failGenVcs chooses
	 * between a generation failure and going on to WHAT_SEND_FILE.
	 */
	private Message resolveMessage(Message msg) {
		if (msg == null) {
			if (service.failGenVcs) {
				msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
			}
			else {
				msg = service.workerHandler.obtainMessage(WHAT_SEND_FILE);
			}
		}
		return msg;
	}

	/**
	 * Tells the watch the copy is starting and arms a 30 second timeout that ends the copy unless
	 * a later step removes it.
	 */
	private void handleStartCopy() {
		service.acquireWakeLock();
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		service.sendCopyIsStartingToWatch(service.context);
		service.showNotification();
		Message message = service.workerHandler.obtainMessage(WHAT_TIMEOUT, WHAT_START_COPY, ARG_NONE);
		service.workerHandler.sendMessageDelayed(message, DEFAULT_START_TIMEOUT);
		service.releaseWakeLock();
	}

	/**
	 * This is the only path that sets DONE; it reports success and deletes the temporary VCS file.
	 */
	private void handleDone() {
		service.acquireWakeLock();
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		CopyEventsUtils.setStatus(CopyServiceStatus.DONE);
		service.onSendSuccess();
		service.deleteTempFile();
		service.stopSelf(CopyEventsService.sequence);
	}

	private void handleCopyComplete() {
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		CopyEventsUtils.setStatus(CopyServiceStatus.STOPPED);
		service.sendCopyIsStoppedToWatch(service.context);
		CopyEventsUtils.broadcastStatus(service.context);
		service.cancelSending();
		service.stopSelf(CopyEventsService.sequence);
	}

	/**
	 * The file is sent as a file URI built from getVcsFilePath. The new timeout uses the service's
	 * importing timeout, and its arg1 of WHAT_SEND_FILE tells handlePhoneTimeout which step
	 * expired.
	 */
	private void handleSendFile() {
		service.acquireWakeLock();
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		String filePath = service.getVcsFilePath();
		Uri file = Uri.fromFile(new File(filePath));
		service.sendCopyEventToWatch(file);
		Message message = service.workerHandler.obtainMessage(WHAT_TIMEOUT, WHAT_SEND_FILE, ARG_NONE);
		service.workerHandler.sendMessageDelayed(message, service.getImportingTimeout());
		service.releaseWakeLock();
	}

	/**
	 * Sleeps on the worker thread for delayWhenGenVcsTime ms, so other messages wait behind it; an
	 * interrupt is only printed and the sleep ends early.
	 */
	private void waitDelay() {
		if (service.delayWhenGenVcsTime > 0) {
			try {
				Thread.sleep(service.delayWhenGenVcsTime);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	private TimerTask createSkipTask() {
		TimerTask task = new SkipVcsTask(this);
		return task;
	}

	/**
	 * Builds calendarDir + "/events.vcs" on the worker thread. A Timer runs SkipVcsTask at once
	 * and then every 10000 ms (10 s) during the build, and finally cancels it on every exit, the
	 * early return included.
	 */
	private void generateVcs() {
		service.acquireWakeLock();
		service.workerHandler.removeMessages(WHAT_TIMEOUT);
		TimerTask skipTask = createSkipTask();
		Timer timer = new Timer();
		Message msg = null;
		try {
			timer.schedule(skipTask, 0, 10000);
			if (!service.ensureCalendarDir()) {
				msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
				service.workerHandler.sendMessage(msg);
				return;
			}
			service.showNotification();
			boolean isSuccess = VcsFileBuilder.build(service.context, CopyEventsService.calendarDir + VCS_FILE_NAME);
			// A false result still waits out the delay. msg stays set, so resolveMessage keeps the
			// generation failure.
			if (!isSuccess) {
				msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
			}
			waitDelay();
			Log.i(TAG, "complete:make vcs");
		}
		catch (VcsCanceledException e) {
			Log.d(TAG, "canceled:" + e.getMessage());
			msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
		}
		catch (IllegalArgumentException e) {
			Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
			msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
		}
		catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException:" + e.getMessage());
			msg = service.workerHandler.obtainMessage(WHAT_GENERATION_FAILURE);
		}
		finally {
			timer.cancel();
		}
		// While service.cancelled is set, the build result is dropped and nothing is posted.
		if (service.cancelled) {
			Log.d(TAG, "cancel by user when gen vcs");
			service.releaseWakeLock();
		}
		else {
			msg = resolveMessage(msg);
			service.workerHandler.sendMessage(msg);
			service.releaseWakeLock();
		}
	}

	/**
	 * Codes 100 to 103 run the copy steps; any other code below 104 is passed on as an intent
	 * message.
	 */
	private void handleCommand(Message msg) {
		switch (msg.what) {
		case WHAT_START_COPY:
			handleStartCopy();
			break;
		case WHAT_GENERATE_VCS:
			generateVcs();
			break;
		case WHAT_SEND_FILE:
			handleSendFile();
			break;
		case WHAT_DONE:
			handleDone();
			break;
		default:
			handleIntentMessage(msg);
			break;
		}
	}

	private void handleStatusMessage(Message msg) {
		switch (msg.what) {
		case WHAT_COPY_COMPLETE:
			handleCopyComplete();
			break;
		case WHAT_SEND_FAILURE:
			handleSendFailure();
			break;
		case WHAT_TIMEOUT:
			handlePhoneTimeout(msg.arg1);
			break;
		case WHAT_WATCH_TIMEOUT:
			handleWatchTimeout();
			break;
		case WHAT_GENERATION_FAILURE:
			handleGenerationFailure();
			break;
		case WHAT_CANCEL:
			handleCancelled();
			break;
		default:
			handleIntentMessage(msg);
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Log.e(TAG, "handleMessage:   msg.what=" + msg.what);
		// Codes below WHAT_COPY_COMPLETE are copy steps, the others end the copy
		if (msg.what < WHAT_COPY_COMPLETE) {
			handleCommand(msg);
		}
		else {
			handleStatusMessage(msg);
		}
	}
}
