package com.dordetor.richman;

import static com.dordetor.richman.SceneRig.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the scenes rest on, run step by step on a match whose own turns are held still. */
public class SceneRulesTest {
	@BeforeClass
	public static void match() throws Exception {
		startMatch();
		level.stage = -1; // no stage: nothing moves but what a test runs
		Thread.sleep(200);
	}

	@Before
	public void free() {
		for (Player2 p : level.players)
			p.jailDays = p.hospitalDays = p.cardBits = 0;
		rig();
	}

	@Test
	public void jailFreeCardCancelsJailAndIsDiscarded() {
		place(me, 20);
		int[] hand = me.getCards();
		Arrays.fill(hand, -1);
		hand[0] = 3;
		hand[1] = 10;
		FateGame f = new FateGame(1, me);
		f.state = 300; // a bad card was picked
		f.resultType = 1;
		f.update(0);
		assertEquals(0, me.jailDays);
		assertEquals(20, me.position);
		assertArrayEquals(new int[] { 3, -1, -1, -1, -1, -1 }, hand);
		assertEquals("免罪卡生效，|无罪释放。", msg(me));
	}

	@Test
	public void equalWealthAveragesAllMoney() {
		me.money = 1000;
		p1.money = 2000;
		p2.money = 3001;
		CardEffectScene c = new CardEffectScene(me.getRuntime(), board, me);
		c.enterState(7, null);
		for (int i = 0; i < 100 && !c.animate(0); i++)
			;
		assertEquals(2000, me.money);
		assertEquals(2000, p1.money);
		assertEquals(2000, p2.money);
	}

	@Test
	public void taxCardTakesATenth() {
		p1.money = 100;
		p2.money = 2345;
		rig(1); // the computer picks its second opponent, 钱夫人
		CardEffectScene c = new CardEffectScene(p1.getRuntime(), board, p1);
		c.enterState(11, null);
		assertEquals(2, c.candidateCount);
		for (int i = 0; i < 100 && !c.animate(0); i++)
			;
		assertEquals(2345 - 234, p2.money);
		assertEquals(100 + 234, p1.money);
	}

	@Test
	public void fullHandGivesUpItsFirstUnlockedCardAndRefusesOnlyWhenAllAreLocked() {
		int[] hand = me.getCards();
		int[] full = { 9, 8, 3, 2, 1, 0 };
		System.arraycopy(full, 0, hand, 0, 6);
		me.markCard(0);
		rig(95); // the gift is card 11, 查税卡
		FateGame f = new FateGame(4, me);
		f.update(0);
		assertArrayEquals(new int[] { 9, 11, 3, 2, 1, 0 }, hand);
		assertEquals("孙小美得到了|查税卡", msg(me));
		for (int i = 0; i < 6; i++)
			me.markCard(i);
		f = new FateGame(4, me);
		f.update(0);
		assertArrayEquals(new int[] { 9, 11, 3, 2, 1, 0 }, hand);
		assertEquals("卡片数量已满，|无法得到查税卡", msg(me));
	}

	@Test
	public void duelPaysTheHigherDie() {
		int m1 = p1.money, m2 = p2.money;
		// Each round's dice, right then left: 1 and 4, then 4 and 1 twice.
		rig(0, 3, 3, 0, 3, 0);
		DuelScene d = new DuelScene(p1.getRuntime(), board, p1, p2);
		boolean over = false;
		for (int i = 0; i < 1000 && !over; i++)
			over = d.handleKey(0);
		assertTrue(over);
		assertEquals(m1 + 999, p1.money);
		assertEquals(m2 + 2999 + 4999, p2.money);
	}
}
