/*
 * Static helpers that create Images and wrap a Graphics in DirectGraphicsImplemented.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class DirectUtils {
	public static Image a(int width, int height, int alpha) {
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();
		int currentcolor = graphics.getColor();
		graphics.setColor(alpha);		
		// The whole image is filled; afterwards the prior colour is restored.
		graphics.fillRect(0,0, width, height);
		graphics.setColor(currentcolor); 
		return image;
	}
	
	public static Image a(byte image[], int x ,int y) {
		// In createImage, x is the offset and y the length within the byte array.
		return Image.createImage(image,x,y);
	}
	
	public static DirectGraphics createDirectGraphics(Graphics graphics) {
		return new DirectGraphicsImplemented (graphics);
	}	
}
