package com.dordetor.richman.taiwan.game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/** Runs MIDlet1 in MicroEmulator's headless mode inside the test JVM and drives it. */
final class Emu {
	static MIDlet1 midlet;

	private Emu() {
	}

	/** Launches the program once per JVM and waits for its first screen. */
	static synchronized MIDlet1 launch() {
		if (midlet == null) {
			Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory",
					"--appclassloader", "system", "--resizableDevice", "176", "208", MIDlet1.class.getName() }));
			t.setDaemon(true);
			t.start();
			await("MIDlet1 started", () -> MIDletBridge.getCurrentMIDlet() instanceof MIDlet1, 20000);
			midlet = (MIDlet1) MIDletBridge.getCurrentMIDlet();
			await("first screen", () -> current() != null, 20000);
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void await(String what, BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; screen: " + describe(current()));
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a screen of the given class (and title, if not null) and returns it. */
	static <T extends Displayable> T screen(Class<T> type, String title) {
		await(type.getSimpleName() + " " + title, () -> type.isInstance(current())
				&& (title == null || title.equals(current().getTitle())), 15000);
		return type.cast(current());
	}

	static String text(Form f) {
		return ((StringItem) f.get(0)).getText();
	}

	static String describe(Displayable d) {
		if (d instanceof Form)
			return d.getClass().getSimpleName() + " " + d.getTitle() + ": " + text((Form) d);
		return d == null ? "none" : d.getClass().getSimpleName();
	}

	/** Presses the key that gives the game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	static void key(Canvas c, int action) {
		try {
			Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
			m.setAccessible(true);
			m.invoke(c, c.getKeyCode(action));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Fires the screen's own command with this label through the listener the screen set. */
	static void command(Displayable d, String label) {
		try {
			Method cmds = Displayable.class.getDeclaredMethod("getCommands");
			Method lis = Displayable.class.getDeclaredMethod("getCommandListener");
			cmds.setAccessible(true);
			lis.setAccessible(true);
			for (Object o : (Vector<?>) cmds.invoke(d)) {
				Command c = (Command) o;
				if (c.getLabel().equals(label)) {
					((CommandListener) lis.invoke(d)).commandAction(c, d);
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("no command " + label + " on " + describe(d));
	}

	static Object get(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A static int array of the game (positions, cash, cards[i], properties, jailTurns, ...). */
	static int[] ints(String name) {
		return (int[]) get(GameScreen.class, name);
	}

	static int[] cards(int player) {
		return ((int[][]) get(GameScreen.class, "cards"))[player];
	}

	static int num(String name) {
		return (Integer) get(GameScreen.class, name);
	}

	static GameScreen game() {
		return (GameScreen) get(midlet, "gameScreen");
	}

	/** The menu shown as after a return from help: state 1, first row. */
	static SplashScreen menu() {
		midlet.showSplash(false);
		return screen(SplashScreen.class, null);
	}

	/** Picks a menu row (0..5) on the main menu and confirms it. */
	static void pick(SplashScreen s, int row) {
		assertTrue("main menu", (Integer) get(s, "state") == 1);
		while ((Integer) get(s, "selection") != row)
			key(s, Canvas.DOWN);
		key(s, Canvas.FIRE);
	}

	/** Waits until the human (player 0) may act on the board; a turn that has just ended looks the same. */
	static GameScreen humanTurn() {
		await("the human's turn", () -> current() instanceof GameScreen && num("currentPlayer") == 0
				&& !(Boolean) get(game(), "humanRolled") && get(game(), "worker") == null, 60000);
		return game();
	}

	/** After the human's turn has ended: waits for the turn to go round and come back. */
	static GameScreen nextRound() {
		await("the turn passed on", () -> num("currentPlayer") != 0, 10000);
		return humanTurn();
	}

	/** The human's token stands on from and the die gives steps: the roll the game would make. */
	static void roll(int from, int steps) {
		GameScreen g = humanTurn();
		ints("positions")[0] = from;
		set(g, "humanRolled", true);
		g.startRoll(steps + 5);
	}

	/** Both computers sit in jail, so a round comes back to the human in a few seconds. */
	static void jailComputers() {
		ints("jailTurns")[1] = 99;
		ints("jailTurns")[2] = 99;
	}

	/** Answers whatever question the human faces: no to a purchase, otherwise back to the game. */
	static void answer() {
		Displayable d = current();
		if (d instanceof MessageForm && !((MessageForm) d).autoClose && d != answered) {
			answered = d;
			command(d, ((MessageForm) d).mode == 3 ? "否" : "返回遊戲");
		}
	}

	private static Displayable answered;

	/** Passes the logo and opens the main menu. */
	static SplashScreen openMenu() {
		SplashScreen s = screen(SplashScreen.class, null);
		await("logo, then title picture", () -> (Integer) get(s, "frame") == 2 && get(s, "animationTimer") == null, 8000);
		key(s, Canvas.DOWN);
		return s;
	}

	static boolean exited() {
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		return !(m instanceof MIDlet1) && get(MIDlet1.class, "instance") == null;
	}
}
