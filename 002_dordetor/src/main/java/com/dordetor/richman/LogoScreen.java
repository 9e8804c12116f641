/*
 * Shows a splash image, then a title image with a line of text, for 42 ticks each, then replaces
 * itself with the menu screen. draw and update both switch on phase, and only update advances it.
 */
package com.dordetor.richman;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.dordetor.sprite.GameCanvas;
import com.dordetor.sprite.Screen;

public class LogoScreen extends Screen {
	private Image logoImage;
	private Image titleImage;
	private int phase;
	private int timer;

	public LogoScreen(GameCanvas display) {
		super(display);
		try {
			logoImage = Image.createImage("/dordetor.png");
			titleImage = Image.createImage("/002-ui60-01.png");

		}
		catch (Exception e) {
			System.out.println("Logo Level Error:" + e.getMessage());
		}
	}
	public void draw(Graphics g) {
		switch (phase) {
			case 0:
				// Centres the image on the canvas; LEFT|TOP anchoring means the offsets give its
				// top-left corner.
				g.drawImage(logoImage, (canvas.width - logoImage.getWidth()) / 2, (canvas.height - logoImage.getHeight()) / 2,
							g.LEFT | g.TOP);
				break;
			case 1:
				// Text starts 8 px left of the title's left edge and sits just below its bottom
				// edge.
				int startX = (canvas.width - titleImage.getWidth()) / 2 - 8;
				int startY = (canvas.height - titleImage.getHeight()) / 2 + titleImage.getHeight();
				g.setColor(0);
				g.drawImage(titleImage, (canvas.width - titleImage.getWidth()) / 2, (canvas.height - titleImage.getHeight()) /
							2, g.LEFT | g.TOP);
				g.drawString("www.gamestudio.example", startX, startY, g.LEFT | g.TOP);

				break;
		}
	}

	public void update(int frames) {
		switch (phase) {
			case 0:
				// Becomes true on the 42nd call, since the check sees timer values 0..41.
				if (timer++ > 40) {
					timer = 0;
					phase++;
				}
				break;
			case 1:
				if (timer++ > 40) {
					timer = 0;
					canvas.setScreen(new MainMenu(canvas));
				}
				break;
		}
	}
}
