import static org.junit.Assert.*;

import org.junit.Test;

/** Training and painting, and the rules of gains, level-ups and refusals. */
public class TrainingTest extends GameHarness {

	/** 艺术, then 绘画 (its second row). */
	private void paint() {
		choose(2);
		key(KEY_8, KEY_5);
	}

	/** Chooses the tab, answers yes, and reads on until the "...能力提高了N点" message. */
	private void train(int tab) {
		choose(tab);
		key(KEY_5);
		for (int i = 0; i < 50 && message() != 15; i++)
			key(KEY_5);
	}

	/** 健美 asks, plays its scene for 30 stamina and 4 hours, and gives 25 points at level 0. */
	@Test
	public void trainingSessionRaisesTheSkill() {
		start(99);
		toActionBar(537);
		cal.fortuneLevels[8] = 0;
		choose(5);
		assertTrue(GameScreen.showingConfirm);
		assertEquals("需要锻炼身体吗？", 0, game.pendingAction);
		key(KEY_5);
		assertEquals(2, GameScreen.state);
		assertEquals("the training scene", 8, game.animation.slot);
		assertEquals(70, cal.getCurrentBar());
		assertEquals(11, cal.getHour());
		while (message() != 15)
			key(KEY_5);
		assertEquals("健美能力提高了25点", game.message);
		key(KEY_5);
		assertArrayEquals(new byte[] {0, 25}, cal.skillLevels[3]);
		assertEquals("first plain session: 属性 opens", 427, game.dialogId);
		toActionBar();
		assertTrue(game.unlockedOptions[9]);
	}

	/** Level-2 art lists two works with their sessions; 还差1次, then 终于完成了 and owned; again: 已经拥有此画. */
	@Test
	public void paintingTakesSessionsUntilOwned() {
		start(99);
		toActionBar(420);
		cal.skillLevels[0][0] = 2;
		paint();
		assertEquals(33, GameScreen.state);
		assertArrayEquals(new String[] {"静物", "风景"}, page(game.entryNames));
		assertArrayEquals(new String[] {"2", "3"}, page(game.entryValues));
		key(KEY_5);
		assertEquals("要画这副作品吗？", 7, game.pendingAction);
		key(KEY_5);
		assertEquals("绘画中。", 29, message());
		key(KEY_5, KEY_5);
		assertEquals("还差1次就完成了！", game.message);
		assertEquals(40, cal.getCurrentBar());
		assertEquals(16, cal.getHour());
		key(KEY_5);
		toActionBar();
		cal.spendStamina(-1);
		cal.addHours(-1);
		paint();
		assertEquals("the work under way goes on", 29, message());
		key(KEY_5, KEY_5);
		assertEquals("终于完成了静物", game.message);
		assertTrue(cal.ownsPainting(0));
		key(KEY_5);
		toActionBar();
		cal.spendStamina(-1);
		cal.addHours(-1);
		paint();
		key(KEY_5);
		assertEquals("已经拥有此画", 2, message());
	}

	/**
	 * Gain by level (15 at level 4), doubled in a favoured month (msg 49); then a session that
	 * levels up with a loss: 能力提高了 (15), the loss (45), the extra (72, at the old level's 15,
	 * not level 5's 12), 升级了 (57), dialog 143.
	 */
	@Test
	public void gainsDoubleInAFavouredMonthAndLevelUpsComeLast() {
		start(99);
		toActionBar(537);
		cal.fortuneLevels[8] = 2;
		cal.skillLevels[3][0] = 4;
		cal.skillLevels[0] = new byte[] {1, 50};
		train(5);
		assertEquals("健美能力提高了15点", game.message);
		key(KEY_5);
		assertEquals(49, message());
		assertEquals("该项能力额外提升15点", game.message);
		key(KEY_5);
		assertArrayEquals(new byte[] {4, 30}, cal.skillLevels[3]);
		assertEquals(46, GameScreen.state);

		cal.skillLevels[3][1] = 90;
		dice.roll = 12;
		train(5);
		assertEquals("健美能力提高了15点", game.message);
		key(KEY_5);
		assertEquals(45, message());
		assertEquals("艺术能力下降10点", game.message);
		key(KEY_5);
		assertEquals(72, message());
		assertEquals("该项能力额外提升15点", game.message);
		key(KEY_5);
		assertEquals("健美能力升级了！", 57, message());
		key(KEY_5);
		assertEquals(143, game.dialogId);
		assertArrayEquals(new byte[] {5, 20}, cal.skillLevels[3]);
		assertArrayEquals(new byte[] {1, 40}, cal.skillLevels[0]);
	}

	/** Course needed (dialog 535, then msg 13), grooming once a day (14), top level (37), no stamina (423, then 4). */
	@Test
	public void trainingRefusals() {
		start(99);
		toActionBar(420, 424, 537);
		cal.fortuneLevels[8] = 1;
		choose(2);
		key(KEY_5);
		assertEquals("first time without a course", 535, game.dialogId);
		toActionBar();
		choose(2);
		key(KEY_5);
		assertEquals(13, message());
		key(KEY_5);
		cal.buyItem(6, 0, 300);
		train(2);
		assertEquals("素描入门 lets art rise", "艺术能力提高了25点", game.message);
		toActionBar();
		cal.skillLevels[0][0] = 2;
		choose(2);
		key(KEY_5, KEY_5);
		assertEquals("素描入门 stops at level 2", 13, message());
		key(KEY_5);

		train(6);
		assertEquals("礼仪能力提高了25点", game.message);
		toActionBar();
		choose(6);
		key(KEY_5);
		assertEquals("once a day", 14, message());
		key(KEY_5);

		cal.skillLevels[3][0] = 10;
		choose(5);
		assertEquals("top level", 37, message());
		key(KEY_5);
		cal.skillLevels[3][0] = 0;
		cal.spendStamina(cal.getCurrentBar() - 29);
		choose(5);
		key(KEY_5);
		assertEquals("first refusal in the house", 423, game.dialogId);
		toActionBar();
		choose(5);
		key(KEY_5);
		assertEquals(4, message());
		assertFalse(GameScreen.state == 2);
	}
}
