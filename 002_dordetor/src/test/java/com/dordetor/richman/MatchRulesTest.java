package com.dordetor.richman;

import static com.dordetor.richman.Launch002.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.dordetor.core.SpriteList;

/** The rules the match rests on: lot prices and tolls, money between players, the settlement bonus. */
public class MatchRulesTest {

	/** A lot costs its base price times its level (the base at level 0, level capped at 5). */
	@Test
	public void lotValueFollowsTheLevel() {
		launch();
		GameMap b = new GameMap(0);
		assertEquals(410, b.getValue(2));
		for (int level = 1; level <= 6; level++) {
			b.setTileLevel(2, 1, level);
			assertEquals(410 * Math.min(level, 5), b.getValue(2));
		}
		b.setTileLevel(2, 0, 0);
		assertEquals(410, b.getValue(2));
		assertEquals(0, b.getToll(2));
	}

	/** The toll is the owner's lot count times their tolls over the unbroken run of lots around the cell. */
	@Test
	public void tollCountsTheOwnersRunOfLots() {
		launch();
		GameMap b = new GameMap(0);
		b.setTileLevel(2, 1, 1); // 黑龙江 2-4 (base 410): a lot's share is 205 at levels 1-2, 410 at level 3
		b.setTileLevel(3, 1, 1);
		b.setTileLevel(4, 1, 3);
		b.setTileLevel(9, 1, 1); // past the non-lot cells 5-8: another run
		assertEquals(3 * (205 + 205 + 410), b.getToll(3));
		b.setTileLevel(3, 2, 1); // another owner's lot inside the run counts for that owner only
		assertEquals(2 * (205 + 410), b.getToll(2));
		assertEquals(205, b.getToll(3));
	}

	@Test
	public void paymentMovesMoneyAndZeroIsBroke() {
		RichmanGame g = launch();
		GameMap b = new GameMap(0);
		Player2 payer = new Player2(new SpriteList(g), b, "孙小美", false);
		Player2 owner = new Player2(new SpriteList(g), b, "钱夫人", false);
		payer.transferMoney(owner, 19999);
		assertEquals(1, payer.money);
		assertEquals(39999, owner.money);
		assertFalse(payer.isBroke());
		payer.transferMoney(owner, 1);
		assertTrue(payer.isBroke());
	}

	/** The settlement pays 5000 once to the richest, and to everyone who ties with them. */
	@Test
	public void settlementPaysTheRichestAndTies() {
		RichmanGame g = launch();
		LevelScreen l = new LevelScreen(g, 0);
		l.stage = LevelScreen.STATE_COIN;
		l.update(0);
		l.stage = 103;
		l.players[0].money = 8000;
		l.players[1].money = 3000;
		l.players[2].money = 8000;
		Image screen = Image.createImage(g.width, g.height);
		l.draw(screen.getGraphics());
		l.draw(screen.getGraphics());
		assertEquals(13000, l.players[0].money);
		assertEquals(3000, l.players[1].money);
		assertEquals(13000, l.players[2].money);
	}
}
