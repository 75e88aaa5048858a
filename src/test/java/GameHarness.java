import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Timer;

import javax.microedition.lcdui.Display;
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

	protected GameMIDlet midlet;
	protected MainCanvas canvas;
	/** The last frame painted. */
	protected Image screen;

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

	/** One paint of the canvas, as the frame loop would do it. */
	protected void frame() {
		canvas.paint(screen.getGraphics());
	}

	protected void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** A key tap: down for one frame, then up for one frame. */
	protected void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frame();
		canvas.keyReleased(keyCode);
		frame();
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

	/** Whether the MIDlet has told the phone that it ended (notifyDestroyed). */
	protected boolean ended() {
		return Phone.ended;
	}

	public static final int KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';

	/** From the splash to the main menu, with the sound left off (F2 at the prompt). */
	protected void toMainMenu() {
		frames(60);
		press(SOFT_RIGHT);
		frames(40);
		press(KEY_5);
	}

	/**
	 * From the main menu: 新游戏 in the first slot, the hero form filled and confirmed; returns
	 * once the game screen shows the prologue.
	 */
	protected GameScreen newGame(String name, String month, String day) {
		press(KEY_5);
		press(KEY_5);
		press(KEY_5);
		midlet.male_name.setString(name);
		midlet.male_month.setString(month);
		midlet.male_day.setString(day);
		midlet.commandAction(midlet.okCommand, midlet.inputInfo);
		frames(14);
		return canvas.gameWorld;
	}

	/** Presses 5 until the action bar (state 46) waits with no message or question open. */
	protected void toActionBar() {
		for (int i = 0; i < 200 && !(GameScreen.state == 46 && !GameScreen.showingOptions && !GameScreen.showingMenu); i++)
			press(KEY_5);
		frames(2);
	}

	// The nested classes below are loaded once, by the JVM's class loader (see FreshLoader), so
	// they must not use the game's classes or GameHarness's members, and what GameHarness uses of
	// them must be public (they are in another run-time package than the fresh classes).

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

		private static Object field(Class<?> type, Object object, String name) throws Exception {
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
