package com.dordetor.richman;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

import com.dordetor.sprite.KeyState;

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
			midlet.engine.keyState = new FrameHook();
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
	 * Presses a raw key as the phone sends it, between two frames so that the next frame reads it,
	 * holds it until a frame has taken it, and repeats (a screen can let a frame's key pass
	 * unread) until done holds; it waits for frames, not milliseconds, before it presses again.
	 */
	static void key(int raw, BooleanSupplier done) {
		RichmanGame g = midlet.engine;
		for (int i = 0; i < 10; i++) {
			betweenFrames(() -> call(g, "keyPressed", raw));
			await("a frame to take the key", () -> g.keyState.getKeyCode() == 0, 5000);
			call(g, "keyReleased", raw);
			if (withinFrames(done, 25))
				return;
		}
		fail("key " + raw + " had no effect");
	}

	/** Waits until cond holds or the game has run this many more frames. */
	static boolean withinFrames(BooleanSupplier cond, int frames) {
		int end = (Integer) get(midlet.engine, "frameCounter") + frames;
		within(() -> cond.getAsBoolean() || (Integer) get(midlet.engine, "frameCounter") >= end, 60000);
		return cond.getAsBoolean();
	}

	/**
	 * Runs the action on the game thread between two frames (the screens change their commands and
	 * read keys on that thread, and MicroEmulator's command list is not safe to change from two
	 * threads at once), and waits until it has run.
	 */
	static void betweenFrames(Runnable action) {
		RichmanGame g = midlet.engine;
		CountDownLatch ran = new CountDownLatch(1);
		RuntimeException[] failure = new RuntimeException[1];
		((FrameHook) g.keyState).actions.add(() -> {
			try {
				action.run();
			} catch (RuntimeException e) {
				failure[0] = e;
			}
			ran.countDown();
		});
		await("a frame to run the action", () -> ran.getCount() == 0, 5000);
		if (failure[0] != null)
			throw failure[0];
	}

	/** The canvas's key state; the game thread clears its press after each frame's update and then runs the queued actions. */
	static final class FrameHook extends KeyState {
		final ConcurrentLinkedQueue<Runnable> actions = new ConcurrentLinkedQueue<>();

		@Override
		public void clearPressed() {
			super.clearPressed();
			for (Runnable r; (r = actions.poll()) != null;)
				r.run();
		}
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
		Consumer<Runnable> run = d == midlet.engine ? Launch002::betweenFrames : Runnable::run; // a form's commands stay put
		await("command " + label, () -> {
			run.accept(() -> c[0] = find(d, label));
			return c[0] != null;
		}, 5000);
		CommandListener[] l = new CommandListener[1];
		await("a listener for " + label, () -> (l[0] = listener(d)) != null, 5000);
		run.accept(() -> l[0].commandAction(c[0], d));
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
