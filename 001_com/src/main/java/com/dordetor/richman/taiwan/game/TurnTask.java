/*
 * Turns a Timer tick into a call on one screen: each constructor sets exactly one target, and run
 * forwards to the first non-null target in a fixed order.
 */
package com.dordetor.richman.taiwan.game;

import java.util.TimerTask;

public class TurnTask extends TimerTask {
	SplashScreen canvas = null;
	CardCanvas game = null;
	MessageForm msg = null;
	GameScreen mc = null;
	private int mode;

	public TurnTask(SplashScreen tc) {
		canvas = tc;
	}

	public TurnTask(CardCanvas tcaCountDown) {
		game = tcaCountDown;
	}

	public TurnTask(MessageForm f) {
		msg = f;
	}

	public TurnTask(GameScreen m, int mode) {
		mc = m;
		this.mode = mode;
	}

	public void run() {
		if (game != null) {
			game.select();
		} else if (canvas != null) {
			canvas.advanceFrame();
		} else if (msg != null) {
			msg.performAction();
		} else if (mc != null) {
			// Mode 0 calls nextTurn(false); any other mode calls playCardInHand.
			if (mode == 0) {
				mc.nextTurn(false);
			} else {
				mc.playCardInHand();
			}
		}
	}
}
