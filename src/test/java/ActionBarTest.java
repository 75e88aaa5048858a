import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The action bar: 4/6 cycle the eleven actions, locked ones say so, night, the status bar. */
public class ActionBarTest extends GameHarness {

	private static final int LOCKED = 0x9A9A9A, TALK = 0x5A8CA0;

	/**
	 * The placeholder art draws digits, glyphs and place icons clear; this paints part i of the
	 * sheet's atlas in colour 0x100000 + i, so that partAt tells which part the screen shows.
	 */
	private static void colourParts(SpriteSheet sheet) throws Exception {
		short[][] r = new short[4][];
		String[] names = {"offsetsX", "offsetsY", "widths", "heights"};
		for (int i = 0; i < 4; i++)
			r[i] = (short[]) Phone.field(SpriteSheet.class, sheet, names[i]);
		Image atlas = Image.createImage(sheet.images[0].getWidth(), sheet.images[0].getHeight());
		Graphics g = atlas.getGraphics();
		for (int i = 0; i < r[0].length; i++) {
			g.setColor(0x100000 + i);
			g.fillRect(r[0][i], r[1][i], r[2][i], r[3][i]);
		}
		sheet.images[0] = atlas;
	}

	private int partAt(int x, int y) {
		return pixel(x, y) - 0x100000;
	}

	/** The digit drawn with its top left corner at x, y; -1 for none. */
	private int digit(int x, int y) {
		int part = partAt(x + 3, y + 5);
		return part >= 8 && part <= 17 ? part - 8 : -1;
	}

	/** Centre icon of the bar is the tab's; 4/6 wrap; locked says msg 63; the status bar shows the model. */
	@Test
	public void barCyclesActionsAndShowsTheStatus() throws Exception {
		start(99);
		colourParts(GameScreen.uiSheet);
		colourParts(GameScreen.iconSheet);
		toActionBar();
		assertEquals(0, game.tabIndex);
		assertEquals("对话 in the middle", TALK, pixel(121, 260));
		key(KEY_6);
		assertEquals(1, game.tabIndex);
		assertEquals("移动 locked", LOCKED, pixel(121, 260));
		assertEquals("对话 to its left", TALK, pixel(100, 260));
		key(KEY_4, KEY_4);
		assertEquals("wraps to 休息", 10, game.tabIndex);
		assertEquals("对话 to its right", TALK, pixel(142, 260));
		key(KEY_5);
		assertEquals("locked", 63, message());
		key(KEY_5);
		assertEquals(46, GameScreen.state);
		for (int i = 0; i < 11; i++)
			key(KEY_6);
		assertEquals("eleven steps round", 10, game.tabIndex);

		assertEquals("month 9", 9, digit(85, 4));
		assertEquals("no tens digit", 4, partAt(81, 9));
		assertEquals("day 1", 1, digit(112, 4));
		assertEquals("Monday", 20, partAt(177, 9));
		assertEquals("hour 0", 0, digit(115, 24));
		assertEquals("hour 7", 7, digit(122, 24));
		assertEquals("home", 6, partAt(164, 30));
		assertEquals("stamina full", 0xFF0000, pixel(39 + 68, 28));

		cal.spendStamina(-1);
		cal.addHours(15);
		cal.spendStamina(40);
		GameScreen.currentItem = 5;
		frames(2);
		assertEquals("day 2", 2, digit(112, 4));
		assertEquals("Tuesday", 21, partAt(177, 9));
		assertEquals("hour 2", 2, digit(115, 24));
		assertEquals("hour 3", 3, digit(122, 24));
		assertEquals("beach", 5, partAt(164, 30));
		assertEquals("stamina 60: 41 px", 0xFF0000, pixel(39 + 40, 28));
		assertFalse("stamina 60: 41 px", pixel(39 + 41, 28) == 0xFF0000);
	}

	/** At night every action but 属性 and 休息 is refused (first in the house with dialog 423, then msg 4). */
	@Test
	public void nightRefusesAllButStatusAndRest() {
		start(99);
		toActionBar(536, 420, 421, 422, 537, 424, 426, 427, 429);
		cal.addHours(16);
		choose(0);
		assertEquals("first refusal at home", 423, game.dialogId);
		toActionBar();
		for (int t = 0; t < 9; t++) {
			choose(t);
			assertEquals("tab " + t, 4, message());
			key(KEY_5);
		}
		choose(9);
		assertEquals("属性 opens its list", 25, GameScreen.state);
		key(SOFT_RIGHT);
		choose(10);
		assertTrue("休息 asks", GameScreen.showingConfirm);
		assertEquals(5, game.pendingAction);
	}
}
