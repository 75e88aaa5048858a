import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameHarness with what the menu, save, sound and pause tests share: frames that wait for the
 * scene loader's thread, the MainCanvas screens by name, a few ways through the menus, and
 * checks of what is on the screen.
 */
public abstract class UiHarness extends GameHarness {

	protected static final int IN_GAME = 4, MAIN_MENU = 2, SLOTS = 5, SLOT_CONFIRM = 6, SOUND = 7, HELP = 9,
			ABOUT = 10, START_GAME = 13, INTRO = 14, BACK_TO_MENU = 25;
	/** The colour of the game's panels (GameScreen.drawBox), and of the text on the save slots. */
	protected static final int PANEL = 0xFFB739, SLOT_TEXT = 0x784400;
	protected static final int LEFT_TOP = Graphics.LEFT | Graphics.TOP, CENTRE_TOP = Graphics.HCENTER | Graphics.TOP;

	/**
	 * One frame. A scene change waits in GameScreen state 21 for the background's loading thread;
	 * the frame waits for that thread first, so the tests do not depend on its speed.
	 */
	@Override
	protected void frame() {
		GameScreen world = canvas.gameWorld;
		for (int i = 0; i < 2000 && world != null && world.background != null && world.background.isLoading(); i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		super.frame();
	}

	/** From the splash to the main menu with the sound on (F1 at the prompt). */
	protected void toMainMenuWithSound() {
		frames(60);
		press(SOFT_LEFT);
		frames(40);
		press(KEY_5);
	}

	/** From the main menu (新游戏 selected): a new game in the slot, the form filled and confirmed. */
	protected GameScreen newGameIn(int slot, String name, String month, String day) {
		press(KEY_5);
		for (int i = 0; i < slot; i++)
			press(KEY_8);
		press(KEY_5);
		press(KEY_5);
		fillForm(name, month, day);
		frames(14);
		return canvas.gameWorld;
	}

	/** The hero form: fills it and presses 确定. */
	protected void fillForm(String name, String month, String day) {
		midlet.male_name.setString(name);
		midlet.male_month.setString(month);
		midlet.male_day.setString(day);
		midlet.commandAction(midlet.okCommand, midlet.inputInfo);
	}

	/** In the game: F1, 返回主菜单 (2 wraps to it), 5, and the unloading up to the main menu. */
	protected void quitToMainMenu() {
		press(SOFT_LEFT);
		press(KEY_2);
		press(KEY_5);
		frames(20);
	}

	/** From the main menu (新游戏 selected): 载入进度, the slot, 是; returns the loaded game. */
	protected GameScreen loadGameFrom(int slot) {
		press(KEY_8);
		press(KEY_5);
		for (int i = 0; i < slot; i++)
			press(KEY_8);
		press(KEY_5);
		press(KEY_5);
		frames(14);
		return canvas.gameWorld;
	}

	/** Whether a track is playing, and which. */
	protected static int track() {
		return GameMIDlet.soundTrack.isPlaying() ? GameMIDlet.soundTrack.currentIndex : -1;
	}

	/**
	 * Whether the last frame shows the text at x, y (anchor as in drawString) in the game's small
	 * font and the colour, on a panel: compares its box with the same text drawn on a panel.
	 */
	protected boolean shows(String text, int x, int y, int anchor, int color) {
		Font font = MainCanvas.smallFont;
		Image expected = Image.createImage(240, 320);
		Graphics g = expected.getGraphics();
		g.setColor(PANEL);
		g.fillRect(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		int w = font.stringWidth(text), left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : x;
		for (int py = y; py < y + font.getHeight(); py++)
			for (int px = left; px < left + w; px++)
				if (pixel(expected, px, py) != pixel(px, py))
					return false;
		return true;
	}

	/** The pixels of a box of the last frame. */
	protected int[] grab(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}
}
