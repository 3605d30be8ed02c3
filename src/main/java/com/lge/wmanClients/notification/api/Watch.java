/*
 * Contract for setting up the watch link and delivering bundle lists.
 */
package com.lge.wmanClients.notification.api;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface Watch {

	public void init(Context context);

	public void sendMessage(List<Bundle> list);
}
