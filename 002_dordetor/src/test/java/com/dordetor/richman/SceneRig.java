package com.dordetor.richman;

import static com.dordetor.richman.Launch002.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEMutableImage;

import com.dordetor.sprite.GameCanvas;

/** Starts a match in the running program and sets the scenes' state directly. */
final class SceneRig {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_OK = -22;
	static RichmanGame g;
	static LevelScreen level;
	static GameMap board;
	/** Slot 0, the human (孙小美, level 1); slots 1 and 2 are computers. */
	static Player2 me, p1, p2;
	/** While set, every nextRandom() of the canvas gives these values in turn. */
	static volatile int[] rigged;
	static int riggedAt;

	private SceneRig() {
	}

	/** 游戏开始 → 孙小美, as a user does; then the two computers wait in jail unless a job frees them. */
	static void startMatch() throws Exception {
		g = launch();
		Field f = GameCanvas.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(g, new Random() {
			public int nextInt() {
				int[] r = rigged;
				return r == null ? super.nextInt() : r[riggedAt++ % r.length];
			}
		});
		MainMenu m = screen(MainMenu.class);
		command(g, "进入");
		await("the main list", () -> m.state == 1, 5000);
		key(SELECT, () -> m.state == 2);
		key(DOWN, () -> m.optionIndex == 1);
		key(SELECT, () -> m.confirmPressed);
		level = screen(LevelScreen.class);
		board = level.board;
		me = level.players[0];
		p1 = level.players[1];
		p2 = level.players[2];
		p1.jailDays = p2.jailDays = 999;
		await("my first turn", () -> me.secondaryValue == 1, 10000);
		level.stage = 50;
	}

	static void rig(int... values) {
		riggedAt = 0;
		rigged = values.length == 0 ? null : values;
	}

	/** Puts p on cell i, as stepMove leaves it. */
	static void place(Player2 p, int i) {
		p.position = i;
		int[] c = board.getCellPosition(i);
		p.posX = c[0];
		p.posY = c[1];
		board.moveCursor(i);
		board.centerOnCursor();
	}

	/** Waits for my turn to offer the go prompt (out of jail or hospital first). */
	static void myTurn() {
		me.jailDays = me.hospitalDays = 0;
		if (!within(() -> level.current == 0 && level.stage == 50 && me.secondaryValue == 1, 20000))
			throw new AssertionError("no turn: current=" + level.current + " stage=" + level.stage + " states " + me.secondaryValue + "/" + p1.secondaryValue + "/" + p2.secondaryValue + " msg " + msg(me) + "/" + msg(p1) + "/" + msg(p2) + " days " + me.jailDays + "/" + p1.jailDays + "/" + p2.jailDays + " hosp " + me.hospitalDays + "/" + p1.hospitalDays + "/" + p2.hospitalDays);
	}

	/** Puts me on cell i in turn state s. */
	static void go(int i, int s) {
		place(me, i);
		me.secondaryValue = s;
	}

	/** Ends my turn from the go prompt (through the last step of the status report). */
	static void endMyTurn() {
		until("the go prompt", () -> me.secondaryValue == 1);
		me.secondaryValue = 502;
		turnOver();
	}

	/** Waits for the player's turn to be over (the next player has the turn). */
	static void turnOver() {
		await("the turn to end", () -> level.current != 0, 20000);
	}

	static void until(String what, BooleanSupplier c) {
		await(what, c, 20000);
	}

	static String msg(Player2 p) {
		return p.topText + "|" + p.bottomText;
	}

	/** Paints the canvas into target/scenes/name.png, to look at. */
	static void shot(String name) {
		try {
			Image img = Image.createImage(g.getWidth(), g.getHeight());
			g.paint(img.getGraphics());
			File dir = new File("target/scenes");
			dir.mkdirs();
			ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) img).getImage(), "png",
					new File(dir, name + ".png"));
		} catch (Exception e) {
			System.out.println("shot " + name + ": " + e);
		}
	}
}
