import static org.junit.Assert.*;

import org.junit.Test;

/** Status (属性) and rest (休息), and the rules of the day change. */
public class StatusRestTest extends GameHarness {

	private static final int STATUS_TAB = 9, REST_TAB = 10, GAME_OVER = 90;
	private static final int REST = 5, SAVE = 11;
	/** The story dialogs before the weekly fee (540): every action and place unlocked. */
	private static final int[] STORY_BEFORE_FEE = {425, 536, 420, 423, 427, 538, 533, 421, 422, 537, 424, 535, 429, 426, 440};

	/** From the status list, the next row's page, slid in. */
	private void nextRow() {
		press(SOFT_RIGHT);
		frames(10);
		press(KEY_8, KEY_5);
		frames(10);
	}

	/** 查看属性 shows money and skills, F1 the affection; 查看课程, 查看物品 and 工作状态 list what is owned and the job. */
	@Test
	public void theStatusPagesShowWhatThePlayerHas() {
		start(0);
		toActionBar(STORY);
		cal.skillLevels[4][0] = 2; // 礼仪: level 2 and 30 points
		cal.skillLevels[4][1] = 30;
		cal.changeAffection((byte) 15, 1); // 婷婷 45
		cal.buyItem(7, 1, 500); // the 演艺 course 表演基础 (the second)
		cal.buyItem(3, 0, 50); // 鲜花 from the 礼品店
		cal.applyForJob(11, 0); // 服务员 at the bookstore
		cal.acceptOffer();
		choose(STATUS_TAB);
		press(KEY_5);
		frames(10);
		assertTrue("金钱:1450", shows("金钱:1450", 120, 76, CENTRE, TEXT));
		assertTrue(shows("艺术:", 20, 126, LEFT, TEXT) && shows("0", 100, 126, RIGHT, TEXT));
		assertTrue("礼仪 level 2 and 30 points", shows("礼仪:", 20, 166, LEFT, TEXT) && shows("230", 100, 166, RIGHT, TEXT));
		assertTrue(shows("社交:", 140, 166, LEFT, TEXT) && shows("0", 220, 166, RIGHT, TEXT));
		press(SOFT_LEFT);
		frames(16);
		int name = MainCanvas.smallFont.stringWidth("海蓝") + 2; // the outlined name is drawn over the row
		assertTrue("海蓝 30", shows("海蓝的好感度: 30", 20, 126, LEFT, TEXT, name));
		assertTrue("婷婷 45", shows("婷婷的好感度: 45", 20, 146, LEFT, TEXT, name));

		nextRow();
		assertTrue("查看课程", shows("演艺课程", 22, 60, LEFT, TEXT) && shows("表演基础", 10, 80, LEFT, TEXT) && shows("2", 204, 80, LEFT, TEXT));
		nextRow();
		assertTrue("查看物品", shows("礼品店", 22, 60, LEFT, TEXT) && shows("鲜花", 10, 80, LEFT, TEXT));
		nextRow();
		assertArrayEquals("工作状态", new String[] {"工作状况:", "职位:服务员", "工作地:书店", "日薪:40", "旷工:0次"},
				page(game.entryNames));
	}

	/** A night's sleep starts the next day and is saved; a fee that leaves no money ends the game. */
	@Test
	public void sleepStartsTheNextDayAndBankruptcyEndsTheGame() {
		toMainMenu(false);
		GameMIDlet.random = dice;
		newGame(2, "阿明", "5", "5");
		toActionBar(STORY);
		cal.addHours(13); // 20:00, stamina 30
		cal.spendStamina(70);
		choose(REST_TAB);
		assertEquals("现在休息吗？", REST, question());
		answer(true);
		assertEquals("好累，好好睡一觉吧。", 0, message());
		key(KEY_5);
		assertEquals("是否记录？", SAVE, question());
		assertEquals("Tuesday 9/2, 7:00, rested", "9/2 2 7:00 100", cal.getMonth() + "/" + cal.getDay() + " " + cal.getWeekday() + " "
				+ cal.getHour() + ":00 " + cal.getCurrentBar());
		answer(true);
		canvas.loadSaveSlots();
		assertArrayEquals("saved in the slot of the new game", new String[] {"9月2日", "星期二", "阿明"}, canvas.slotInfo[2]);
		assertNull(canvas.slotInfo[0][0]);
		toActionBar();

		nights(5);
		cal.changePay(-1900);
		goToBed();
		assertEquals("已经收取本周生活费200元。", 61, message());
		assertEquals(-100, cal.getMoney());
		press(KEY_5);
		assertEquals("你已经没钱在这里继续生活了。", 62, message());
		press(KEY_5);
		assertEquals(GAME_OVER, GameScreen.state);
		frames(20);
		int picture = pixel(GameScreen.gameOverImage, 0, 0);
		assertEquals("the game-over picture stands on the centre line", picture, pixel(120, 159));
		assertEquals(0, pixel(120, 161));
		press(KEY_5);
		frames(25);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
	}

	/** The day change: Sunday to Monday takes 200 (msg 61) only once 540 is seen, 9/30 turns to 10/1 and clears the month's fortune. */
	@Test
	public void theDayChangeTurnsWeeksAndMonthsAndTakesTheFee() {
		start(0);
		toActionBar(STORY_BEFORE_FEE);
		nights(6);
		assertEquals(7, cal.getWeekday());
		sleep(false);
		assertEquals("Monday 9/8", "9/8 1", cal.getMonth() + "/" + cal.getDay() + " " + cal.getWeekday());
		assertEquals("no fee before it is agreed", 2000, cal.getMoney());
		assertEquals("and now it is", 540, game.dialogId);
		toActionBar();

		nights(6);
		goToBed();
		assertEquals(61, message());
		assertEquals(1800, cal.getMoney());
		press(KEY_5);
		answer(false);
		assertEquals("Monday 9/15", "9/15 1", cal.getMonth() + "/" + cal.getDay() + " " + cal.getWeekday());

		toActionBar();
		nights(15);
		assertEquals(30, cal.getDay());
		cal.fortuneTold = true; // September's fortune told
		sleep(false);
		assertEquals("Wednesday 10/1", "10/1 3", cal.getMonth() + "/" + cal.getDay() + " " + cal.getWeekday());
		assertFalse("a new month, a new fortune", cal.fortuneTold);
		canvas.loadSaveSlots();
		assertNull("否 to 是否记录？ saved nothing", canvas.slotInfo[0][0]);
	}

	/** The story comes one dialog a morning at home; the gift tutorial (533) waits for a gift's price; none after noon or in a tutorial. */
	@Test
	public void storyComesInTheMorningWhenItsTutorialCanGoOn() {
		start(0);
		toActionBar();
		nights(1);
		assertEquals("9/2: the map", 538, cal.pendingDialog((byte) 0));
		cal.enterDialog(538);
		nights(2);
		cal.changePay(-1751);
		assertEquals("9/4 with 249: 533 waits, the fee's dialog comes", 540, cal.pendingDialog((byte) 0));
		cal.changePay(1);
		assertEquals("with 250: 鲜花 and 200 kept back", 533, cal.pendingDialog((byte) 0));
		cal.addHours(4);
		assertEquals("not after noon", -1, cal.pendingDialog((byte) 0));
		cal.addHours(-4);
		GameScreen.progressFlags[1] = 0;
		assertEquals("not while a tutorial is under way", -1, cal.pendingDialog((byte) 0));
	}
}
