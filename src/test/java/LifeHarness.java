import java.util.LinkedList;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Play helpers for the jobs of daily life (dates, work, status, rest, fortune, endings): a new
 * game at the action bar with a loaded die, moving along the action bar and answering questions.
 */
public abstract class LifeHarness extends GameHarness {

	/** The game's random source: the queued rolls, then the fixed roll; nextRandom(n) gives roll % n. */
	public static final class Dice extends Random {
		public int roll;
		private final LinkedList<Integer> queue = new LinkedList<Integer>();

		public void then(int... rolls) {
			for (int r : rolls)
				queue.add(r);
		}

		public int nextInt() {
			return queue.isEmpty() ? roll : queue.removeFirst();
		}
	}

	/** The story dialogs that unlock every action and place, before the weekly fee (540). */
	protected static final int[] STORY_BEFORE_FEE = {425, 536, 420, 423, 427, 538, 533, 421, 422, 537, 424, 535, 429, 426, 440};
	/** All the story dialogs: every action and place unlocked, the weekly fee agreed (540). */
	protected static final int[] STORY = {425, 536, 420, 423, 427, 538, 533, 540, 421, 422, 537, 424, 535, 429, 426, 440};

	protected Dice dice;
	protected GameScreen game;
	protected CalendarHelper cal;

	/**
	 * A new game (9/1, Monday, 7:00, at home) at the action bar, with the given story dialogs
	 * already seen (so their actions are unlocked); the die rolls 0.
	 */
	protected void startAtActionBar(int... seen) {
		startInSlot(0, seen);
	}

	/** The same, with the new game made in save slot `slot` (0 to 2). */
	protected void startInSlot(int slot, int... seen) {
		dice = new Dice();
		GameMIDlet.random = dice;
		toMainMenu();
		press(KEY_5);
		for (int i = 0; i < slot; i++)
			press(KEY_8);
		press(KEY_5);
		press(KEY_5);
		midlet.male_name.setString("阿明");
		midlet.male_month.setString("5");
		midlet.male_day.setString("5");
		midlet.commandAction(midlet.okCommand, midlet.inputInfo);
		frames(14);
		game = canvas.gameWorld;
		cal = game.calendar;
		for (int id : seen)
			cal.enterDialog(id);
		toActionBar();
	}

	/**
	 * One frame, after any background picture that the game loads on its own thread is in (at
	 * most 2 s), so that fades take the same frames on every machine.
	 */
	@Override
	protected void frame() {
		GameScreen world = canvas.gameWorld;
		Background background = world == null ? null : world.background;
		for (int i = 0; i < 2000 && background != null && background.isLoading(); i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		super.frame();
	}

	/** Frames until a change of background (fade out, load, fade in) is over. */
	protected void settle() {
		for (int i = 0; i < 100 && GameScreen.state >= 13 && GameScreen.state <= 22 && GameScreen.state != 18; i++)
			frame();
	}

	/**
	 * Rest (休息) until the next morning's first question or the action bar: 是 to 现在休息吗？,
	 * the tired message, the fee message if it comes, and the answer to 是否记录？.
	 */
	protected void sleep(boolean save) {
		chooseTab(10);
		answer(true);
		press(KEY_5);
		for (int i = 0; i < 30 && question() != 11; i++) {
			frame();
			if (message() == 61)
				press(KEY_5);
		}
		answer(save);
		for (int i = 0; i < 30 && GameScreen.state == 8; i++)
			frame();
		settle();
	}

	/**
	 * Whether the last frame shows the text as a page draws it (small font, page colours, top
	 * anchor, left or right at x), pixel for pixel over the text's box.
	 */
	protected boolean shows(String text, int x, int y, int anchor) {
		return shows(text, x, y, anchor, 0);
	}

	/** The same, over the text's box without its first `skip` columns. */
	protected boolean shows(String text, int x, int y, int anchor, int skip) {
		Font font = MainCanvas.smallFont;
		Image page = Image.createImage(240, 320);
		Graphics g = page.getGraphics();
		g.setColor(0xFFB739);
		g.fillRect(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0x784400);
		g.drawString(text, x, y, anchor | Graphics.TOP);
		int width = font.stringWidth(text);
		int left = (anchor & Graphics.RIGHT) != 0 ? x - width : (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : x;
		for (int j = y; j < y + font.getHeight(); j++)
			for (int i = left + skip; i < left + width; i++)
				if (pixel(page, i, j) != pixel(i, j))
					return false;
		return true;
	}

	/** Presses 5 through dialogs and changes of background until the game screen reaches state s. */
	protected void readUntil(int s) {
		for (int i = 0; i < 40 && GameScreen.state != s; i++) {
			press(KEY_5);
			settle();
		}
	}

	/** Moves along the action bar to tab t (0 对话 .. 10 休息) and chooses it. */
	protected void chooseTab(int t) {
		for (int i = 0; i < 11 && game.tabIndex != t; i++)
			press(KEY_6);
		press(KEY_5);
	}

	/** 移动, then 城市地图 (the fourth row at home): the city map once it is shown, at home. */
	protected void toCityMap() {
		chooseTab(1);
		frames(5);
		for (int i = 0; i < 3; i++)
			press(KEY_8);
		press(KEY_5);
		settle();
	}

	/** Frames until the game screen reaches state s (at most n frames). */
	protected void framesUntil(int s, int n) {
		for (int i = 0; i < n && GameScreen.state != s; i++)
			frame();
	}

	/** Answers the open yes/no question: 5 on the first row, or 8 then 5 on the second. */
	protected void answer(boolean yes) {
		if (!yes)
			press(KEY_8);
		press(KEY_5);
	}

	/** The message shown now, -1 for none. */
	protected int message() {
		return GameScreen.showingOptions ? GameScreen.choiceQueue[0] : -1;
	}

	/** The question open now (a row of GameStrings.optionLabels), -1 for none. */
	protected int question() {
		return GameScreen.showingMenu ? game.pendingAction : -1;
	}
}
