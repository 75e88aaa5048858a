import static org.junit.Assert.*;

import org.junit.Test;

/** The sound settings, and which track plays where. */
public class SoundTest extends GameHarness {

	private static final int PINK = 0xFF699E;

	/** The volume bar's filled width, as drawn (0 to 100 pixels from x 70, y 161). */
	private int barWidth() {
		int w = 0;
		while (w < 100 && pixel(70 + w, 161) == PINK)
			w++;
		return w;
	}

	private static boolean inGameTrack(int track) {
		return track >= 0 && track <= 2;
	}

	/** In a new game: the story up to day 12, then a night's sleep (not saved) to dialog 440 (the fortune house). */
	private void toEventDialog() {
		newGame(0, "阿明", "5", "17");
		toActionBar(423, 538, 533, 540, 421, 422, 537, 424, 535, 429, 426);
		nights(11);
		sleep(false);
		assertEquals(440, game.dialogId);
	}

	/** From the main menu: 4/6 move the bar 0-4 and the volume; 0 stops; up again restarts; F1 back. */
	@Test
	public void soundSettingsMoveTheVolumeAndGoBack() {
		toMainMenu(false);
		press(KEY_8, KEY_8, KEY_5);
		assertEquals(SOUND, MainCanvas.screenState);
		assertEquals("sound off: an empty bar", 0, barWidth());
		press(KEY_6);
		assertEquals(25, barWidth());
		assertEquals("the menu music", 5, track());
		assertEquals(25, GameMIDlet.soundTrack.volume);
		for (int i = 0; i < 4; i++)
			press(KEY_6);
		assertEquals("4 is the top", 100, barWidth());
		assertEquals(100, GameMIDlet.soundTrack.volume);
		for (int i = 0; i < 4; i++)
			press(KEY_4);
		assertEquals(0, barWidth());
		assertEquals("0 stops the music", -1, track());
		press(KEY_4);
		assertEquals(0, GameMIDlet.defaultStep);
		press(KEY_6);
		assertEquals("up again restarts it", 5, track());
		press(SOFT_LEFT);
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals(3, canvas.selectedItem);
	}

	/** From the pause menu: 0 stops the game's music, up again restarts the same track, F2 back. */
	@Test
	public void pauseSoundSettingsRestartTheGameTrack() {
		toMainMenu(true);
		newGame(0, "阿明", "5", "17");
		toActionBar();
		int music = track();
		press(SOFT_LEFT, KEY_8, KEY_5); // the pause menu's 声音设置
		press(KEY_4, KEY_4);
		assertEquals(-1, track());
		press(KEY_6);
		assertEquals(music, track());
		press(SOFT_RIGHT);
		assertEquals(IN_GAME, MainCanvas.screenState);
	}

	/** Sound off from the start, raised in the pause menu's settings: a game track, not the menu's. */
	@Test
	public void soundTurnedOnInTheGamePlaysAGameTrack() {
		toMainMenu(false);
		newGame(0, "阿明", "5", "17");
		toActionBar();
		press(SOFT_LEFT, KEY_8, KEY_5); // the pause menu's 声音设置
		press(KEY_6);
		assertTrue("an in-game track, not " + track(), inGameTrack(track()));
	}

	/** The menu track; stopped for the hero form and back with 返回; a game track in the game; the menu track again. */
	@Test
	public void musicFollowsTheMenuAndTheGame() {
		toMainMenu(true);
		assertEquals(5, track());
		assertEquals(50, GameMIDlet.soundTrack.volume);
		press(KEY_5, KEY_5, KEY_5);
		assertEquals("stopped for the hero form", -1, track());
		midlet.commandAction(midlet.backCommand, midlet.inputInfo);
		assertEquals(5, track());
		newGame(0, "阿明", "5", "17");
		assertTrue(inGameTrack(track()));
		assertEquals(GameMIDlet.currentSoundIndex, track());
		quitToMainMenu();
		assertEquals(5, track());
	}

	/** Entering the event dialog 440 switches the game music to the event track 3. */
	@Test
	public void eventDialogPlaysTheEventTrack() {
		toMainMenu(true);
		toEventDialog();
		assertEquals(3, track());
	}

	/** With the volume at 0, the game, its event dialog and the way back to the menu stay silent. */
	@Test
	public void volumeZeroKeepsEverythingSilent() {
		toMainMenu(true);
		press(KEY_8, KEY_8, KEY_5); // 声音设置
		press(KEY_4, KEY_4, SOFT_RIGHT); // volume 0, back
		press(KEY_2, KEY_2); // 新游戏
		toEventDialog();
		assertEquals(-1, track());
		quitToMainMenu();
		assertEquals(MAIN_MENU, MainCanvas.screenState);
		assertEquals(-1, track());
	}
}
