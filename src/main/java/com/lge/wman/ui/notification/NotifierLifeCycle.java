/*
 * Creates the Notifier and FileNotifier once the application starts and registers both as sticky
 * subscribers, so already-posted sticky events reach them at once.
 */
package com.lge.wman.ui.notification;

import android.content.Context;

import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.PrivateModule;

import de.greenrobot.event.EventBus;

public class NotifierLifeCycle extends PrivateModule {
  @SuppressWarnings("unused")
  public void onEvent(ApplicationCreated event) {
    bear(event.application);
  }

  private Notifier mInstance;
  private FileNotifier fileNotifier;
  /**
   * The synchronized null check means repeated ApplicationCreated events still create only one
   * pair.
   */
  private synchronized void bear(Context context) {
    if (mInstance == null) {
      mInstance = new Notifier(context);
      fileNotifier = new FileNotifier(context);
      EventBus.getDefault().registerSticky(mInstance);
      EventBus.getDefault().registerSticky(fileNotifier);
    }
  }
}
