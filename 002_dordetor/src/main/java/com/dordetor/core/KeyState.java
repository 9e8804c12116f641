/*
 * Turns raw key codes into game actions and tracks two values. Pending is a single press latched
 * until release or until the game loop clears it. Held is the action still down. A new press is
 * ignored while one is pending.
 */
package com.dordetor.core;


public class KeyState {
	public static final int ACTION_SOFT_LEFT = -1;
	public static final int ACTION_SOFT_RIGHT = -2;
	public static final int ACTION_CLEAR = -3;

	public static final int ACTION_LEFT = 4;
	public static final int ACTION_UP = 5;
	public static final int ACTION_RIGHT = 6;
	public static final int ACTION_DOWN = 7;

	public static final int KEY_0 = '0';
	public static final int KEY_1 = '1';
	public static final int KEY_2 = '2';
	public static final int KEY_3 = '3';
	public static final int KEY_4 = '4';
	public static final int KEY_5 = '5';
	public static final int KEY_6 = '6';
	public static final int KEY_7 = '7';
	public static final int KEY_8 = '8';
	public static final int KEY_9 = '9';

	private int pending;
	private int held;

	// Maps device key codes to game actions; digit keys map to themselves, anything else to 0.
	protected int keyToAction(int keyCode) {
		switch (keyCode) {
		case -5:
			return ACTION_CLEAR;
		case -4:
			return ACTION_RIGHT;
		case -3:
			return ACTION_LEFT;
		case -2:
			return ACTION_DOWN;
		case -1:
			return ACTION_UP;
		case 21:
			return ACTION_SOFT_LEFT;
		case 22:
			return ACTION_SOFT_RIGHT;
		case KEY_0:
		case KEY_1:
		case KEY_2:
		case KEY_3:
		case KEY_4:
		case KEY_5:
		case KEY_6:
		case KEY_7:
		case KEY_8:
		case KEY_9:
			return keyCode;
		}
		return 0;
	}

	public void onKeyPressed(int keyCode) {
		if (pending != 0) {
			return;
		}

		// An unmapped key yields 0, which leaves pending empty, so the next press still registers.
		int key = keyToAction(keyCode);
		pending = key;
		held = key;
	}

	public void onKeyReleased(int keyCode) {
		int key = keyToAction(keyCode);

		// Held is cleared only when the released key maps to the same action, but pending is
		// cleared on any release.
		if (held == key) {
			held = 0;
		}

		pending = 0;
	}

	public void clearPending() {
		if (pending != 0) {
			pending = 0;
		}

	}

	public void reset() {
		pending = 0;
		held = 0;
	}

	public int getPending() {
		return pending;
	}

	public int getHeld() {
		return held;
	}

}
