/*
 * Base game object with a position in map coordinates, visibility and pause flags, and a Sprite.
 * update advances the sprite animation only when not paused. draw turns the position into screen
 * coordinates through the GameMap before drawing.
 */
package com.dordetor.richman;

import javax.microedition.lcdui.Graphics;

import com.dordetor.sprite.ImageSprite;

public class Actor {
	final static int VALUE_0 = 0;
	final static int VALUE_1 = 1;
	final static int VALUE_10 = 10;
	final static int VALUE_20 = 20;
	final static int VALUE_30 = 30;
	final static int VALUE_100 = 100;

	protected int homeX;
	protected int homeY;

	public GameScreen2 canvas;
	public int x = 0;
	public int y = 0;
	public int speed = VALUE_0;
	public int layer = VALUE_0;
	public int frame = VALUE_0;
	public int frameCount = VALUE_0;
	public int kind;

	protected boolean visible = true;
	protected boolean paused = false;
	protected boolean finished = false;

	/**
	 * Not set here; setSequence, setPaused, update and draw all need it assigned first.
	 */
	protected ImageSprite sprite;
	protected GameMap layout;

	public Actor(GameScreen2 c, GameMap map) {
		canvas = c;
		layout = map;
	}

	public void setSequence(int seq) {
		sprite.setSequence(seq);
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public void setPaused(boolean p) {
		paused = p;
		sprite.setPaused(p);
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isDone() {
		return finished;
	}

	public boolean update(int time) {
		if (!paused) {
			sprite.nextFrame();
		}
		return true;
	}

	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		// The map position goes in as {x, y}, and elements 0 and 1 of the result are used as the
		// sprite's screen x and y.
		int[] pos = {x, y};
		int[] screenPos;
		screenPos = layout.toScreen(pos);
		sprite.setPosition(screenPos[0], screenPos[1]);
		sprite.draw(g);
	}
}
