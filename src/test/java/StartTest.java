/*
 * Steps the start sequence frame by frame, checking the screen state and sampled pixels at each
 * stage, then checks what each soft key at the sound prompt sets: the sound flag, the volume step
 * and the menu track. Both tests call reachSoundPrompt first, since they assume the prompt is
 * already showing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Start: logo splash, loading bar, then "是否开启声音?": F1 yes (menu music at volume step
 * 2), F2 no (silence).
 */
public class StartTest extends GameHarness {

	/**
	 * Values of MainCanvas.screenState at each stage.
	 */
	private static final int SPLASH = 0, LOADING = 11, SOUND_PROMPT = 16;

	/** Splash for 46 frames, loading bar for 13, then the prompt waits for a key. */
	private void reachSoundPrompt() {
		frames(10);
		assertEquals(SPLASH, MainCanvas.screenState);
		assertEquals("white splash", 0xFFFFFF, pixel(2, 2));
		int w = MainCanvas.logo0.getWidth(), h = MainCanvas.logo0.getHeight();
		// Centring on the 240 by 320 screen: a logo 100 pixels wide gives left = 70.
		int left = (240 - w) / 2, top = (320 - h) / 2;
		assertEquals("logo centred", pixel(MainCanvas.logo0, 1, 1), pixel(left + 1, top + 1));
		assertEquals("logo centred", pixel(MainCanvas.logo0, w - 2, h - 2), pixel(left + w - 2, top + h - 2));

		frames(36);
		assertEquals(LOADING, MainCanvas.screenState);
		frames(6);
		// After 6 of the 13 loading frames, the pink fill starting at x 60 reaches x 114 but not x
		// 116.
		assertEquals("bar half full", 0xFF699E, pixel(60 + 54, 213));
		assertEquals("bar half full", 0x000000, pixel(60 + 56, 213));

		frames(7);
		assertEquals(SOUND_PROMPT, MainCanvas.screenState);
		assertEquals("bar full", 0xFF699E, pixel(179, 213));

		frames(5);
		assertEquals(SOUND_PROMPT, MainCanvas.screenState);
		// Colours are sampled from the frame itself, so the ink counts do not depend on fixed
		// colours.
		int band = pixel(2, 108), background = pixel(2, 300);
		assertTrue("question in the band", inked(60, 108, 120, 16, band) > 100);
		assertTrue("是 at the left", inked(3, 300, 17, 17, background) > 20);
		assertTrue("否 at the right", inked(220, 300, 17, 17, background) > 20);
		assertEquals(-1, GameMIDlet.lastSoundIndex);
	}

	@Test
	public void f1PlaysTheMenuMusicAtStepTwo() {
		reachSoundPrompt();
		press(SOFT_LEFT);
		assertEquals(INTRO, MainCanvas.screenState);
		assertTrue(MainCanvas.soundOn);
		assertEquals(2, GameMIDlet.defaultStep);
		assertEquals(5, GameMIDlet.lastSoundIndex);
		assertTrue("menu track playing", GameMIDlet.soundTrack.isPlaying());
		assertEquals(5, GameMIDlet.soundTrack.currentIndex);
		// Step 2 gives volume 50, at 25 per step.
		assertEquals(50, GameMIDlet.soundTrack.volume);
	}

	@Test
	public void f2LeavesTheGameSilent() {
		reachSoundPrompt();
		press(SOFT_RIGHT);
		assertEquals(INTRO, MainCanvas.screenState);
		assertFalse(MainCanvas.soundOn);
		assertEquals(0, GameMIDlet.defaultStep);
		assertEquals(-1, GameMIDlet.lastSoundIndex);
		assertFalse(GameMIDlet.soundTrack.isPlaying());
	}
}
