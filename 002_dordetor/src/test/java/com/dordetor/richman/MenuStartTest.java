package com.dordetor.richman;

import static com.dordetor.richman.Launch002.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** 游戏开始: the character list, a character, the loading bar, then the match with that character. */
public class MenuStartTest {
	@Test
	public void characterListStartsTheMatch() {
		RichmanGame g = launch();
		MainMenu m = screen(MainMenu.class);
		command(g, "进入");
		await("the main list", () -> m.state == 1, 5000);
		key(-20, () -> m.state == 2);
		key(-6, () -> m.optionIndex == 1);
		key(-20, () -> m.confirmPressed);
		await("the loading bar to fill", () -> g.getScreen() != m, 10000);
		LevelScreen level = screen(LevelScreen.class);
		assertEquals("孙小美", level.players[0].name);
	}
}
