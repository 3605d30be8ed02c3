/*
 * When run, shows the string resource messageId as a short toast using the service's context;
 * where it is posted decides which thread shows it.
 */
package com.lge.copyevents;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final CopyEventsService service;

    final int messageId;

    ToastRunnable(CopyEventsService service, int messageId) {
        this.service = service;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Toast.makeText(service.context, messageId, Toast.LENGTH_SHORT).show();
    }

}
