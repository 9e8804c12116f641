/*
 * An ordered container of sprites that the game loop walks through twice per frame. updateAll
 * animates live sprites and removes those marked finished. drawAll paints the rest in insertion
 * order, so sprites added later are drawn over earlier ones.
 */
package com.dordetor.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dordetor.sprite.GameCanvas;

public class SpriteList { //精灵集合类
	protected Vector sprites;
	public GameCanvas canvas;

	public SpriteList(GameCanvas canvas) {
		this.canvas = canvas;
		sprites = new Vector(); //sprite集合
	}

	//绘制和更新所有sprite
	public void drawAll(Graphics g) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (!sprite.isFinished()) {
				sprite.draw(g);
			}
		}
	}

	public void updateAll(int timePassed) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (sprite.isFinished()) {
				sprites.removeElementAt(i);
				// Step back so the element that shifted into slot i is still visited. With
				// finished sprites at 2 and 3, both get removed.
				i--;
			} else {
				sprite.animate(timePassed);
			}
		}
	}

	//******** 集合的基本操作添加、删除、清空
	public void add(Sprite sprite) {
		sprites.addElement(sprite);
	}

	public int count() {
		return sprites.size();
	}

	public Sprite getSprite(int index) { //获得第index个精灵
		// An out-of-range index returns null instead of throwing, unlike remove.
		if (index < 0 || index >= sprites.size()) {
			return null;
		}
		return (Sprite) sprites.elementAt(index);
	}

	public void clear() { //清空集合
		sprites.removeAllElements();
	}

	public void remove(int index) { //清除指定Sprite
		sprites.removeElementAt(index);
	}

	public void removeByKind(int kind) { //清除指定kind的Sprite
		for (int i = 0; i < sprites.size(); i++) {
			Sprite spr = (Sprite) sprites.elementAt(i);
			if (spr.kind == kind) {
				sprites.removeElementAt(i);
				i--;
			}
		}
	}

}
