/*
 * Owns the game loop thread, the current Screen, key input and music. run repeatedly updates,
 * repaints and waits until the next frame. It ends as soon as gameThread no longer points at it,
 * so setPaused(true) or exit stops it, and setPaused(false) starts a fresh thread. Two pause
 * notions coexist: the paused flag controls the thread, while state PAUSED routes updates and an
 * overlay to pauseScreen. After showNotify the loop runs again, but the game stays frozen until a
 * key is pressed.
 */
package com.dordetor.sprite;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.dordetor.core.MusicManager;

public class GameCanvas extends Canvas implements Runnable,
		CommandListener {

	//游戏状态
	public static final int STATE_RUNNING = 0; //游戏进行中
	public static final int STATE_PAUSED = 1; //暂停
	public static final int STATE_OVER = 2;

	private int frameCounter;
	/**
	 * Milliseconds per frame; 100 matches 10 fps.
	 */
	private int frameDelay = 100;
	private int state;
	protected Screen screen = null;
	private Screen pauseScreen = null;
	public KeyState keyState;
	public MusicManager music = null;
	public int width = 0;
	public int height = 0;
	private Thread gameThread;
	private boolean paused = false;
	private MIDlet midlet = null;
	private Random random = new Random();

	public GameCanvas(MIDlet midlet, int fps, String title) {
		this.midlet = midlet;
		setFps(fps);

		this.height = getHeight();
		this.width = getWidth();
		System.out.println("width=" + height + " ");
		keyState = new KeyState();
		pauseScreen = new PauseScreen(this);
		music = new MusicManager();
	}

	// ************绘制和更新

	protected void updateLogic() {
		// While paused, only the overlay is updated, so the main screen's logic stays frozen.
		if (pauseScreen != null && state == STATE_PAUSED) {
			pauseScreen.update(frameCounter);
		} else if (screen != null) {
			screen.update(frameCounter);
		}
	}

	public void commandAction(Command c, Displayable s) {
		// A command queues its soft key's raw code, as the key itself would: OK gives -22 (read as
		// confirm, -2), any other command -21 (read as back, -1).
		keyState.press(c.getCommandType() == Command.OK ? -22 : -21);
	}

	public void exit() {
		gameThread = null;
		midlet.notifyDestroyed();
	}

	//*******游戏的基本信息
	public Screen getScreen() {
		return screen;
	}

	public int getState() {
		return state;
	}

	public void reserved(int i) {
	}

	//产生随机数
	public int nextRandom() {
		return random.nextInt();
	}

	//得到每秒内游戏画面的帧数
	public int getFps() {
		// Integer division can round: setFps(7) gives a frameDelay of 142, and getFps then returns
		// 7.
		return 1000 / frameDelay;
	}

	//隐藏，则游戏暂停
	public void hideNotify() {
		if (!paused) {
			setPaused(true);
		}
	}

	public boolean isPaused() {
		return paused;
	}

	//按键，释放键
	protected void keyPressed(int keyCode) {
		keyState.press(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyState.release(keyCode);
	}

	//画出白色的背景
	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		drawScreen(g, screen);
		if (state == STATE_PAUSED) {
			drawScreen(g, pauseScreen);
		}
	}

	private void drawScreen(Graphics g, Screen screen) {
		if (screen != null) {
			screen.draw(g);
		}
	}

	//游戏主循环
	public void run() {
		Thread thisThread = Thread.currentThread();
		while (thisThread == gameThread) {
			try {
				long start = System.currentTimeMillis();
				System.gc();
				frameCounter++;
				updateLogic();
				// A pressed key lasts for exactly one update, which turns a press into a
				// single-frame event.
				keyState.clearPressed();

				this.repaint();
				this.serviceRepaints();

				//计算本帧耗时，不足一帧时间则等待剩余时间，否则让出线程
				long time_consumed = System.currentTimeMillis() - start;
				// At 10 fps, a frame that took 30 ms waits for the remaining 70 ms. wait needs the
				// object's monitor, hence the synchronized block.
				if (time_consumed < frameDelay) {
					synchronized (this) {
						wait(frameDelay - time_consumed);
					}

				} else {
					Thread.yield();
				}
			}
			catch (Exception ex) {
				// The exception is printed and the loop goes on to the next frame.
				System.out.println(ex.toString());
			}
		}
	}

	public void setDisplay(Displayable displayable) {
		Display display = Display.getDisplay(midlet);
		display.setCurrent(displayable);
	}

	// *****State的改变*********
	//改变screen界面
	public void setScreen(Screen screen) {
		this.screen = screen;
		System.gc();
	}

	//改变State和暂停游戏
	public void setState(int state) {
		// Without a screen, the state change is ignored.
		if (screen == null) {
			return;
		}

		this.state = state;
		if (this.state == STATE_PAUSED) {
			// Pausing only takes effect on an active screen; otherwise the state falls back to
			// running. Keys are reset so that the press which caused the pause cannot also end it.
			if (screen.isActive()) {
				keyState.reset();
			} else {
				this.state = STATE_RUNNING;
			}
		}
	}

	public void setPauseScreen(Screen screen) {
		pauseScreen = screen;
	}

	public boolean setPaused(boolean enable) {
		boolean oldPaused = paused;
		paused = enable;

		if (!paused) {
			// Each resume starts a new thread; the old one exits because gameThread no longer
			// refers to it.
			Thread t = new Thread(this);
			gameThread = t;
			t.start();
		} else {
			gameThread = null;
			setState(STATE_PAUSED);
		}
		return oldPaused;
	}

	public void setFps(int fps) {
		// fps must be from 1 to 1000. A value of 0 throws ArithmeticException, and anything above
		// 1000 makes frameDelay 0.
		frameDelay = 1000 / fps;
	}

	public void showNotify() {
		if (paused) {
			setPaused(false);
		}
	}

	public void show() {
		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}

	public void onPointer(int x, int y) {
	}

}
