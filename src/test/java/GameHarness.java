import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.internal.runners.statements.Fail;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertNotNull;

/**
 * Base class of the game's tests: each test runs the real GameMIDlet and MainCanvas on
 * MicroEmulator's headless 240x320 "large" device, with a memory record store, and no window.
 *
 * Fresh game per test: the Fresh runner (inherited through @RunWith) loads the test class, and
 * with it all of the game's classes, in a new MicroEmulator MIDlet class loader for each test
 * method, so every static field of the game starts as in a fresh JVM, and the game's classes are
 * instrumented as org.microemu.app.Main does it for the run command. MicroEmulator is booted once
 * per JVM; each test gets a new, empty record store.
 *
 * Only the test paints: GameMIDlet.running is false before the MIDlet is built (its frame loop
 * ends at once), startApp is not called, and the emulator's display component ignores repaint
 * requests, so setCurrent/repaint from the game paint nothing. frame() is one paint of the
 * canvas onto an off-screen 240x320 image, with a new Graphics each time as on the phone.
 *
 * A test class extends GameHarness; @BeforeClass/@AfterClass would run on another copy of the
 * class than the tests, so keep state in the test. The game's code must not use lambdas or method
 * references: MicroEmulator's ASM 3.1 instrumentation cannot read them (here and in ./run).
 */
@RunWith(GameHarness.Fresh.class)
public abstract class GameHarness {

	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';
	/** MainCanvas.screenState: the main menu, the game, the save slots and their prompt, the sound settings, the title. */
	protected static final int MAIN_MENU = 2, IN_GAME = 4, SLOTS = 5, SLOT_CONFIRM = 6, SOUND = 7, INTRO = 14;
	/** Anchors for shows, and the colour of the text on panels and pages. */
	protected static final int LEFT = Graphics.LEFT, CENTRE = Graphics.HCENTER, RIGHT = Graphics.RIGHT, TEXT = 0x784400;
	/** All the story dialogs: every action and place unlocked, the weekly fee agreed (540). */
	protected static final int[] STORY = {425, 536, 420, 423, 427, 538, 533, 540, 421, 422, 537, 424, 535, 429, 426, 440};

	protected GameMIDlet midlet;
	protected MainCanvas canvas;
	/** The last frame painted. */
	protected Image screen;
	/** The game started by newGame, and its calendar (the hero's days, money, skills, ...). */
	protected GameScreen game;
	protected CalendarHelper cal;
	/** The random source that start gives the game. */
	protected final Dice dice = new Dice();

	@Before
	public final void startGame() throws Exception {
		Phone.boot(GameHarness.class.getClassLoader());
		GameMIDlet.running = false;
		midlet = new GameMIDlet();
		canvas = midlet.gameCanvas;
		assertNotNull("GameMIDlet did not start", midlet.display);
		screen = Image.createImage(240, 320);
	}

	@After
	public final void stopGame() throws Exception {
		if (midlet != null)
			Phone.release(midlet, midlet.display);
	}

