import static org.junit.Assert.*;

import org.junit.Test;

/** Dialogs: typewriter text, 5, {...} colour, portraits, choice lists, filled-in text. */
public class DialogTest extends GameHarness {

	/** Pixels of the first text row that are not the text box's fill. */
	private int ink() {
		return inked(20, 248, 200, 20, 0xFFB739);
	}

	/** The leftmost and rightmost x of the highlight colour (0x2140FF) in the text box, {-1, -1} if none. */
	private int[] blue() {
		int[] span = {-1, -1};
		for (int y = 246; y < 312; y++)
			for (int x = 0; x < 240; x++) {
				int p = pixel(x, y);
				if (p >> 16 < 0x30 && (p & 0xFF) > 0xE0) {
					span[0] = span[0] < 0 ? x : Math.min(span[0], x);
					span[1] = Math.max(span[1], x);
				}
			}
		return span;
	}

	/** The prologue types its lines, fills in the hero, colours names, shows portraits and asks. */
	@Test
	public void prologuePlaysAsADialog() throws Exception {
		start(99);
		assertEquals("九月，小明搬进了城郊一栋合租的小楼。", line());
		assertFalse("still typing", game.textFinished);
		int before = ink();
		frames(2);
		assertTrue("one character a frame", ink() > before);
		assertNull("no portrait", game.animation);
		key(KEY_5);
		assertTrue("5 shows the page at once", game.textFinished);
		assertEquals(0, game.lineIndex);
		int full = ink();
		key(KEY_5);
		assertEquals("5 moves on", "他的生日是3月15日，刚刚开始一个人生活。", line());
		assertTrue("box cleared for the new line", ink() < full);

		while (game.lineIndex < 3)
			key(KEY_5);
		assertEquals("我是{海蓝}，住在二楼。以后请多关照。", line());
		assertNotNull("海蓝's portrait", game.animation);
		assertEquals(0, game.animation.slot);
		assertEquals("no colour while only 我是 is typed", -1, blue()[0]);
		key(KEY_5);
		int[] span = blue();
		assertTrue("海蓝 in colour in cells 3 and 4 (braces take no cell)", span[0] >= 21 + 2 * 18 - 2 && span[1] <= 21 + 4 * 18 + 2);
		key(KEY_5);
		assertEquals("婷婷's portrait", 1, game.animation.slot);

		readUntil(4);
		assertEquals("对恋爱有信心吗？", game.message);
		assertEquals("当然有！", line());
		assertEquals(0, game.cursor);
		key(KEY_8);
		assertEquals(1, game.cursor);
		key(KEY_8);
		assertEquals("wraps", 0, game.cursor);
		key(KEY_2);
		assertEquals("wraps", 1, game.cursor);
		key(KEY_5);
		assertEquals("还是没什么把握…… sets difficulty 5", 5, Phone.field(CalendarHelper.class, cal, "difficulty"));
		assertEquals("不管怎样，新的生活开始了！", line());
	}

	/** A date ($) and a place (/) are filled in when the dialog is read. */
	@Test
	public void dateAndPlaceAreFilledIn() {
		start(99);
		GameScreen.calendarDates = new byte[][] {{9, 3}, {9, 4}};
		GameScreen.dateCursor = 1;
		GameScreen.targetId = 5;
		game.loadDialog(100);
		assertEquals("好啊，那就9月4日在海边见吧，别迟到哦。", line());
	}

}
