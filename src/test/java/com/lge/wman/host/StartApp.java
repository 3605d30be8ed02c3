package com.lge.wman.host;

import com.lge.camera.app.CameraHost;
import com.lge.wlgaccount.AccountHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric creates the app from its manifest, the launcher activity opens, then each
 * command of the system property "start" (separated by ';') runs, and what the app shows is printed
 * after each. The stand-in watch is in reach. It runs in native graphics, where the app's pictures are drawn.
 * Run it with README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class, ShadowCallTelephony.class,
		CameraHost.PictureCamera.class })
public class StartApp {
	@Test
	public void start() throws Exception {
		ExitTrap.install();
		try {
			run();
		} finally {
			ExitTrap.uninstall();
		}
	}

	private void run() throws Exception {
		Host host = new Host(System.out);
		// the phone has a rear and a front camera; the account's provider is created with the process,
		// and the account server is in reach
		CameraHost.install();
		AccountHost.create();
		AccountHost.startServer();
		host.attachWatch();
		host.launch();
		host.print();
		for (String command : System.getProperty("start", "").split(";")) {
			if (command.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + command.trim());
			host.run(command);
			host.print();
		}
	}
}
