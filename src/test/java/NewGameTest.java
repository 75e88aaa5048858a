/*
 * Walks the main menu through starting a new game on the emulated phone, checking the three save
 * slots, the 是否创建新记录？ prompt, the hero form's 返回 and its checks on name, month and day. The first
 * test ends at the opening dialog in slot 1; the second only submits forms until one is taken.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** New game: the slots, the prompt, the hero form with its alerts and 返回, the opening. */
public class NewGameTest extends GameHarness {

	/**
	 * The screenState while the hero form is open; a rejected form must leave the canvas here.
	 */
	private static final int START_GAME = 13;

	/** Three empty slots (2/8 with wrap, F2 back), 是否创建新记录？ (否 back), the form (返回 back), the opening. */
	@Test
	public void newGameInAnEmptySlotPlaysTheOpening() {
		toMainMenu(false);
		press(KEY_5);
		assertEquals(SLOTS, MainCanvas.screenState);
		for (int i = 0; i < 3; i++)
			assertTrue("slot " + i + " empty", shows("无存档", 20, 44 + 54 * i, LEFT, TEXT));
		press(KEY_2);
		assertEquals("2 wraps to the last slot", 2, canvas.selectedSlot);
		press(KEY_8);
		assertEquals(0, canvas.selectedSlot);
		press(SOFT_RIGHT);
		assertEquals(MAIN_MENU, MainCanvas.screenState);

		// 5 opens the slots, 8 moves to slot 1, 5 asks whether to create the record there.
		press(KEY_5, KEY_8, KEY_5);
		assertEquals(SLOT_CONFIRM, MainCanvas.screenState);
		assertTrue(shows("是否创建新记录？", 120, 65, CENTRE, TEXT));
		press(KEY_8, KEY_5);
		assertEquals("否 goes back to the slots", SLOTS, MainCanvas.screenState);
		press(KEY_5, KEY_5);
		assertNotNull("是 opens the hero form", midlet.inputInfo);
		// The form is a MIDlet screen, not the canvas, so its command is sent straight to
		// commandAction.
		midlet.commandAction(midlet.backCommand, midlet.inputInfo);
		frame();
		assertNull(midlet.inputInfo);
		assertEquals("返回 goes back to the main menu", MAIN_MENU, MainCanvas.screenState);

		newGame(1, "阿明", "5", "17");
		assertEquals(IN_GAME, MainCanvas.screenState);
		assertEquals("the opening", 430, game.dialogId);
		assertEquals(1, MainCanvas.chosenSlot);
		assertEquals("阿明", CalendarHelper.getHeroField(0));
		assertEquals("5", CalendarHelper.getHeroField(1));
		assertEquals("17", CalendarHelper.getHeroField(2));
		// Whatever the birth date, the game's calendar starts on 9/1.
		assertEquals(9, cal.getMonth());
		assertEquals(1, cal.getDay());
	}

	/** The hero form: a bad name, month (0, 13, empty) or day (2/29, 4/0) alerts and stays; 4/30 is taken. */
	@Test
	public void heroFormRejectsBadNamesAndDates() {
		toMainMenu(false);
		press(KEY_5, KEY_5, KEY_5);
		String[][] bad = {
			{"", "2", "20", "输入姓名错误"},
			{"阿明", "0", "1", "输入生月错误"},
			{"阿明", "13", "1", "输入生月错误"},
			{"阿明", "", "1", "输入生月错误"},
			{"阿明", "2", "29", "输入生日错误"},
			{"阿明", "4", "0", "输入生日错误"},
		};
		for (String[] form : bad) {
			String what = form[0] + "/" + form[1] + "/" + form[2];
			// Cleared first, so each case must raise its own alert rather than pass on the
			// previous one.
			midlet.alert = null;
			fillForm(form[0], form[1], form[2]);
			assertNotNull(what + ": no alert", midlet.alert);
			assertEquals(what, form[3], midlet.alert.getTitle());
			assertNotNull(what + ": the form stays", midlet.inputInfo);
			assertEquals(START_GAME, MainCanvas.screenState);
			assertEquals(what + ": not taken", "", CalendarHelper.getHeroField(0));
		}
		// April has 30 days, so unlike 2/29 this date passes.
		fillForm("阿明", "4", "30");
		assertNull("4/30 is taken", midlet.inputInfo);
		assertEquals("30", CalendarHelper.getHeroField(2));
	}
}
