/*
 * Adapts a javax.microedition.lcdui.Graphics to DirectGraphics, drawing everything through
 * setColor and drawLine on the wrapped object. The constructor stores the Graphics and sets a
 * solid stroke. Every later method draws through that one shared object. Colours set here stay
 * current on the caller's Graphics after each call returns. The Image method ignores manipulation,
 * the byte-pixel method draws a single line from (x, y) to (width, heigth), and several pixel
 * methods have empty bodies.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphicsImplemented implements DirectGraphics {

	private Graphics a = null;
	
	
	
	/**
	 * This constructor is protected, so outside the package instances come from DirectUtils. g
	 * must be non-null, because setStrokeStyle is called on it at once.
	 */
	protected DirectGraphicsImplemented(Graphics g) {
		super();
		a= g;
		a.setStrokeStyle(Graphics.SOLID);
	}

	public void drawImage(Image image, int x, int y, int anchor,
			int manipulation) {
		a.drawImage(image, x, y, anchor);
	}

	public void a(byte[] pixels, byte[] palette, int offset,
			int scanlength, int x, int y, int width, int heigth, int transform,
			int alpha) {
		a.drawLine(x, y, width, heigth);
		
	}

	public void a(short[] pixels, boolean transparent, int offset,
			int scanlength, int x, int y, int width, int heigth, int transform,
			int alpha) {
		// Only an alpha of 4444 draws anything; any other value leaves the method without drawing.
		switch(alpha) {
		default:
			break;
		case 4444:
			// ARGB4444: runs of equal opaque pixels are drawn as horizontal lines
			int i = offset;
			int x1 = x + width;
			int y1 = y + heigth;
			for (int j = y; j < y1; j++) {
				int k = i;
				for (int l = x; l < x1; l++) {
					short c = pixels[k++];
					int linestartpos = l;					
					// This loop extends the run while the next pixel equals c. It stops before the
					// last column, so k never reads past the row's width. Afterwards l holds the
					// run's last column.
					for (int pos = l; pos < (x1 -1); pos++) {
						if (pixels[k] != c)
							break;
						l++;
						k++;
					}
					// Pixels whose top nibble is zero are skipped. Each 4-bit channel moves to the
					// top of its 8-bit channel. For example, 0xF84C gives r 0x800000, g 0x4000 and
					// b 0xC0, so the colour is 0x8040C0.
					if ((c & 0xf000) != 0) {
						int b = (c << 4) & 0xf0;
						int g = (c << 8) & 0xf000;
						int r = (c << 12) & 0xf00000;
												
						a.setColor(r|g|b);
						a.drawLine(linestartpos, j, l, j);
					}
				}					
				// The row start advances by scanlength, not by width, so rows may be padded.
				i += scanlength;
			}
		}

	}

	public void a(int[] pixels, boolean transparent, int offset,
			int scanlength, int x, int y, int width, int heigth, int transform,
			int alpha) {
		// Each point in the width-by-heigth area is drawn as a one-pixel line in colour 0.
		for (int x1 = x; x1 < x+width; x1++) {
			for (int y1 = y; y1 < y + heigth; y1++) {
				// @todo  draw pixel color
				a.setColor(0);
				a.drawLine(x1, y1, x1, y1);
			}
		}
	}		
	
	public  void a(int[] x, int xpos, int[] y, int ypos, int points,
			int alpha) {
		// The points - 1 segments join consecutive points, so a points value below 2 draws
		// nothing.
		a.setColor(alpha);
		for (int i =0; i < (points - 1);i++) {			
			a.drawLine(x[xpos + i], y[ypos + i], x[xpos + i +1], y[ypos + i+1]);
		}				
	}

	public void if_(int x1, int y1, int x2, int y2, int x3, int y3,
			int arcOrangle) {
		// The three lines outline the triangle in the colour arcOrangle.
		a.setColor(arcOrangle);
		a.drawLine(x1, y1, x2, y2);
		a.drawLine(x2,y2,x3,y3);
		a.drawLine(x3,y3,x1,y1);
	}

	public void if__2(int[] x, int xpos, int[] y, int ypos,
			int points, int alpha) {
		// Delegates with the same arguments to the polyline method.
		a(x, xpos, y, ypos, points, alpha);
		
		
	}

	// fan of lines from (x1, y1) to the points along (x2, y2)-(x3, y3)
	public void a(int x1, int y1, int x2, int y2, int x3, int y3,
			int arcOrangle) {
		int dy = y3 - y2;
		int ady = Math.abs(dy);
		int dx = x3 - x2;
		int adx = Math.abs(dx);
		int error;
		a.setColor(arcOrangle);
		a.drawLine(x1,y1,x2,y2);
		
		// When x changes more, the loop steps one pixel along x and sets y to y2 + error/adx. For
		// example, for (0,0) to (4,2), error starts at 2 and the inner endpoints are (1,0), (2,1)
		// and (3,1).
		if (adx > ady) {
			error = dy;			
			if (dx > 0) { 
				for (int i = 1; i < adx;i++) {
					a.drawLine(x1,y1,++x2, y2+(error / adx ));
					error+=dy;					
				}	
			} else {
				for (int i = 1; i < adx;i++) {
					a.drawLine(x1,y1,--x2, y2+(error / adx ));
					error+=dy;					
				}	
			}
		} else  if (ady > adx) {
			error = dx;			
			if (dy > 0) { 
				for (int i = 1; i < ady;i++) {
					a.drawLine(x1,y1,x2 +(error / ady ), ++y2);
					error+=dx;					
				}	
			} else {
				for (int i = 1; i < ady;i++) {
					a.drawLine(x1,y1,x2 + (error / ady ), --y2);
					error+=dx;					
				}	
			}
		} else {
			// Equal extents: each step moves one pixel along both x and y.
			for (int i = 1; i < adx;i++) {
				a.drawLine(x1,y1,x2 += dx / adx, y2 += dy / ady);
			}	
		}
		// The final line reaches (x3, y3), because the loops stop one step short of it.
		a.drawLine(x1,y1,x3,y3);
	}

	public int a() {
			return 0;
	}

	public int if__3() {
		return 888;
	}
	
	public void a(short[] pixels, int offset, int scanlength, int width,
			int heigth, int x, int y, int transform) {
		
	}

	public void a(byte[] pixels, byte[] palette, int offset, int scanlength,
			int width, int heigth, int x, int y, int transform) {
		
	}

	public void a(int[] pixels, int offset, int scanlength, int width,
			int heigth, int x, int y, int transform) {
		
	}

	/**
	 * Sets the shared colour; the image and byte-pixel methods draw with whatever colour is
	 * current.
	 */
	public void a(int color) {
		a.setColor(color);
	}

}