	/**
	 * One paint of the canvas, as the frame loop would do it, after the background that the game
	 * loads on its own thread (while GameScreen waits in state 21) is in, at most 2 s later: so a
	 * change of scene takes the same frames on every machine.
	 */
	protected void frame() {
		GameScreen world = canvas.gameWorld;
		for (int i = 0; i < 2000 && world != null && world.background != null && world.background.isLoading(); i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		canvas.paint(screen.getGraphics());
	}

	protected void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Key taps, one after the other: each down for one frame, then up for one frame. */
	protected void press(int... keyCodes) {
		for (int k : keyCodes) {
			canvas.keyPressed(k);
			frame();
			canvas.keyReleased(k);
			frame();
		}
	}

	/** Key taps, each followed by frames until the game screen has settled. */
	protected void key(int... keyCodes) {
		for (int k : keyCodes) {
			press(k);
			settle();
		}
	}

	/** Frames until no change of scene (fade out, load, fade in), wait, slide or panel is moving. */
	protected void settle() {
		for (int i = 0; i < 300 && moving(); i++)
			frame();
	}

	private boolean moving() {
		int s = GameScreen.state;
		GameScreen world = canvas.gameWorld;
		boolean slide = s == 6 || s == 10 || s == 11 || s == 23 || s == 24 || s == 26 || s == 31 || s == 33 || s == 39;
		return s == 8 || s == 9 || s == 13 || s == 14 || s == 20 || s == 21 || s == 22 || s == 34 || s == 36 || s == 43
				|| slide && world.slideAccel != 0 || s == 25 && world.panelSpeed != 0;
	}

	/** The colour (0xRRGGBB) at x, y of the last frame. */
	protected int pixel(int x, int y) {
		return pixel(screen, x, y);
	}

	protected static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The number of pixels in the box of the last frame that differ from the background colour. */
	protected int inked(int x0, int y0, int w, int h, int background) {
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if (pixel(x, y) != background)
					n++;
		return n;
	}

	/** The pixels of a box of the last frame. */
	protected int[] grab(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	/**
	 * Whether the last frame shows the text at x, y (anchor LEFT, CENTRE or RIGHT, and top) in the
	 * game's small font and the colour, on a panel: compares the text's box with the same text
	 * drawn on the panel colour (0xFFB739).
	 */
	protected boolean shows(String text, int x, int y, int anchor, int color) {
		return shows(text, x, y, anchor, color, 0);
	}

	/** The same, over the text's box but for its first `skip` columns. */
	protected boolean shows(String text, int x, int y, int anchor, int color, int skip) {
		Font font = MainCanvas.smallFont;
		Image expected = Image.createImage(240, 320);
		Graphics g = expected.getGraphics();
		g.setColor(0xFFB739);
		g.fillRect(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor | Graphics.TOP);
		int w = font.stringWidth(text), left = (anchor & RIGHT) != 0 ? x - w : (anchor & CENTRE) != 0 ? x - w / 2 : x;
		for (int py = y; py < y + font.getHeight(); py++)
			for (int px = left + skip; px < left + w; px++)
				if (pixel(expected, px, py) != pixel(px, py))
					return false;
		return true;
	}

	/** The track playing, -1 for none. */
	protected static int track() {
		return GameMIDlet.soundTrack.isPlaying() ? GameMIDlet.soundTrack.currentIndex : -1;
	}

	/** From the splash to the main menu, with the sound on (F1 at the prompt) or off (F2). */
	protected void toMainMenu(boolean sound) {
		frames(60);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		frames(40);
		press(KEY_5);
	}

	/** From the main menu (新游戏 selected): a new game in the slot (0 to 2), the form filled; at the prologue. */
	protected void newGame(int slot, String name, String month, String day) {
		press(KEY_5);
		for (int i = 0; i < slot; i++)
			press(KEY_8);
		press(KEY_5, KEY_5);
		fillForm(name, month, day);
		frames(14);
		game = canvas.gameWorld;
		cal = game.calendar;
	}

	/** The hero form: fills it and presses 确定. */
	protected void fillForm(String name, String month, String day) {
		midlet.male_name.setString(name);
		midlet.male_month.setString(month);
		midlet.male_day.setString(day);
		midlet.commandAction(midlet.okCommand, midlet.inputInfo);
	}

	/** From the splash, sound off: a new game of 小明 (born 3/15) in slot 0, at its prologue, the die at `roll`. */
	protected void start(int roll) {
		toMainMenu(false);
		dice.roll = roll;
		GameMIDlet.random = dice;
		newGame(0, "小明", "3", "15");
	}

	/** Marks the story dialogs seen (their actions unlock), then plays on (5) to the action bar (46) with nothing open. */
	protected void toActionBar(int... seen) {
		for (int id : seen)
			cal.enterDialog(id);
		for (int i = 0; i < 200 && (GameScreen.state != 46 || GameScreen.showingOptions || GameScreen.showingConfirm); i++)
			key(KEY_5);
	}

	/** Moves along the action bar to tab t (0 对话 .. 10 休息) and chooses it. */
	protected void choose(int t) {
		for (int i = 0; i < 11 && game.tabIndex != t; i++)
			key(KEY_6);
		key(KEY_5);
	}

	/** From the action bar at home: 移动, then 城市地图 (2 2 wrap to the fourth of five rows); the map, state 3. */
	protected void toCityMap() {
		choose(1);
		key(KEY_2, KEY_2, KEY_5);
	}

	/** Presses 5 through dialogs and changes of scene until the game screen is in state s. */
	protected void readUntil(int s) {
		for (int i = 0; i < 100 && GameScreen.state != s; i++)
			key(KEY_5);
	}

	/** n nights pass, as CalendarHelper.spendStamina(-1) n times: each starts the next day. */
	protected void nights(int n) {
		for (int i = 0; i < n; i++)
			cal.spendStamina(-1);
	}

	/** The message shown (a GameStrings.messages index), -1 for none. */
	protected int message() {
		return GameScreen.showingOptions ? GameScreen.choiceQueue[0] : -1;
	}

	/** The question open (a row of GameStrings.optionLabels), -1 for none. */
	protected int question() {
		return GameScreen.showingConfirm ? game.pendingAction : -1;
	}

	/** The rows of the list page on show: its entryNames or entryValues. */
	protected String[] page(String[] column) {
		return Arrays.copyOf(column, game.entryCount);
	}

	/** The text of the dialog line on screen. */
	protected String line() {
		return game.dialogLines[game.lineIndex];
	}

	/** Answers the open yes/no question: 5 on the first row, or 8 then 5 on the second. */
	protected void answer(boolean yes) {
		if (!yes)
			press(KEY_8);
		press(KEY_5);
	}

	/** 休息: 是 to 现在休息吗？, 5 to the tired message, and the night up to the morning's 是否记录？ or the weekly fee's message. */
	protected void goToBed() {
		choose(10);
		answer(true);
		key(KEY_5);
	}

	/** A night's sleep up to the next morning: to bed, 5 to the fee's message if it comes, the answer to 是否记录？. */
	protected void sleep(boolean save) {
		goToBed();
		if (message() == 61)
			press(KEY_5);
		answer(save);
		settle();
	}

	/** In the game: F1, 返回主菜单 (2 wraps to it), 5, and the unloading up to the main menu. */
	protected void quitToMainMenu() {
		press(SOFT_LEFT, KEY_2, KEY_5);
		frames(20);
	}

	// The nested classes below are loaded once, by the JVM's class loader (see FreshLoader), so
	// they must not use the game's classes or GameHarness's members, and what GameHarness uses of
	// them must be public (they are in another run-time package than the fresh classes).

	/** The game's random source: the queued rolls, then `roll` again and again (nextRandom(n) = roll % n). */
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

	/** The emulator, booted once per JVM. */
	public static final class Phone {
		static Common emulator;
		public static volatile boolean ended;

		public static void boot(ClassLoader game) throws Exception {
			if (emulator == null) {
				EmulatorContext context = new EmulatorContext() {
					final DisplayComponent screen = new DisplayComponent() {
						public void addDisplayRepaintListener(DisplayRepaintListener l) {
						}

						public void removeDisplayRepaintListener(DisplayRepaintListener l) {
						}

						public MutableImage getDisplayImage() {
							return null;
						}

						public void repaintRequest(int x, int y, int width, int height) {
							// Only the tests paint the canvas.
						}
					};
					final InputMethod input = new J2SEInputMethod();
					final DeviceDisplay display = new J2SEDeviceDisplay(this);
					final FontManager fonts = new J2SEFontManager();

					public DisplayComponent getDisplayComponent() {
						return screen;
					}

					public InputMethod getDeviceInputMethod() {
						return input;
					}

					public DeviceDisplay getDeviceDisplay() {
						return display;
					}

					public FontManager getDeviceFontManager() {
						return fonts;
					}

					public InputStream getResourceAsStream(String name) {
						return Phone.class.getResourceAsStream(name);
					}

					public boolean platformRequest(String url) {
						return false;
					}
				};
				// The key-release timer of the window's keyboard (not used here) is not a daemon.
				((Timer) field(J2SEInputMethod.class, context.getDeviceInputMethod(), "keyReleasedDelayTimer")).cancel();
				emulator = new Common(context) {
					// Instead of starting MicroEmulator's launcher.
					public void notifyDestroyed(MIDletContext midletContext) {
						ended = true;
					}
				};
				emulator.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
						"org/microemu/device/large/device.xml", J2SEDevice.class));
			}
			emulator.setRecordStoreManager(new MemoryRecordStoreManager());
			MIDletResourceLoader.classLoader = game;
			ended = false;
		}

		/** Stops the display's timer and event threads, closes the players, drops the context. */
		public static void release(MIDlet midlet, Display display) throws Exception {
			if (display != null) {
				((Timer) field(Display.class, display, "timer")).cancel();
				((EventDispatcher) field(Display.class, display, "eventDispatcher")).cancel();
			}
			MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
			MIDletBridge.setThreadMIDletContext(null);
			MIDletResourceLoader.classLoader = null;
		}

		/** The value of a private field. */
		public static Object field(Class<?> type, Object object, String name) throws Exception {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		}
	}

