/*
 * MIDlet entry point: the constructor builds the game engine and queues the logo screen, and the
 * platform lifecycle callbacks map onto engine pause, show and exit. exitApp works through the
 * static instance, so it needs the constructor to have run first.
 */
package com.dordetor.richman;

import javax.microedition.midlet.MIDlet;

public class RichManMIDlet extends MIDlet {
	static RichManMIDlet instance = null;
	RichmanGame engine = null;

	public RichManMIDlet() {
		instance = this;
		engine = new RichmanGame(this, 100, "RichMan II");
		engine.setScreen(new LogoScreen(engine));
	}

	public void destroyApp(boolean unconditional) {
		engine.exit();
	}

	public void pauseApp() {
		engine.setPaused(true);
	}

	public static RichManMIDlet getMidlet() {
		return instance;
	}

	/**
	 * Terminates the application
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Runs on first launch and again on resume; show is called only when the engine is not paused,
	 * and then the pause flag is cleared.
	 */
	public void startApp() {
		if (!engine.isPaused()) {
			engine.show();
		}
		engine.setPaused(false);
	}

}
