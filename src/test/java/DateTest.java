import static org.junit.Assert.*;

import org.junit.Test;

/** Dates (约会), and the rules of booking one. */
public class DateTest extends GameHarness {

	private static final int DATE_TAB = 7, TALK_TAB = 0, DATES = 118, MAP = 18, COURSE_SHOP = 11, RPS = 84;

	/**
	 * Asks the heroine in row `row` of the date list out on the day in row `day`, at the place that
	 * the keys `walk` reach on the map from home; returns the dialog of her answer, or the message
	 * that refused before the calendar opened. Ends at the action bar.
	 */
	private int askOut(int row, int day, int... walk) {
		choose(DATE_TAB);
		for (int i = 0; i < row; i++)
			press(KEY_8);
		press(KEY_5);
		int answer = message();
		if (answer == -1) {
			for (int i = 0; i < day; i++)
				press(KEY_8);
			key(KEY_5);
			press(walk);
			key(KEY_5);
			answer = game.dialogId;
		}
		toActionBar();
		return answer;
	}

	/** One round of rock-paper-scissors: a hand (1/2/3), then a reaction (1/2/3), then 5. */
	private void round(int hand, int reaction) {
		press(hand);
		frames(15);
		press(reaction);
		frames(10);
		press(KEY_5);
	}

	/** 婷婷 says yes to the bookstore on Saturday; there the date plays, two rounds of three won raise her affection. */
	@Test
	public void aDateIsBookedAndPlayedOnItsDay() {
		start(0);
		toActionBar(426, 536, 535, 538);
		choose(DATE_TAB);
		assertEquals("only 婷婷 is in the living room at 7:00", 1, game.listMax);
		assertEquals(1, game.menuIndex[0]);
		press(KEY_5);
		assertEquals(DATES, GameScreen.state);
		assertArrayEquals("her free days within the week", new byte[][] {{9, 6}, {9, 7}}, GameScreen.calendarDates);
		key(KEY_5);
		assertEquals(MAP, GameScreen.state);
		press(KEY_6, KEY_6); // home, 商业街, 书店
		key(KEY_5);
		assertEquals("she accepts", 101, game.dialogId);
		assertTrue(game.dialogLines[0], game.dialogLines[0].contains("9月6日在书店见"));
		toActionBar();

		nights(5);
		assertEquals(6, cal.getDay());
		toCityMap();
		press(KEY_6, KEY_6);
		key(KEY_5);
		readUntil(COURSE_SHOP);
		press(SOFT_RIGHT); // out of the bookstore's course shop
		toActionBar();
		assertEquals("at the bookstore", 0, GameScreen.currentItem);

		choose(TALK_TAB);
		assertEquals("婷婷 waits there", 1, game.menuIndex[0]);
		press(KEY_5);
		answer(true);
		assertEquals("the date", 114, game.dialogId);
		for (int i = 0; i < 20 && GameScreen.state != RPS; i++) {
			press(KEY_5);
			frames(20);
		}
		assertEquals(RPS, GameScreen.state);
		// Her hand is always scissors (0): rock then "hit" wins, paper then "hit" loses, a tie then "kiss" wins.
		round(KEY_2, KEY_1);
		round(KEY_3, KEY_1);
		round(KEY_1, KEY_2);
		frames(12);
		assertEquals("亲密度将有额外提升！", 50, message());
		assertEquals(31, cal.getAffinities()[1]);

		toActionBar();
		assertEquals("home after the date", 111, game.dialogId);
		assertEquals(6, GameScreen.currentItem);
		assertEquals("+3 more on the way home", 34, cal.getAffinities()[1]);
	}

	/** Booking rules: place refused (117+p), declined (103+p), the day taken (106+p), asked today (msg 52), already booked (msg 60). */
	@Test
	public void aBookingIsRefusedForEachReason() {
		start(0);
		toActionBar(426);
		cal.addHours(11); // Monday 18:00: 海蓝 (row 0) and 洛凝 (row 1) are in the living room
		// 洛凝's free days: 9/3 9/5 9/7 9/8; 海蓝's: 9/6 9/7. The bookstore is 6 6 from home, 商业街 6, KTV 2 2.
		assertEquals("洛凝 accepts 9/7 at the bookstore", 102, askOut(1, 2, KEY_6, KEY_6));
		assertEquals("9/7 is taken elsewhere", 106, askOut(0, 1, KEY_6));
		assertEquals("KTV needs affection 40", 117, askOut(0, 0, KEY_2, KEY_2));
		dice.roll = 99;
		assertEquals("the same place on 9/7 is free, but she declines", 103, askOut(0, 1, KEY_6, KEY_6));
		assertEquals("asked today", 52, askOut(0, 0));
		assertEquals("洛凝 is booked", 60, askOut(1, 0));
		assertEquals(0, cal.appointments[1][0] + cal.appointments[2][0]);
		assertArrayEquals(new byte[] {9, 7, 0, 2}, cal.appointments[0]);
	}
}
