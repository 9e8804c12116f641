/*
 * Draws either a top-three ranking table (mode 0) or one card face over a cover image (modes 1 and
 * 2), and sends the user's choice back to MIDlet1. In mode 1 the player moves through the card ids
 * in choice with left and right and plays the one under cursor. Mode 2, and any locked screen,
 * schedules a TurnTask after 2000 ms, and select gives the follow-up action for modes 1 and 2.
 * Every constructor chains into the (midlet, mode) one, which adds the commands before the extra
 * state is set.
 */
package com.dordetor.richman.taiwan.game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The card screen.
 */
public class CardCanvas extends Canvas implements CommandListener
{
	MIDlet1 midlet = null;

	boolean locked;

	/**
	 * In mode 1 this is an index into choice; in mode 2 it indexes cardDesc directly.
	 */
	int cursor;

	/**
	 * Card ids used as rows of cardDesc; the value 16 marks an empty slot that ends the hand, and
	 * keyPressed reads at most indexes 0 to 4.
	 */
	int[] choice = null;

	int mode;

	/**
	 * Each row is {name, turns}; paint reads exactly three rows.
	 */
	String[][] ranking = null;

	private Image cardBox = null;

	private Image cardCover = null;

	/**
	 * Two characters per card id 0–7; paint draws "卡" as a third line below them.
	 */
	private String cardDesc[][] =
	{
		{ "搶", "奪" },
		{ "均", "富" },
		{ "購", "地" },
		{ "免", "罪" },
		{ "怪", "獸" },
		{ "天", "使" },
		{ "冬", "眠" },
		{ "現", "金" } };

	private Timer timer;

	public CardCanvas(MIDlet1 midlet, int mode)
	{
		this.midlet = midlet;
		this.mode = mode;

		setCommandListener(this);

		if (mode == 1)
		{
			addCommand(new Command("使用", Command.ITEM, 1));
		}
		// Priority 0 ranks ahead of the "使用" command's priority 1 in MIDP ordering.
		addCommand(new Command("返回遊戲", Command.ITEM, 0));
	}

	public CardCanvas(MIDlet1 midlet, int mode, int[] choice, Image image)
	{
		// Unlocked browsing screen that starts at the first card.
		this(midlet, mode, 0, image, false);
		this.choice = choice;
	}

	public CardCanvas(MIDlet1 midlet, int mode, int[] choice, int cursor, Image image)
	{
		// Locked variant that shows the given cursor and is ended by the timer.
		this(midlet, mode, cursor, image, true);
		this.choice = choice;
	}

	public CardCanvas(MIDlet1 midlet, int mode, int cursor, Image image, boolean locked)
	{
		this(midlet, mode);
		this.cursor = cursor;
		cardCover = image;
		this.locked = locked;
		if (locked || mode == 2)
		{
			timer = new Timer();
			timer.schedule(new TurnTask(this), 2000);
		}

		try
		{
			// A 50×60 card frame drawn once: a pale fill, then two nested rectangles one pixel
			// apart form a two-pixel border, the outer one ending at 49,59 so it stays inside the
			// image.
			cardBox = Image.createImage(50, 60);

			Graphics g = cardBox.getGraphics();

			g.setColor(255, 255, 204);
			g.fillRect(0, 0, 50, 60);

			g.setColor(255, 255, 0);
			g.drawRect(0, 0, 49, 59);
			g.setColor(255, 204, 0);
			g.drawRect(1, 1, 47, 57);
		}
		catch (Exception e)
		{
		}
	}

	public CardCanvas(MIDlet1 midlet, int mode, String[][] ranking)
	{
		this(midlet, mode);
		this.ranking = ranking;
	}

	void select() // Runs the follow-up action for this screen's mode.
	{
		timer.cancel();
		switch (mode)
		{
			case 1:
				midlet.playCard(choice[cursor]);
			break;	
			case 2:
				midlet.refreshGame();
			break;

		}
	}

	protected void paint(Graphics g)
	{
		if (mode == 0)
		{
			g.setColor(200, 0, 0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("No.", 5, 22, Graphics.TOP | Graphics.LEFT);
			g.drawString("1", 5, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString("2", 5, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString("3", 5, 82, Graphics.TOP | Graphics.LEFT);

			g.drawString("Name", 35, 22, Graphics.TOP | Graphics.LEFT);
			g.drawString("Turns", 100, 22, Graphics.TOP | Graphics.LEFT);

			// Row order fixes rank: row 0 is drawn at y 42, next to "1".
			g.drawString(ranking[0][0], 35, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString(ranking[1][0], 35, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString(ranking[2][0], 35, 82, Graphics.TOP | Graphics.LEFT);
			g.drawString(ranking[0][1], 100, 42, Graphics.TOP | Graphics.LEFT);
			g.drawString(ranking[1][1], 100, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString(ranking[2][1], 100, 82, Graphics.TOP | Graphics.LEFT);
		}
		else if (mode == 1 || mode == 2)
		{
			// Cover is drawn first so the card box is drawn over it; the box is centred at (88,
			// 72), half of 176 and 144.
			g.drawImage(cardCover, -10, -20, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBox, 88, 72, Graphics.HCENTER | Graphics.VCENTER);

			int fontheight = g.getFont().getHeight();
			// x below is (176 − width) / 2, which centres the text horizontally; a width of 12
			// gives x 82.
			int fontwidth = g.getFont().stringWidth(cardDesc[cursor][0]);

			g.setColor(0, 0, 0);

			if (mode == 1)
			{
				// The three lines start at (144 − 3h)/2, (144 − h)/2 and (144 + h)/2, one font
				// height apart around y 72; h = 14 gives 51, 65 and 79.
				g.drawString(cardDesc[choice[cursor]][0], (176 - fontwidth) / 2, (144 - 3 * fontheight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(cardDesc[choice[cursor]][1], (176 - fontwidth) / 2, (144 - fontheight) / 2, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawString(cardDesc[cursor][0], (176 - fontwidth) / 2, (144 - 3 * fontheight) / 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(cardDesc[cursor][1], (176 - fontwidth) / 2, (144 - fontheight) / 2, Graphics.TOP | Graphics.LEFT);
			}

			g.drawString("卡", (176 - fontwidth) / 2, (144 + fontheight) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void keyPressed(int key)
	{
		// Locked screens and modes other than 1 ignore keys.
		if (locked) return;
		if (mode != 1) return;
		switch (getGameAction(key))
		{
			case LEFT:
				cursor--;
				if (cursor == -1)
				{
					// Wrap to the last card before the first empty slot (16).
					while (cursor < 4 && choice[cursor + 1] != 16)
					{
						cursor++;
					}
				}
			break;
			case RIGHT:
				cursor++;
				// The cursor == 5 test comes first so choice[5] is never read; with choice {3, 5,
				// 16, …} and cursor 1, moving right reaches 16 and wraps to 0.
				if (cursor == 5 || choice[cursor] == 16) cursor = 0;
			break;
		}
		repaint();		
		serviceRepaints();
	}

	public void commandAction(Command command, Displayable s)
	{
		// Locked screens ignore commands; only the timer ends them.
		if (locked) return;
		if (command.getLabel().equals("返回遊戲") && mode == 0)
		{
			midlet.showSplash(false);
		}
		else if (command.getLabel().equals("返回遊戲") && mode == 1)
		{
			midlet.resumeGame();
		}
		else if (command.getLabel().equals("使用") && mode == 1)
		{
			midlet.playCard(choice[cursor]);
		}
	}
}
