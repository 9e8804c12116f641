/*
 * A moving, animated game object that keeps its position in map coordinates and hands frame
 * handling to an ImageSprite. SpriteList calls animate on each update and draw on each paint. draw
 * passes posX/posY through the GameMap before drawing. finish only sets a flag, and the list drops
 * the sprite on its next update. An image must be assigned before move, draw, animate, setFrame or
 * setPaused is called, because all of them use it.
 */
package com.dordetor.core;

import com.dordetor.richman.GameMap;
import com.dordetor.sprite.ImageSprite;

import javax.microedition.lcdui.Graphics;

public class Sprite { //精灵类
	public int height; //精灵高度
	public int layer; //屏幕层
	public int width; //精灵宽度

	public int kind; //精灵辨别号
	public int ticks;
	public int posX, posY, velX, velY;
	protected SpriteList owner;
	protected GameMap map;
	protected ImageSprite image; //精灵的Imagesprite对象
	protected boolean visible; //精灵是否显示
	protected boolean paused; //精灵是否暂停
	protected boolean finished; //精灵是否被销毁
	public int flags;

	public Sprite(SpriteList owner, GameMap map) {
		this.posX = 0;
		this.posY = 0;
		this.width = 0;
		this.height = 0;
		this.velX = 0;
		this.velY = 0;
		this.ticks = 0;
		this.flags = 0;
		this.visible = true;
		this.paused = false;
		this.finished = false;
		this.owner = owner;
		this.map = map;
	}

	public void move() { //移动
		posX += velX;
		posY += velY;
		// This stores the map position on the image as well, but draw overwrites it with the
		// converted position before drawing.
		image.setPosition(posX, posY);
	}

	public void draw(Graphics g) { //绘制精灵
		if (visible) {
			int[] viewPos = new int[2]; //通过sprite坐标转换为view层坐标显示
			viewPos[0] = posX;
			viewPos[1] = posY;
			viewPos = map.toScreen(viewPos); //转换为View层的坐标
			image.setPosition(viewPos[0], viewPos[1]);
			image.draw(g);
		}
	}

	public boolean animate(int timePassed) { //更新动画帧，始终返回true
		if (!paused) { //sprite没有暂停时才更新
			image.nextFrame();
		}
		return true;
	}

	//提供ImageSprite需要的接口

	public void setFrame(int sequenceIndex) { //设置Animation序列
		image.setSequence(sequenceIndex);
	}

	public void finish() { //把sprite从spritelist中删去
		// Removal is deferred: SpriteList.updateAll deletes flagged sprites, and drawAll skips
		// them until then.
		finished = true;
	}

	//碰撞检测，仅做矩形区域判断
	public boolean collidesWith(Sprite sprite) {
		//获得sprite1的坐标点
		int left_1 = posX;
		int top_1 = posY;
		int right_1 = left_1 + width;
		int bottom_1 = top_1 + height;

		//获得sprite2的坐标点
		int left_2 = sprite.posX;
		int top_2 = sprite.posY;
		int right_2 = left_2 + sprite.width;
		int bottom_2 = top_2 + sprite.height;
		//判断4种情况是否全部成立(4种情况全部满足意味着两个精灵之间有矩形区域重合)
		if (left_1 > right_2) {
			return false;
		}
		if (right_1 < left_2) {
			return false;
		}
		if (top_1 > bottom_2) {
			return false;
		}
		if (bottom_1 < top_2) {
			return false;
		}
		return true;
	}

	//判断是否回收
	public boolean isFinished() {
		return finished;
	}

	//判断是否显示
	public boolean isVisible() {
		return visible;
	}

	//判断是否暂停
	public boolean isPaused() {
		return paused;
	}

	//设置Sprite的速度
	public void setVelocity(int x, int y) {
		velX = x;
		velY = y;
	}

	//设置Sprite是否显示
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	//设置动画暂停
	public void setPaused(boolean enable) {
		this.paused = enable;
		// The image is paused too, so ImageSprite.nextFrame also stops advancing if it is called
		// directly.
		image.setPaused(enable);
	}

}
