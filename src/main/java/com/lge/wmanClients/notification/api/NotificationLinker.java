/*
 * Shared access points to the cloud, music and agreement singletons.
 */
package com.lge.wmanClients.notification.api;

public interface NotificationLinker {
	public final Cloud CLOUD = CloudLinker.getInstance();
	public final Music MUSIC = MusicLinker.getInstance();
	public final Eula EULA = EulaLinker.getInstance();
}
