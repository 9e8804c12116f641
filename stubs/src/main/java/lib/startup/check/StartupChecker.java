/*
 * Stand-in for an outside start-up check that can't be had. It always refuses: getStatus is never
 * 0 (passed) and getResult at once gives a non-null refusal.
 */
package lib.startup.check;

import javax.microedition.midlet.MIDlet;

public class StartupChecker {
	public static final int REFUSED = 1;

	public int getStatus(MIDlet midlet) {
		return REFUSED;
	}

	public Object getResult(MIDlet midlet) {
		return "refused";
	}
}
