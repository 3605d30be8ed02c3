/*
 * Makes System.exit throw an Exit exception instead of ending the JVM, by installing a security
 * manager whose exit check throws. install() does nothing when a Trap is already in place.
 */
package com.lge.wman.host;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.security.Permission;

/**
 * The app ends its own process with System.exit; in the host that ends only the app's current call.
 */
@SuppressWarnings("removal")
@DoNotInstrument
public final class ExitTrap {
	@DoNotInstrument
	public static class Exit extends SecurityException {
		public Exit(int status) {
			super("the app called System.exit(" + status + ")");
		}
	}

	private ExitTrap() {
	}

	public static void install() {
		if (System.getSecurityManager() instanceof Trap) {
			return;
		}
		System.setSecurityManager(new Trap());
	}

	/**
	 * Only a Trap is removed; any other security manager stays installed.
	 */
	public static void uninstall() {
		if (System.getSecurityManager() instanceof Trap) {
			System.setSecurityManager(null);
		}
	}

	@DoNotInstrument
	private static class Trap extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// Any Surefire frame on the stack lets the exit through, so the test runner can still
			// end the JVM.
			for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
				if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
					return; // the test runner's own end
				}
			}
			throw new Exit(status);
		}

		/**
		 * Both permission checks allow everything, so exit is the only call this manager stops.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}
}
