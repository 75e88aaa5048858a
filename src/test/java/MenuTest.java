import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The title, the main menu, help, about and exit. */
public class MenuTest extends GameHarness {

	private static final int HELP = 9, ABOUT = 10;

	/** The main menu row (1 新游戏 .. 6 退出) whose text has the chosen row's yellow outline; 0 for none. */
	private int highlightedRow() {
		int row = 0;
		for (int i = 1; i <= 6; i++)
			if (yellow(grab(20, 35 + 31 * (i - 1), 84, 26)) > 20) {
				assertEquals("one row highlighted", 0, row);
				row = i;
			}
		return row;
	}

	private static int yellow(int[] pixels) {
		int n = 0;
		for (int c : pixels)
			if ((c >> 16 & 0xFF) > 0xE0 && (c >> 8 & 0xFF) > 0xE0 && (c & 0xFF) < 0x60)
				n++;
		return n;
	}

	/** The title pictures slide in, "按5键跳过" blinks, 5 (not before the prompt) opens the main menu. */
	@Test
	public void titleSlidesInThenFiveOpensTheMainMenu() {
		frames(60);
		press(SOFT_RIGHT);
		assertEquals(INTRO, MainCanvas.screenState);
		int top = pixel(MainCanvas.title_top_image, 100, 20);
		assertTrue("the top picture is not in yet", pixel(140, 20) != top);
		press(KEY_5);
		assertEquals("5 before the prompt is ignored", INTRO, MainCanvas.screenState);
		frames(36 - MainCanvas.frameCount);
		assertEquals("the top picture has slid to x 40", top, pixel(140, 20));
		int[] one = grab(60, 295, 120, 22);
		frames(2);
		assertFalse("the prompt blinks", Arrays.equals(one, grab(60, 295, 120, 22)));
		frames(2);
		assertArrayEquals("the prompt blinks", one, grab(60, 295, 120, 22));
		press(KEY_5);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals("新游戏 first", 1, highlightedRow());
	}

	/** 2/8 move through the six rows with wrap-around; 5 or F1 chooses. */
	@Test
	public void mainMenuMovesWithWrapAndChooses() {
		toMainMenu(false);
		assertEquals(1, highlightedRow());
		press(KEY_2);
		assertEquals("2 wraps to 退出", 6, highlightedRow());
		press(KEY_8);
		assertEquals("8 wraps to 新游戏", 1, highlightedRow());
		press(KEY_8, KEY_8);
		assertEquals("声音设置", 3, highlightedRow());
		press(SOFT_LEFT);
		assertEquals("F1 chooses", SOUND, MainCanvas.screenState);
		press(SOFT_RIGHT, KEY_2);
		assertEquals(2, highlightedRow());
		press(KEY_5);
		assertEquals("载入进度 opens the slots", SLOTS, MainCanvas.screenState);
		assertTrue(canvas.loadMode);
	}

	/** The help text in pages; F1 the next page, back to the top after the last; F2 back. */
	@Test
	public void helpTurnsPagesAndComesBackToTheTop() {
		toMainMenu(false);
		press(KEY_8, KEY_8, KEY_8, KEY_5);
		assertEquals(HELP, MainCanvas.screenState);
		assertTrue("page 1", shows("【按键说明】", 8, 8, LEFT, 0));
		assertTrue(shows("2键、8键：上下选择", 8, 68, LEFT, 0));
		press(SOFT_LEFT);
		assertTrue("page 2 starts at line 15", shows("健美：锻炼身体", 8, 8, LEFT, 0));
		assertTrue(shows("有的训练要先买课程。", 8, 8 + 12 * 20, LEFT, 0));
		press(SOFT_LEFT);
		assertTrue("back to the top", shows("【按键说明】", 8, 8, LEFT, 0));
		press(SOFT_RIGHT);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals(4, highlightedRow());
	}

	/** The about text; F1 keeps its single page; F2 back to the main menu. */
	@Test
	public void aboutShowsItsTextAndGoesBack() {
		toMainMenu(false);
		press(KEY_2, KEY_2, KEY_5);
		assertEquals(ABOUT, MainCanvas.screenState);
		assertTrue(shows("【关于】", 8, 8, LEFT, 0));
		assertTrue(shows("版本 1.0", 8, 8 + 11 * 20, LEFT, 0));
		press(SOFT_LEFT);
		assertTrue("one page only", shows("【关于】", 8, 8, LEFT, 0));
		press(SOFT_RIGHT);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals(5, highlightedRow());
	}

	/** 退出 stops the music and ends the MIDlet. */
	@Test
	public void exitStopsTheMusicAndEnds() {
		toMainMenu(true);
		assertEquals(5, track());
		press(KEY_2);
		assertFalse(Phone.ended);
		press(KEY_5);
		assertTrue(Phone.ended);
		assertEquals(-1, track());
		assertEquals("stopped by the game", -1, GameMIDlet.soundTrack.currentIndex);
	}
}
