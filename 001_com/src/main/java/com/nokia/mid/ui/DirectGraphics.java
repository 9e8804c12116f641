/*
 * Declares drawing operations in terms of the MIDP Graphics and Image types: drawing an Image with
 * an extra manipulation value, drawing byte, short and int pixel arrays with offsets, scan lengths
 * and sizes, drawing from point arrays, drawing from three points, and setting one int colour.
 * DirectUtils returns DirectGraphicsImplemented as the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	void drawImage(Image image, int x, int y, int anchor, int manipulation);		
	void a(byte[] pixels, byte[] palette, int offset, int scanlength, int x, int y, int width, int heigth, int transform, int alpha);	
	void a(short[] pixels, boolean transparent, int offset, int scanlength, int x, int y, int width, int heigth, int transform, int alpha);	
	void a(int[] pixels, boolean transparent, int offset, int scanlength, int x, int y, int width, int heigth, int transform, int alpha);	
	
	/**
	 * In the implementation, the point arrays are read from xpos and ypos onward and joined by
	 * lines, and the last int is used as the colour.
	 */
	void a(int[] x, int xpos, int[] y, int ypos, int width, int alpha);	
	void if_(int x1, int y1, int x2, int y2, int x3, int y3, int arcOrangle);		
	void if__2(int[] x, int xpos, int[] y, int ypos, int points, int alpha);	
	void a(int x1, int y1, int x2, int y2, int x3, int y3, int arcOrangle);
	
	void a(short[] pixels, int offset, int scanlength, int width, int heigth, int x, int y, int transform);	
	void a(byte[] pixels, byte[] palette, int offset, int scanlength, int width, int heigth, int x, int y, int transform);		
	void a(int[] pixels, int offset, int scanlength,int width, int heigth, int x, int y, int transform);
	
	void a(int color);
}
