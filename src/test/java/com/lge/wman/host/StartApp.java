package com.lge.wman.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: Robolectric creates the app from its manifest, the launcher activity opens, then each
 * command of the system property "start" (separated by ';') runs, and what the app shows is printed
 * after each. The stand-in watch is in reach. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class, ShadowCallTelephony.class })
public class StartApp {
	@Test
	public void start() {
		ExitTrap.install();
		try {
			run();
		} finally {
			ExitTrap.uninstall();
		}
	}

	private void run() {
		Host host = new Host(System.out);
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
