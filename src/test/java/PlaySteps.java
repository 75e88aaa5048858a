import java.util.Random;

/** Steps shared by the play tests: a new game, keys that wait for the screen to settle, the message shown. */
public abstract class PlaySteps extends GameHarness {

	protected GameScreen game;
	protected CalendarHelper cal;

	/** A new game (小明, born 3/15) at its prologue, with every random roll fixed at 99. */
	protected void start() {
		toMainMenu();
		dice(99);
		game = newGame("小明", "3", "15");
		cal = game.calendar;
	}

	/** From now on every random roll returns this value (nextRandom(n) = roll % n). */
	protected static void dice(final int roll) {
		GameMIDlet.random = new Random() {
			public int nextInt() {
				return roll;
			}
		};
	}

	/** Unlocks by marking the dialogs seen, then plays on (5) to the action bar. */
	protected void toBar(int... seen) {
		for (int id : seen)
			cal.enterDialog(id);
		toBar();
	}

	/** Presses 5 until the action bar waits with nothing open over it. */
	protected void toBar() {
		for (int i = 0; i < 100 && !(GameScreen.state == 46 && !GameScreen.showingOptions && !GameScreen.showingMenu); i++)
			key(KEY_5);
	}

	/** A key, then frames until no fade, slide or panel is moving. */
	protected void key(int k) {
		press(k);
		long end = System.currentTimeMillis() + 20000;
		while (moving() && System.currentTimeMillis() < end) {
			if (GameScreen.state == 21)
				sleep(); // the background loads on its own thread
			frame();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean moving() {
		int s = GameScreen.state;
		boolean slide = s == 6 || s == 10 || s == 11 || s == 23 || s == 24 || s == 26 || s == 31 || s == 33 || s == 39;
		return s == 13 || s == 14 || s == 21 || s == 22 || s == 8 || s == 9 || s == 34 || s == 36 || s == 43
				|| slide && game.slideAccel != 0 || s == 25 && game.panelSpeed != 0;
	}

	/** Moves the action bar to tab t and chooses it. */
	protected void choose(int t) {
		for (int i = 0; i < 11 && game.tabIndex != t; i++)
			key(KEY_6);
		key(KEY_5);
	}

	/** The message on screen (GameStrings.messages index), -1 for none. */
	protected int msg() {
		return GameScreen.showingOptions ? GameScreen.choiceQueue[0] : -1;
	}

	/** The text of the dialog line on screen. */
	protected String line() {
		return game.dialogLines[game.lineIndex];
	}
}
