import static org.junit.Assert.*;

import org.junit.Test;

/** The pause menu (F1 in the game, and when the MIDlet comes back from hiding). */
public class PauseTest extends GameHarness {

	private static final int BACK_TO_MENU = 25;

	/** Whether the last frame shows the pause menu: its frame and its two unselected rows. */
	private boolean pauseMenuShown() {
		return pixel(60, 117) == 0x804100 && pixel(179, 189) == 0x804100
				&& shows("声音设置", 120, 143, CENTRE, TEXT) == (game.pauseCursor != 1);
	}

	/** F1 pauses (keys go to the menu, 2/8 wrap); 返回游戏; 声音设置 and back; 返回主菜单 with the menu music. */
	@Test
	public void pauseMenuResumesOpensSoundSettingsAndQuits() {
		toMainMenu(true);
		newGame(0, "阿明", "5", "17");
		toActionBar();
		int music = track();
		assertTrue("an in-game track", music >= 0 && music <= 2);
		press(SOFT_LEFT);
		assertTrue(pauseMenuShown());
		assertTrue(shows("返回主菜单", 120, 164, CENTRE, TEXT));
		press(KEY_6);
		assertEquals("the action bar does not move", 0, game.tabIndex);
		press(KEY_2);
		assertEquals("2 wraps to 返回主菜单", 2, game.pauseCursor);
		press(KEY_8, KEY_5);
		assertFalse("返回游戏", GameScreen.showingPauseMenu);
		assertFalse(pauseMenuShown());
		assertEquals(46, GameScreen.state);
		assertEquals(music, track());

		press(SOFT_LEFT, KEY_8, KEY_5);
		assertEquals(SOUND, MainCanvas.screenState);
		press(SOFT_RIGHT);
		assertEquals("F2 goes back to the game", IN_GAME, MainCanvas.screenState);
		assertTrue("the pause menu is still open", pauseMenuShown());
		press(KEY_8, KEY_5);
		assertEquals(BACK_TO_MENU, MainCanvas.screenState);
		assertEquals("the game music stops", -1, track());
		frames(20);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals("the menu music", 5, track());
	}

	/** Hiding stops the music; coming back shows the pause menu; 返回游戏 goes on where it was. */
	@Test
	public void comingBackFromHidingShowsThePauseMenu() {
		toMainMenu(true);
		newGame(0, "阿明", "5", "17");
		toActionBar();
		press(KEY_6);
		int music = track();
		canvas.hideNotify();
		assertEquals("silent while hidden", -1, track());
		canvas.showNotify();
		frame();
		assertTrue(pauseMenuShown());
		press(KEY_5);
		assertFalse(GameScreen.showingPauseMenu);
		assertEquals("the action bar as it was", 46, GameScreen.state);
		assertEquals(1, game.tabIndex);
		assertEquals("the music again", music, track());
	}
}
