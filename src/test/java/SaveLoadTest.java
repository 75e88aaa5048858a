import static org.junit.Assert.*;

import org.junit.Test;

/** Load game, and the save slots underneath it and the new game's slots. */
public class SaveLoadTest extends GameHarness {

	/** Saved at bedtime, loaded through 载入进度: at home on the saved date, as it was saved. */
	@Test
	public void loadResumesAtHomeOnTheSavedDay() {
		toMainMenu(false);
		newGame(0, "阿明", "5", "17");
		cal.changePay(-300);
		toActionBar(423); // 休息 unlocked, as after the first refusal at home
		choose(10);
		assertEquals("现在休息吗？", 5, game.pendingAction);
		for (int i = 0; i < 12 && question() != 11; i++)
			press(KEY_5);
		assertEquals("是否记录？", 11, game.pendingAction);
		press(KEY_5);
		toActionBar();
		cal.changePay(-777);
		quitToMainMenu();

		press(KEY_8, KEY_5); // 载入进度
		assertTrue(shows("存档一", 20, 44, LEFT, TEXT));
		assertTrue(shows("9月2日", 96, 44, LEFT, TEXT));
		assertTrue(shows("星期二", 167, 44, LEFT, TEXT));
		assertTrue(shows("阿明", 25, 64, LEFT, TEXT));
		press(KEY_5);
		assertTrue(shows("要读取这个文档吗？", 120, 65, CENTRE, TEXT));
		press(KEY_5);
		frames(14);
		CalendarHelper c = canvas.gameWorld.calendar;
		assertEquals(IN_GAME, MainCanvas.screenState);
		assertEquals("at home", 6, GameScreen.currentItem);
		assertEquals("9/2", 9 * 100 + 2, c.getMonth() * 100 + c.getDay());
		assertEquals("Tuesday", 2, c.getWeekday());
		assertEquals(7, c.getHour());
		assertEquals("the money spent after the save is back", 1700, c.getMoney());
		toActionBar();
		assertTrue("休息 still unlocked", canvas.gameWorld.unlockedOptions[10]);
	}

	/** A save (CalendarHelper.setAction(1)) and a load through the load-game screen restore the whole game. */
	@Test
	public void saveAndLoadRestoreTheWholeGame() {
		toMainMenu(false);
		newGame(0, "阿明", "5", "17");
		nights(3);
		cal.addHours(5);
		cal.spendStamina(30);
		cal.changePay(-500);
		cal.skillLevels[2][0] = 3;
		cal.skillLevels[2][1] = 40;
		cal.skillLevels[4][0] = 1;
		cal.changeAffection((byte) 25, 1);
		cal.changeAffection((byte) -10, 2);
		cal.buyItem(1, 2, 400);
		cal.buyItem(7, 1, 500);
		cal.startPainting(3);
		cal.paintSession();
		cal.applyForJob(4, 2);
		cal.acceptOffer();
		cal.applyForJob(1, 3);
		cal.workRecord[1] = 2;
		cal.enterDialog(538);
		cal.enterDialog(700);
		cal.appointments[1] = new byte[] {9, 7, 3, 2};
		cal.fortuneTold = true;
		cal.applyEffect((byte) 3, (byte) 1);
		cal.setDifficulty(4);
		GameScreen.progressFlags[0] = 3;
		GameScreen.progressFlags[1] = 1;
		byte[] fortunes = cal.fortuneLevels.clone();
		int clock = cal.clock;
		cal.setAction(1);

		quitToMainMenu();
		newGame(1, "乙", "1", "2");
		quitToMainMenu();
		press(KEY_8, KEY_5, KEY_5, KEY_5); // 载入进度, the first slot, 是
		frames(14);
		CalendarHelper l = canvas.gameWorld.calendar;

		assertEquals("阿明", CalendarHelper.getHeroField(0));
		assertEquals("5", CalendarHelper.getHeroField(1));
		assertEquals("17", CalendarHelper.getHeroField(2));
		assertEquals("9/4", 904, l.getMonth() * 100 + l.getDay());
		assertEquals("Thursday", 4, l.getWeekday());
		assertEquals(13, l.getHour());
		assertEquals(clock, l.clock);
		assertEquals("stamina", 70, l.getCurrentBar());
		assertEquals(2000 - 500 - 400 - 500, l.getMoney());
		assertArrayEquals(new byte[] {3, 40}, l.skillLevels[2]);
		assertEquals(1, l.getStat(4));
		assertArrayEquals(new int[] {30, 55, 20}, l.getAffinities());
		assertTrue(l.owns(1, 2));
		assertFalse(l.owns(1, 1));
		assertTrue("course owned", l.getCourses(7)[1] != 0);
		assertEquals("painting under way", 3, l.getPainting((byte) 0));
		assertEquals(4, l.getRemaining());
		assertEquals(4, l.getJob(0));
		assertEquals(2, l.getJob(1));
		assertEquals("application pending", 1, l.getOffer(0));
		assertEquals(3, l.getOffer(1));
		assertEquals("absences", 2, l.getAbsences(1));
		assertTrue(l.hasFlag(538));
		assertTrue(l.hasFlag(700));
		assertFalse(l.hasFlag(533));
		assertArrayEquals("the date", new byte[] {9, 7, 3, 2}, l.appointments[1]);
		assertTrue("fortune told", l.fortuneTold);
		assertEquals(1, l.getProgress());
		assertArrayEquals(fortunes, l.fortuneLevels);
		assertArrayEquals("tutorials", new byte[] {3, 1}, GameScreen.progressFlags);
	}

	/** The slots: only a used slot shows its record and can be loaded; a used one is overwritten after asking. */
	@Test
	public void onlyUsedSlotsLoadAndUsedSlotsAskToOverwrite() {
		toMainMenu(false);
		newGame(1, "阿明", "5", "17");
		cal.setAction(1);
		quitToMainMenu();

		press(KEY_8, KEY_5); // 载入进度
		assertTrue(shows("无存档", 20, 44, LEFT, TEXT));
		assertTrue(shows("存档二", 20, 98, LEFT, TEXT));
		assertTrue(shows("9月1日", 96, 98, LEFT, TEXT));
		assertTrue(shows("星期一", 167, 98, LEFT, TEXT));
		assertTrue(shows("阿明", 25, 118, LEFT, TEXT));
		assertTrue(shows("无存档", 20, 152, LEFT, TEXT));
		press(KEY_5);
		assertEquals("an empty slot cannot be loaded", SLOTS, MainCanvas.screenState);
		press(KEY_2, KEY_5);
		assertEquals(SLOTS, MainCanvas.screenState);
		press(KEY_2, KEY_5);
		assertEquals(SLOT_CONFIRM, MainCanvas.screenState);
		press(KEY_8, KEY_5, SOFT_RIGHT); // 否, back to the main menu

		press(KEY_2, KEY_5, KEY_8, KEY_5); // 新游戏, the used slot 二
		assertTrue(shows("要覆盖这个文档吗？", 120, 65, CENTRE, TEXT));
		press(KEY_8, KEY_5, KEY_8, KEY_5); // 否, the empty slot 三
		assertTrue(shows("是否创建新记录？", 120, 65, CENTRE, TEXT));
	}
}
