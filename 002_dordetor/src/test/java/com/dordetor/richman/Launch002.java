package com.dordetor.richman;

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

import org.microemu.MIDletBridge;

/** Runs RichManMIDlet in MicroEmulator's headless mode inside the test JVM (once per JVM) and drives it. */
final class Launch002 {
	static RichManMIDlet midlet;

	private Launch002() {
	}

	static synchronized RichmanGame launch() {
		if (midlet == null) {
			Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory",
					"--appclassloader", "system", "--resizableDevice", "176", "208", RichManMIDlet.class.getName() }));
			t.setDaemon(true);
			t.start();
			await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof RichManMIDlet, 20000);
			midlet = (RichManMIDlet) MIDletBridge.getCurrentMIDlet();
			// the Display is asked for only once startApp has shown the canvas and started its thread
			await("the game thread", () -> get(midlet.engine, "gameThread") != null, 20000);
			await("the canvas", () -> Display.getDisplay(midlet).getCurrent() == midlet.engine, 20000);
		}
		return midlet.engine;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void await(String what, BooleanSupplier cond, long ms) {
		if (!within(cond, ms))
			fail("timed out waiting for " + what + "; screen: " + midlet.engine.getScreen());
	}

	static boolean within(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/** Waits for a game screen of this class and returns it. */
	static <T> T screen(Class<T> type) {
		await(type.getSimpleName(), () -> type.isInstance(midlet.engine.getScreen()), 15000);
		return type.cast(midlet.engine.getScreen());
	}

	/**
	 * Presses a raw key as the phone sends it, holds it until a frame has taken it, and repeats
	 * (a press that falls between a frame's update and its clearing is lost) until done holds.
	 */
	static void key(int raw, BooleanSupplier done) {
		RichmanGame g = midlet.engine;
		for (int i = 0; i < 10; i++) {
			call(g, "keyPressed", raw);
			await("a frame to take the key", () -> g.keyState.getKeyCode() == 0, 5000);
			call(g, "keyReleased", raw);
			if (within(done, 200))
				return;
		}
		fail("key " + raw + " had no effect");
	}

	private static void call(Canvas c, String name, int raw) {
		try {
			Method m = Canvas.class.getDeclaredMethod(name, int.class);
			m.setAccessible(true);
			m.invoke(c, raw);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Fires the displayable's own command with this label (once it has one) through its listener. */
	static void command(Displayable d, String label) {
		Command[] c = new Command[1];
		await("command " + label, () -> (c[0] = find(d, label)) != null, 5000);
		CommandListener[] l = new CommandListener[1];
		await("a listener for " + label, () -> (l[0] = listener(d)) != null, 5000);
		l[0].commandAction(c[0], d);
	}

	static CommandListener listener(Displayable d) {
		try {
			Method lis = Displayable.class.getDeclaredMethod("getCommandListener");
			lis.setAccessible(true);
			return (CommandListener) lis.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Command find(Displayable d, String label) {
		try {
			Method cmds = Displayable.class.getDeclaredMethod("getCommands");
			cmds.setAccessible(true);
			for (Object o : (Vector<?>) cmds.invoke(d))
				if (((Command) o).getLabel().equals(label))
					return (Command) o;
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name) {
		try {
			Class<?> c = owner.getClass();
			Field f = null;
			for (; f == null; c = c.getSuperclass()) {
				try {
					f = c.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
					if (c.getSuperclass() == null)
						throw e;
				}
			}
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
