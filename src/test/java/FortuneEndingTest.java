import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Fortune telling (占卦屋) and endings, and the choice of the ending. */
public class FortuneEndingTest extends GameHarness {

	private static final int MAP = 3, FORTUNE = 12, ENDING_FADE = 92, ENDING_PICTURE = 8, TO_ENDING = 28;

	/** The pixels of the schedule mark of action slot i (0 艺术 .. 5 约会) on the action bar, left of its icon. */
	private int[] mark(int i) {
		return grab(29 + 30 * i, 285, 7, 8);
	}

	/** At 占卦屋, 1000 for the month's fortune; its marks on the action bar; once a month. */
	@Test
	public void theFortuneIsToldForAThousand() {
		start(0);
		toActionBar(STORY);
		cal.fortuneLevels[8] = 4; // September favours art, swimming and dates
		assertArrayEquals("no marks before", mark(0), mark(1));
		toCityMap();
		assertEquals(MAP, GameScreen.state);
		press(KEY_6, KEY_6, KEY_2); // home, 商业街, 书店, 占卦屋
		cal.changePay(-1001);
		press(KEY_5);
		assertEquals("是否花费1000金钱进行占卜？", FORTUNE, question());
		answer(true);
		assertEquals("钱不是太多…", 53, message());
		press(KEY_5);
		cal.changePay(1001);
		press(KEY_5);
		answer(true);
		assertEquals(1000, cal.getMoney());
		assertEquals("September's fortune", 744, game.dialogId);
		readUntil(MAP);
		press(KEY_5);
		assertEquals("本月你已经占卜过了", 69, message());
		press(KEY_5);
		press(KEY_8, KEY_4, KEY_5); // 商业街, home
		toActionBar();
		assertArrayEquals(mark(0), mark(2));
		assertArrayEquals(mark(0), mark(5));
		assertArrayEquals(mark(1), mark(3));
		assertArrayEquals(mark(1), mark(4));
		assertFalse("favoured and not favoured differ", Arrays.equals(mark(0), mark(1)));
	}

	/** The morning the ending is due, 婷婷's ending fades to the ending picture; after a while 5 goes to the main menu. */
	@Test
	public void anEndingFadesToTheEndingScreen() {
		start(0);
		toActionBar(STORY);
		cal.changeAffection((byte) 70, 1); // 婷婷 in love
		nights(28);
		sleep(false);
		assertEquals("婷婷's ending", 432, game.dialogId);
		readUntil(ENDING_FADE);
		assertEquals("the screen of ending 1, with its figures", 1, GameScreen.endingType);
		boolean loading = false;
		for (int i = 0; i < 40 && MainCanvas.screenState != ENDING_PICTURE; i++) {
			frame();
			loading |= MainCanvas.screenState == TO_ENDING;
		}
		assertTrue(loading);
		assertEquals(ENDING_PICTURE, MainCanvas.screenState);
		frame();
		assertEquals("black at first", 0, pixel(120, 120));
		frames(6);
		int picture = pixel(MainCanvas.gameOverImage, 120, 100), half = pixel(120, 120);
		assertTrue("fading in", half != 0 && half != picture);
		frames(14);
		// (With the placeholder art the picture exactly fills the band and the figures are clear.)
		assertEquals("the ending picture in the band", picture, pixel(120, 160));
		assertEquals("black above", 0, pixel(120, 30));
		assertEquals("black below", 0, pixel(120, 290));
		press(KEY_5);
		assertEquals("too early to leave", ENDING_PICTURE, MainCanvas.screenState);
		frames(40);
		press(KEY_5);
		frames(20);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
	}

	/** Sets heroine p's affection to 100 (in love) or 99. */
	private void inLove(int p, boolean yes) {
		cal.changeAffection((byte) 100, p);
		if (!yes)
			cal.changeAffection((byte) -1, p);
	}

	/** The ending follows which heroines are in love (affection 100), from hour 670 of the game on. */
	@Test
	public void theEndingFollowsWhoIsInLove() {
		start(0);
		toActionBar(STORY);
		nights(27);
		for (int p = 0; p < 3; p++)
			inLove(p, true);
		assertEquals("hour 649: not yet", -1, cal.pendingDialog((byte) 0));
		cal.spendStamina(-1);
		// For each set of heroines in love (bit 0 海蓝, 1 婷婷, 2 洛凝), the ending dialog due at home.
		StringBuilder endings = new StringBuilder();
		for (int set = 0; set < 8; set++) {
			for (int p = 0; p < 3; p++)
				inLove(p, (set >> p & 1) != 0);
			endings.append(cal.pendingDialog((byte) 0)).append(' ');
		}
		assertEquals("438 431 432 434 433 435 436 437 ", endings.toString());
	}
}