	/** Runs each test method on its own copy of the test class and of the game's classes. */
	public static final class Fresh extends BlockJUnit4ClassRunner {
		public Fresh(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Statement methodBlock(FrameworkMethod method) {
			try {
				Class<?> fresh = Class.forName(getTestClass().getName(), false, new FreshLoader());
				return new Fresh(fresh).freshMethodBlock(new FrameworkMethod(fresh.getMethod(method.getName())));
			} catch (Throwable e) {
				return new Fail(e);
			}
		}

		private Statement freshMethodBlock(FrameworkMethod method) {
			return super.methodBlock(method);
		}
	}

	/**
	 * MicroEmulator's MIDlet class loader over target/classes and target/test-classes. The game's
	 * classes are instrumented as the emulator does it: "".getClass().getResourceAsStream reads the
	 * packed data through MIDletResourceLoader (on Java 9+ a plain String.class lookup searches
	 * only java.base and finds nothing), System.getProperty sees the phone's properties, threads
	 * become MIDletThreads, printStackTrace and System.out go to MicroEmulator's log. Test classes
	 * are loaded unchanged (the emulator's ASM 3.1 could not read lambdas). GameHarness's nested
	 * classes and everything outside these two folders come from the JVM's class loader.
	 */
	static final class FreshLoader extends MIDletClassLoader {
		static {
			// MicroEmulator's log, as the tests see it: the game's output and stack traces,
			// warnings and errors, without debug lines and the note on every instrumented class.
			Logger.removeAllAppenders();
			Logger.setLocationEnabled(false);
			Logger.addAppender(new LoggerAppender() {
				public void append(LoggingEvent event) {
					String message = event.getMessage();
					if (event.getLevel() == LoggingEvent.DEBUG
							|| message != null && message.startsWith("Loading MIDlet class"))
						return;
					System.out.println(message);
					if (event.getThrowable() != null)
						event.getThrowable().printStackTrace(System.out);
				}
			});
		}

		private final File tests;

		FreshLoader() throws Exception {
			super(GameHarness.class.getClassLoader());
			URL testClasses = GameHarness.class.getProtectionDomain().getCodeSource().getLocation();
			tests = new File(testClasses.toURI());
			addURL(GameMIDlet.class.getProtectionDomain().getCodeSource().getLocation());
			addURL(testClasses);
		}

		@Override
		public boolean classLoadByParent(String name) {
			return name.startsWith("GameHarness$") || findResource(name.replace('.', '/') + ".class") == null
					|| super.classLoadByParent(name);
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			File test = new File(tests, name.replace('.', '/') + ".class");
			if (classLoadByParent(name) || !test.isFile())
				return super.findClass(name);
			try {
				byte[] bytes = Files.readAllBytes(test.toPath());
				return defineClass(name, bytes, 0, bytes.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
	}
}
