import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5, load game, and the save slots underneath it and the new game's slots. */
public class SaveLoadTest extends UiHarness {

	/** Job 5: saved at bedtime, loaded through 载入进度: at home on the saved date, as it was saved. */
	@Test
	public void loadResumesAtHomeOnTheSavedDay() {
		toMainMenu();
		GameScreen game = newGame("阿明", "5", "17");
		game.calendar.enterDialog(423); // 休息 unlocked, as after the first refusal at home
		game.calendar.changePay(-300);
		toActionBar();
		press(KEY_4);
		press(KEY_5);
		assertEquals("现在休息吗？", 5, game.pendingAction);
		for (int i = 0; i < 12 && !(GameScreen.showingMenu && game.pendingAction == 11); i++)
			press(KEY_5);
		assertEquals("是否记录？", 11, game.pendingAction);
		press(KEY_5);
		toActionBar();
		game.calendar.changePay(-777);
		quitToMainMenu();

		press(KEY_8);
		press(KEY_5);
		assertTrue(shows("存档一", 20, 44, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("9月2日", 96, 44, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("星期二", 167, 44, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("阿明", 25, 64, LEFT_TOP, SLOT_TEXT));
		press(KEY_5);
		assertTrue(shows("要读取这个文档吗？", 120, 65, CENTRE_TOP, SLOT_TEXT));
		press(KEY_5);
		frames(14);
		game = canvas.gameWorld;
		CalendarHelper c = game.calendar;
		assertEquals(IN_GAME, MainCanvas.screenState);
		assertEquals("at home", 6, GameScreen.currentItem);
		assertEquals("9/2", 9 * 100 + 2, c.getMonth() * 100 + c.getDay());
		assertEquals("Tuesday", 2, c.getStars());
		assertEquals(7, c.getHour());
		assertEquals("the money spent after the save is back", 1700, c.getMoney());
		toActionBar();
		assertTrue("休息 still unlocked", game.unlockedOptions[10]);
	}

	/** A save (CalendarHelper.setAction(1)) and a load through the load-game screen restore the whole game. */
	@Test
	public void saveAndLoadRestoreTheWholeGame() {
		toMainMenu();
		CalendarHelper c = newGame("阿明", "5", "17").calendar;
		for (int i = 0; i < 3; i++)
			c.addTime(-1);
		c.changeValue(5);
		c.addTime(30);
		c.changePay(-500);
		c.skillLevels[2][0] = 3;
		c.skillLevels[2][1] = 40;
		c.skillLevels[4][0] = 1;
		c.changeAffection((byte) 25, 1);
		c.changeAffection((byte) -10, 2);
		c.buyItem(1, 2, 400);
		c.buyItem(7, 1, 500);
		c.setCount(3);
		c.hasDone();
		c.setJob(4, 2);
		c.startWork();
		c.setJob(1, 3);
		c.pendingIds[1] = 2;
		c.enterDialog(538);
		c.enterDialog(700);
		c.partnerData[1] = new byte[] {9, 7, 3, 2};
		c.pendingFlag = true;
		c.applyEffect((byte) 3, (byte) 1);
		c.setDifficulty(4);
		GameScreen.progressFlags[0] = 3;
		GameScreen.progressFlags[1] = 1;
		byte[] fortunes = c.relationLevels.clone();
		int clock = c.clock;
		c.setAction(1);

		quitToMainMenu();
		newGameIn(1, "乙", "1", "2");
		quitToMainMenu();
		CalendarHelper l = loadGameFrom(0).calendar;

		assertEquals("阿明", CalendarHelper.getHeroField(0));
		assertEquals("5", CalendarHelper.getHeroField(1));
		assertEquals("17", CalendarHelper.getHeroField(2));
		assertEquals("9/4", 904, l.getMonth() * 100 + l.getDay());
		assertEquals("Thursday", 4, l.getStars());
		assertEquals(13, l.getHour());
		assertEquals(clock, l.clock);
		assertEquals("stamina", 70, l.getCurrentBar());
		assertEquals(2000 - 500 - 400 - 500, l.getMoney());
		assertArrayEquals(new byte[] {3, 40}, l.skillLevels[2]);
		assertEquals(1, l.getStat(4));
		assertArrayEquals(new int[] {30, 55, 20}, l.getAffinities());
		assertTrue(l.canBuyItem(1, 2));
		assertFalse(l.canBuyItem(1, 1));
		assertTrue("course owned", l.getCourses(7)[1] != 0);
		assertEquals("painting under way", 3, l.getStock((byte) 0));
		assertEquals(4, l.getRemaining());
		assertEquals(4, l.getJob(0));
		assertEquals(2, l.getJob(1));
		assertEquals("application pending", 1, l.getOffer(0));
		assertEquals(3, l.getOffer(1));
		assertEquals("absences", 2, l.getAbsences(1));
		assertTrue(l.hasFlag(538));
		assertTrue(l.hasFlag(700));
		assertFalse(l.hasFlag(533));
		assertArrayEquals("the date", new byte[] {9, 7, 3, 2}, l.partnerData[1]);
		assertTrue("fortune told", l.pendingFlag);
		assertEquals(1, l.getProgress());
		assertArrayEquals(fortunes, l.relationLevels);
		assertArrayEquals("tutorials", new byte[] {3, 1}, GameScreen.progressFlags);
	}

	/** The slots: only a used slot shows its record and can be loaded; a used one is overwritten after asking. */
	@Test
	public void onlyUsedSlotsLoadAndUsedSlotsAskToOverwrite() {
		toMainMenu();
		newGameIn(1, "阿明", "5", "17").calendar.setAction(1);
		quitToMainMenu();

		press(KEY_8);
		press(KEY_5);
		assertTrue(shows("无存档", 20, 44, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("存档二", 20, 98, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("9月1日", 96, 98, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("星期一", 167, 98, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("阿明", 25, 118, LEFT_TOP, SLOT_TEXT));
		assertTrue(shows("无存档", 20, 152, LEFT_TOP, SLOT_TEXT));
		press(KEY_5);
		assertEquals("an empty slot cannot be loaded", SLOTS, MainCanvas.screenState);
		press(KEY_2);
		press(KEY_5);
		assertEquals(SLOTS, MainCanvas.screenState);
		press(KEY_2);
		press(KEY_5);
		assertEquals(SLOT_CONFIRM, MainCanvas.screenState);
		press(KEY_8);
		press(KEY_5);
		press(SOFT_RIGHT);

		press(KEY_2);
		press(KEY_5);
		press(KEY_8);
		press(KEY_5);
		assertTrue(shows("要覆盖这个文档吗？", 120, 65, CENTRE_TOP, SLOT_TEXT));
		press(KEY_8);
		press(KEY_5);
		press(KEY_8);
		press(KEY_5);
		assertTrue(shows("是否创建新记录？", 120, 65, CENTRE_TOP, SLOT_TEXT));
	}
}
