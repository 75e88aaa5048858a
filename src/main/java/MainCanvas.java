/*
 * Runs the whole game as a per-frame state machine on a full-screen canvas. Each paint() turns the
 * key bitmasks collected by keyPressed/keyReleased into "just pressed" bits, then dispatches on
 * the static screenState. Each state draws its screen and handles its keys: splash, multi-frame
 * loading sequences, title and main menu, save slots, sound settings, help/about text, ending and
 * the in-game GameScreen. setScreen changes state and zeroes frameCount and timer, which the
 * sequences use as step counters. Three save slots live as records 1 to 3 of one record store;
 * images, fonts, the Graphics objects and the polygon buffers are shared statics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Unqualified KEY_ names in this class are its own bitmask constants declared at the end; they
 * hide the inherited Canvas key codes, which are always written as Canvas.KEY_... here.
 */
public class MainCanvas extends FullCanvas 
{
	//每个键对应一个位掩码
	private static int keyState=0,//当前按下的键
	pressedKeys=0,//刚刚按下的键
	lastKeyState=0;//上一次按下的键
	//延缓释放按键
	private static int pendingReleases=0;

	//键值封装，把按键码转换成位掩码
	private static final int keyToMask(int keyCode) {
		// Folds the Nokia arrow and select codes onto the digit masks (down on 8, up on 2, left on
		// 4, right on 6, select on 5), so either key moves the same way. Each key gets one
		// distinct bit; any unlisted code returns 0 and leaves the state unchanged.
		switch(keyCode) {
		case -2:
		case Canvas.KEY_NUM8:
			return KEY_NUM8;
		case -1:
		case Canvas.KEY_NUM2:
			return KEY_NUM2;
		case -3:
		case Canvas.KEY_NUM4:
			return KEY_NUM4;
		case -4:
		case Canvas.KEY_NUM6:
			return KEY_NUM6;
		case -5:
		case Canvas.KEY_NUM5:
			return KEY_NUM5;
		case -6:
			return KEY_SOFT_LEFT;
		case -7:
			return KEY_SOFT_RIGHT;
		case Canvas.KEY_NUM0:
			return 1024;
		case Canvas.KEY_NUM1:
			return 128;
		case Canvas.KEY_NUM3:
			return 2;
		case Canvas.KEY_NUM7:
			return 32;
		case Canvas.KEY_NUM9:
			return 8;
		case Canvas.KEY_POUND:
			return 512;
		case Canvas.KEY_STAR:
			return 2048;
		}

		return 0;
	}

	/**
	 * Returns the raw held-key bitmask, not the edge-detected one.
	 */
	public static final int getKeyState()
	{ 
		return keyState; 
	} 

	//计算本帧刚刚按下的键
	private static final void updatePressedKeys()
	{
		// Bits held now but not on the previous frame. Example: lastKeyState=0b001 and
		// keyState=0b101 give pressedKeys=0b100.
		pressedKeys = ~lastKeyState&keyState;
		lastKeyState = keyState;
	}	
	
	//清除释放的键值
	private static final void clearReleasedKeys() 
	{
		// Applies releases that were held back so that a key pressed and released between two
		// frames is still seen for one frame.
		keyState&= ~pendingReleases;
		pendingReleases=0;
	}
	//捕获按下的键
	public final void keyPressed(int keyCode) 
	{ 
		int mask=keyToMask(keyCode);
		keyState|=mask;
	}
	//捕获释放的键
	public final void keyReleased(int keyCode) 
	{
		int mask=keyToMask(keyCode);
		// If the key was already present at the last frame, clear it now. Otherwise defer the
		// release: a tap between frames then sets the bit, shows up once in pressedKeys on the
		// next paint, and is cleared by clearReleasedKeys at that frame's end.
		if((lastKeyState&mask)!=0)
			keyState&=~mask;
		else
			pendingReleases|=mask;
	} 
	//是否有按下的键
	public static final boolean isPressed(int keyCode)
	{ 
		// Despite the parameter name, this takes a mask such as KEY_NUM5, not a key code; it reads
		// only the edge bits computed at the start of the current paint.
		return (pressedKeys&keyCode)!=0;
	} 

	// 游戏引用
	public GameMIDlet midlet;

	// 游戏线程
	public Thread gameThread;

	//游戏状态变量
	public int timer;
	/**
	 * Cleared only by releaseResources.
	 */
	public boolean running;
	public static int screenState;  //用来存储游戏状态，枚举了菜单，加载，开场动画等
	public static int previousScreen;  //用来记录切换前的状态
	public static int frameCount;  //一个帧计数器  
	public boolean painting;  //是否绘画过程中
	public static boolean soundOn;  //声音是否开启
	/**
	 * Per-slot data for slots 0 to 2, where slot n is record n+1. slotInfo columns are date text,
	 * weekday text and the stored UTF string. slotValue comes from CalendarHelper.dateToIndex.
	 */
	public boolean[] slotUsed = new boolean[3];
	public String[][] slotInfo = new String[3][3];
	public byte[] slotValue=new byte[3];
	/**
	 * selectedSlot cycles 0 to 2; confirmCursor is 0 on "是" and 1 on "否".
	 */
	public int selectedSlot;
	public int confirmCursor;

	/**
	 * Set by handleSlotConfirm just before starting a game.
	 */
	public static int chosenSlot;
	// The record store that holds the three save slots, records 1 to 3
	public static final String SAVE_STORE = "FirstLove";
	public byte currentSlotValue;
	/**
	 * True when the slot list was opened from "载入进度" and false for "新游戏"; it picks the confirm
	 * prompt, decides if empty slots can be chosen and is passed to GameScreen.initGame.
	 */
	public boolean loadMode;

	/**
	 * Indices into menuItems. Only firstItem to lastItem are drawn and cycled, so showMainMenu(1)
	 * hides entry 0.
	 */
	public int selectedItem,firstItem,lastItem;
	public static final String[] menuItems =
	{ 
		"返回游戏","新游戏", "载入进度", "声音设置", "帮助", "关于", "退出"
	};

	//游戏界面
	public GameScreen gameWorld;

	//位图画面
	public static Image logo0,logo1,logo2,logo3;
	public static Image title_back_image,title_slide_l_image,title_image,title_top_image
	,title_slide_r_image,title_bottom_image;

	//文本画面
	public String textContent;
	/**
	 * Header fields filled by loadText. drawWrappedText uses textSpeed as lines per page and
	 * textSize as line height.
	 */
	public int textId,textSpeed,textX,textY,textSize;
	//图形画面对象
	public static Graphics graphicsObject;
	/**
	 * Re-taken from the Graphics at every paint; the run*Sequence methods and polygon fills draw
	 * through these statics.
	 */
	public static DirectGraphics directGraphicsObject;

	/**
	 * Takes frames 0 to 3 of logo.bin by index for the splash animation.
	 */
	public final void loadLogo()
	{
		logo0=GameMIDlet.loadImage("/logo.bin",0);
		logo1=GameMIDlet.loadImage("/logo.bin",1);
		logo2=GameMIDlet.loadImage("/logo.bin",2);
		logo3=GameMIDlet.loadImage("/logo.bin",3);
	}

	public final void unloadLogo()
	{
		logo0=logo1=logo2=logo3=null;
	}

	//loadFirst 是为了区分主界面和游戏界面加载图片的区别
	public final void loadMenu(boolean loadFirst)
	{
		// true loads all six title pieces for the intro slide-ins; false reloads only the
		// background and title, which is all the main menu draws.
		if( loadFirst )
		{
			title_back_image = GameMIDlet.loadImage("/menu.bin",0); //截取第0张图放到 这里
			title_slide_l_image = GameMIDlet.loadImage("/menu.bin",3);
			title_image = GameMIDlet.loadImage("/menu.bin",1);
			title_top_image = GameMIDlet.loadImage("/menu.bin",2);
			title_slide_r_image = GameMIDlet.loadImage("/menu.bin",4);
			title_bottom_image = GameMIDlet.loadImage("/menu.bin",5);

		}
		else
		{
			title_back_image = GameMIDlet.loadImage("/menu.bin",0);
			title_image = GameMIDlet.loadImage("/menu.bin",1);
		}
	}

	public final void unloadMenu()
	{
		title_back_image = title_slide_l_image = title_image =title_top_image = 
		title_slide_r_image = title_bottom_image = null;
	}



	//————————————————————————主画面Canvas——————————————————————
	public MainCanvas(GameMIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		//初始化标志
		running=true;
		painting=false;
		screenState=S_SPLASH;
		smallFont =   Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font. SIZE_SMALL  );  
	}


	//————————————以下是各个界面接受特殊事件的逻辑————————————-
	//返回主菜单的加载界面
	public void runBackToMenuSequence()
	{
		// One loading step per frame, drawn as a progress bar of 19 frames. Because setScreen
		// reset frameCount, each case fires once and in order; the other frames only redraw the
		// bar. Frame 19 leaves through showMainMenu, which resets the counter again.
		drawProgressBar( frameCount, 19, graphicsObject );
			switch(frameCount)
			{
				//首先停止音乐
				case 1:
					midlet.stopSound();
				break;
				case 3:
					gameWorld.releaseAnimations(-1);
				break;
				case 5:
					gameWorld.releaseAnimations(0);
				break;
				case 7:
					GameScreen.releaseGameOverImage();
				break;
				case 9:
					gameWorld.releaseAll();
				break;
				//释放结局画面
				case 11:
					unloadGameOver();
				break;
				//然后执行垃圾回收
				case 14:
					GameMIDlet.collectGarbage();
				break;
				//重新载入主菜单图片，并重新播放曲子
				case 17:
					loadMenu(false);
				break;
				case 19:
					showMainMenu(1);
					midlet.playSound(5,-1);
				break;
			}

	}

	//进入结局画面前的加载进度条
	public final void runToEndingSequence()
	{
		// Same frame-stepped scheme over 15 frames. The final step sets screenState directly, so
		// previousScreen and timer keep their old values, unlike with setScreen.
		drawProgressBar( frameCount, 15, graphicsObject );

			switch(frameCount)
			{
				case 1:
					midlet.stopSound();
				break;
				case 3:
					gameWorld.releaseAnimations(-1);
				break;
				case 5:
					gameWorld.releaseAnimations(0);
				break;
				case 7:
					GameScreen.releaseGameOverImage();
				break;
				case 9:
					gameWorld.releaseAll();
				break;
				case 13:
					loadGameOver();
				break;
				case 15:
					screenState = S_GAME_OVER;
					frameCount = 0;
				break;
			}
	}

	//提示声音设置
	public final void drawSoundPrompt( Graphics g )
	{
		// The band starts at y 106 and is the font height plus 8 pixels tall, so the prompt text
		// drawn at y 110 sits inside it.
		int height;
		height = smallFont.getHeight();
		//背景画出
		if ( title_back_image != null )
		{		
			g.drawImage( title_back_image, 0, 0, 0 );
		}
		else
		{
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, 240, 320 );
		}		
		//前四个参数是四个顶点的x坐标，后四个是y坐标
		setPolygon( 0, 0, 240, 240,106, 106 + height + 8, 106 + height + 8, 106 );
		// DirectGraphics takes an ARGB colour, so the top byte 0x55 gives a translucent band over
		// the background.
		directGraphicsObject.fillPolygon( polygonX, 0, polygonY, 0, 4,0x55FF33FF );
		//文本
		drawOutlinedText( g, GT_TEXT_COLOR, GT_TEXT_OUTLINE, confirmTexts[0], 240/2, 110, Graphics.TOP | Graphics.HCENTER );
		drawOutlinedText( g, GT_MENU_LEFT_COLOR, GT_MENU_LEFT_OUTLINE, confirmTexts[1], 5, 316, Graphics.LEFT | Graphics.BOTTOM);		
		drawOutlinedText( g, GT_MENU_RIGHT_COLOR, GT_MENU_RIGHT_OUTLINE, confirmTexts[2], 235, 316, Graphics.RIGHT | Graphics.BOTTOM );
	}

	/**
	 * Left soft enables sound at volume step 2 of 4 and starts track 5. Right soft disables sound.
	 * Both continue to the intro.
	 */
	public final void handleSoundPrompt()
	{
		//判断按键
		if( isPressed( KEY_SOFT_LEFT ) )
		{
			soundOn =  true;
			GameMIDlet.defaultStep = 2;
			setScreen(S_INTRO);
			//播放声乐
			midlet.playSound(5,-1);
			//设置音量
			midlet.setVolumeLevel( GameMIDlet.defaultStep );
		}
		else if( isPressed( KEY_SOFT_RIGHT ) )
		{
			soundOn =false;
			GameMIDlet.defaultStep = 0;
			setScreen(S_INTRO);
		}

	}

	//帮助界面的文本输出
	public final void drawTextScreen( Graphics g )
	{
		//背景
		GameScreen.drawBox(g, 0, 0, 240, 320, DIALOG_BORDER, 0 );
		//文本
		boolean textEnded;
		g.setColor( 0 );
		//文本输出区域
		textEnded = drawWrappedText( g, textContent, timer, textSpeed, textX, textY, textSize, Graphics.LEFT | Graphics.TOP );
		//命令
		SpriteSheet.get(10).drawPart( g, 2, 310, 5, 0, 0 );
		SpriteSheet.get(10).drawPart( g,230, 310, 6, 0, 0 );
		g.setClip( 0, 0, 240, 320 );
		//按键
		if (isPressed(KEY_SOFT_LEFT))
		{
			if ( textEnded ) 
			{
				timer = 0;
			}
			else
			{
				timer += textSpeed;
			}
		}
		else if (isPressed(KEY_SOFT_RIGHT)) 
		{
			// Returns to whatever screen opened this one.
			setScreen(previousScreen);
		}	
	}

	//关于界面，载入字体后直接输出
	public final void drawAboutScreen( Graphics g )
	{
		//背景
		GameScreen.drawBox(g, 0, 0, 240, 320, DIALOG_BORDER, 0 );
		//文本
		boolean textEnded;
		g.setColor( 0 );
		//文本输出区域
		textEnded = drawWrappedText( g, textContent, timer, textSpeed, textX, textY, textSize, Graphics.LEFT | Graphics.TOP );
		//命令
		SpriteSheet.get(10).drawPart( g, 2, 310, 5, 0, 0 );
		SpriteSheet.get(10).drawPart( g,230, 310, 6, 0, 0 );
		g.setClip( 0, 0, 240, 320 );
		//按键
		if (isPressed(KEY_SOFT_LEFT))
		{
			if ( textEnded ) 
			{
				timer = 0;
			}
			else
			{
				timer += textSpeed;
			}
		}
		else if (isPressed(KEY_SOFT_RIGHT)) 
		{
			// -1 keeps the previous menu selection and range.
			showMainMenu( -1 );
		}
	}	
	// ########################
	// 游戏音量设置
	// #######################=
	public static final int[] colorPalette = { 0xFF9A4F, 0xFFFAD7, 0xFFD07D, 0xFFB383, 0xFF9A4F, 0xFFB383 };
	/**
	 * Prompt, left-soft label and right-soft label for drawSoundPrompt.
	 */
	public static final String[] confirmTexts = {"是否开启声音?","是","否" };

	//设置屏幕画多边形
	public static int[] polygonX = new int[4];
	/**
	 * Shared four-point scratch buffers filled by setPolygon just before each fillPolygon call.
	 */
	public static int[] polygonY = new int[4];
	//画音量设置界面
	public final void drawVolumeScreen( Graphics g )
	{
		//背景
		GameScreen.drawBox(g, 40, 120, 160, 85, DIALOG_BORDER, 0 );
		//主题
		drawOutlinedText( g, GT_TITLE_COLOR, GT_TITLE_OUTLINE, "声音设置", 240 / 2, 130, Graphics.HCENTER | Graphics.TOP );
		//音频条
		g.setColor( 0 );
		//动作1：创建一个黑色的矩形框
		g.fillRect( 240 / 2 - 51, 160, 100 + 2, 4 );
		// Fill width is proportional to the volume step out of 4; for example, step 2 gives
		// 100*2/4 = 50 of the 100 inner pixels.
		g.setColor( 0xFF699E );
		//动作2：创建一个指定颜色的矩形 
		g.fillRect( 240 / 2 - 50, 160 + 1,100 * GameMIDlet.defaultStep / 4, 2 );
		//文本
		drawOutlinedText( g, GT_MENU_RIGHT_COLOR, GT_MENU_RIGHT_OUTLINE, "大", 175, 155, Graphics.LEFT | Graphics.TOP );
		drawOutlinedText( g, GT_MENU_LEFT_COLOR, GT_MENU_LEFT_OUTLINE, "小", 65, 155, Graphics.RIGHT | Graphics.TOP );
		drawOutlinedText( g, GT_MENU_LEFT_COLOR, GT_MENU_LEFT_OUTLINE, "确定", 44, 201, Graphics.LEFT | Graphics.BOTTOM );
		drawOutlinedText( g, GT_MENU_LEFT_COLOR, GT_MENU_LEFT_OUTLINE, "返回", 196, 201, Graphics.RIGHT | Graphics.BOTTOM );
	}

	//结局画面
	public static Image gameOverImage;
	public static SpriteSheet gameOverSprites;
	public final void loadGameOver()
	{
		try
		{
			// On failure the fields stay null; drawGameOverScreen checks for null before drawing.
			gameOverImage = GameMIDlet.loadImage("/gameover.bin",1);
			gameOverSprites = SpriteSheet.load(20);
		}
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}		
	}

	//释放结局画面的图片和精灵
	public final void unloadGameOver()
	{
		gameOverImage = null;
		SpriteSheet.release(20);
		gameOverSprites = null;
	}

	/**
	 * One row per ending group. Each column is the x position of the sprite part with that index,
	 * and -1 means that part is not drawn.
	 */
	public static short[][] gameOverLayout =
	{
		{
			-1, 104, -1, 117
		},
		{
			-1, 104, 139, 117
		},
		{
			88, 104, 139, 117
		},
		{
			-1, 104, -1, -1
		}
	};

	/**
	 * Draws the ending picture inside a 200-pixel window from y 60 to 260, scrolls it with
	 * frameCount, overlays the sprites for GameScreen.endingType and waits for 5 to return to the
	 * menu.
	 */
	public final void drawGameOverScreen( Graphics g )
	{
		int gameOverY;
		int spriteY;
		int layoutRow = 0;

		//清屏
		g.setClip( 0, 0, 240, 320 );
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		//背景以及位移
		g.setClip( 0, 60, 240, 200 );
		if ( gameOverImage == null)
			return;
		// The bottom edge starts at y 260, moves down from frame 20 on and is capped once the top
		// edge reaches y 60. Example with a 400-pixel image: at frame 50, 30*200/30 = 200, giving
		// a bottom of 460, which equals the cap 60+400, so the image's top is at the window's top.
		spriteY = Math.max( 0, ( frameCount - 20 ) * ( gameOverImage.getHeight() - 200 ) / 30 );
		gameOverY = 260 + spriteY;
		spriteY = Math.min(gameOverY, 60 + gameOverImage.getHeight());
		g.drawImage( gameOverImage, 0, spriteY, Graphics.LEFT | Graphics.BOTTOM );

		//按结局类型画精灵
		if ( gameOverSprites != null )
		{
		   // Endings 0 to 2 use layout row 0, 3 to 5 row 1, 6 row 2 and 7 row 3; any other value
		   // draws no sprites.
		   switch(GameScreen.endingType)
			{
				case 0:
				case 1:
				case 2:
					layoutRow = 0;
					for (int i = 0; i < gameOverLayout[layoutRow].length; i++) 
					{
						if (gameOverLayout[layoutRow][i] == -1) continue;
						// Each part is placed with its own height so that it ends 10 pixels above
						// the image's bottom edge, and so it scrolls with the picture.
						gameOverSprites.drawPart(g, gameOverLayout[layoutRow][i], spriteY - 10 - gameOverSprites.getPartHeight(i), i, 0, 0);
					}
					break;

				case 3:
				case 4:
				case 5:
					layoutRow = 1;
					for (int i = 0; i < gameOverLayout[layoutRow].length; i++) 
					{
						if (gameOverLayout[layoutRow][i] == -1) continue;
						gameOverSprites.drawPart(g, gameOverLayout[layoutRow][i], spriteY - 10 - gameOverSprites.getPartHeight(i), i, 0, 0);
					}
					break;

				case 6:
					layoutRow = 2;
					for (int i = 0; i < gameOverLayout[layoutRow].length; i++) 
					{
						if (gameOverLayout[layoutRow][i] == -1) continue;
						gameOverSprites.drawPart(g, gameOverLayout[layoutRow][i], spriteY - 10 -gameOverSprites.getPartHeight(i), i, 0, 0);
					}
					break;

				case 7:
					layoutRow = 3;
					for (int i = 0; i < gameOverLayout[layoutRow].length; i++) 
					{
						if (gameOverLayout[layoutRow][i] == -1) continue;
						gameOverSprites.drawPart(g, gameOverLayout[layoutRow][i], spriteY - 10 - gameOverSprites.getPartHeight(i), i, 0, 0);
					}
					break;
			}
		}

		// The clip is widened again, so these black bands re-cover anything drawn outside the
		// 200-pixel window.
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 60);
		g.fillRect(0, 260, 240, 60);

		gameWorld.fillPixels( g, 0, timer );

		// Input is ignored for the first 60 frames so the scroll can play.
		if ( frameCount > 60 )
		{
			if (isPressed(KEY_NUM5)) 
			{
				//返回主菜单
				setScreen(S_BACK_TO_MENU);
			}
		}
	}

	//存档确认对话框的提示文字
	public static final String[] loadPrompts =
	{
		"是否创建新记录？",
		"要读取这个文档吗？",
		"要覆盖这个文档吗？"
	};

	//界面状态
	private static final int S_SPLASH = 0;
	/**
	 * Values held by screenState; the PROMPT_ constants index loadPrompts.
	 */
	private static final int S_MAIN_MENU = 2;
	private static final int S_NEW = 3;
	private static final int S_IN_GAME = 4;
	private static final int S_SLOT_LIST = 5;
	private static final int S_CONFIRM = 6;
	static final int S_SOUND_MENU = 7;
	private static final int S_GAME_OVER = 8;
	private static final int S_TEXT_SCREEN = 9;
	private static final int S_ABOUT = 10;
	private static final int S_LOADING = 11;
	private static final int S_START_GAME = 13;
	private static final int S_INTRO = 14;
	private static final int S_SOUND_PROMPT = 16;
	static final int S_BACK_TO_MENU = 25;
	static final int S_TO_ENDING = 28;
	private static final int PROMPT_CREATE = 0;
	private static final int PROMPT_LOAD = 1;
	private static final int PROMPT_OVERWRITE = 2;

	/**
	 * Up and down wrap between firstItem and lastItem. Left soft or 5 acts on the selection; both
	 * slot entries reread the record store first so the list shows current saves.
	 */
	public final void handleMainMenu()
	{
		if (isPressed(KEY_NUM2))
		{
			selectedItem--;
			if (selectedItem < firstItem)
				selectedItem = lastItem;
		}
		else if (isPressed(KEY_NUM8))
		{
			selectedItem++;
			if (selectedItem > lastItem)
				selectedItem = firstItem;
		}
		else
		{
			if(isPressed(KEY_SOFT_LEFT)||isPressed(KEY_NUM5))
			{
			switch(selectedItem)
			{
				case 1:
					//新游戏
					loadMode = false;
					loadSaveSlots();
					selectedSlot = 0;
					setScreen(S_SLOT_LIST);
					break;
				case 2:
					//进度加载
					loadMode = true;
					loadSaveSlots();
					selectedSlot = 0;
					setScreen(S_SLOT_LIST);
					break;
				case 3:
					//声音
					setScreen(S_SOUND_MENU);
					break;
				case 4:
					//帮助
					textContent = null;
					textContent = loadText("/text.bin",0);
					setScreen(S_TEXT_SCREEN);
					break;
				case 5:
					//关于
				    textContent = null;
					textContent = loadText("/text.bin",1);
					setScreen(S_ABOUT);
					break;
				case 6:
					//退出
					midlet.stopSound();
					midlet.destroyApp(false);
					break;
			}
			}
		}
	}


	//开始游戏前的加载界面
	public final void runStartGameSequence()
	{
		//动画的进度条
		drawProgressBar(frameCount, 10, graphicsObject);
		// A 10-frame step sequence. Frame 10 moves to S_NEW, which builds the GameScreen on the
		// following frame.
		switch (frameCount)
		{
		case 0:
		case 1:
			//停止音乐
			midlet.stopSound();
			break;
		case 3:
			//释放掉主菜单图片
			unloadMenu();
			break;
		case 7:
			GameScreen.applyAnimations(0);
			break;
		case 9:
			GameScreen.loadGameOverImage();
			break;
		case 10:
			//切换到游戏界面
			setScreen(S_NEW);
			break;
		}
	}
	//加载游戏相关数据
	public final void initGameData()
	{
		// Makes sure the three slot records exist before anything reads them, then loads sprite
		// sheets 10 to 15. Sheet 10 supplies the soft-key icons drawn as parts 5 and 6.
		ensureSaveStore();
		SpriteSheet.load(10);
		SpriteSheet.load(11);
		SpriteSheet.load(12);
		SpriteSheet.load(13);
		SpriteSheet.load(14);
		SpriteSheet.load(15);
	}	

	//进度条游戏相关逻辑
	public final void runSetupSequence()
	{
		// A 13-frame setup run after the splash. GameScreen is built at step 7 before step 9,
		// because step 9 assigns into gameWorld.calendar.
		drawProgressBar(frameCount, 13, graphicsObject);
		switch (frameCount)
		{
		case 1:
			unloadLogo();
			break;
		case 3:
			//load游戏前的UI动画
			loadMenu(true);
			break;
		case 5:
			//读取精灵图片
			initGameData();
			break;
		case 7:
			//初始化游戏
			gameWorld = new GameScreen(this);
			break;
		case 9:
			//初始化日期类
			gameWorld.calendar = new CalendarHelper(gameWorld);
			break;
		case 11:
			midlet.initSound();
			break;
		case 13:
			//进入声音提示
			setScreen(S_SOUND_PROMPT);
			break;
		}
	}	

	/**
	 * 4 and 6 move the volume step within 0 to 4. Dropping to 0 turns sound off and stops it. Any
	 * other change restarts a track if none is playing: the last track when lastSoundIndex is 0 or
	 * more, otherwise 0 when the menu was opened from the game and 5 otherwise. Either soft key
	 * returns to previousScreen.
	 */
	public final void handleVolumeInput() {
		if (isPressed(KEY_NUM4))
		{
			if (GameMIDlet.defaultStep > 0) 
			{
				GameMIDlet.defaultStep--;
			}
			if (GameMIDlet.defaultStep <= 0)
			{
				soundOn = false;
				midlet.stopSound();
			}
			else 
			{
				if ( !GameMIDlet.soundTrack.isPlaying() )
				{
					if ( GameMIDlet.lastSoundIndex >= 0) 
					{
						midlet.playSound( GameMIDlet.lastSoundIndex, -1);
					}
					else
					{
						midlet.playSound((previousScreen == S_IN_GAME ) ? 0 : 5,- 1);
					}
				}
				midlet.setVolumeLevel( GameMIDlet.defaultStep);
			}  //不等于零时
		}  //按下四
		else if (isPressed(KEY_NUM6)) 
		{
			if (GameMIDlet.defaultStep < 4)
			{
				GameMIDlet.defaultStep++;
			}
			if (GameMIDlet.defaultStep > 0) 
			{
				soundOn = true;
			}
			if ( !GameMIDlet.soundTrack.isPlaying() )
			{
				if ( GameMIDlet.lastSoundIndex >= 0) 
				{
					midlet.playSound( GameMIDlet.lastSoundIndex, -1);
				} 
				else 
				{
					midlet.playSound((previousScreen == S_IN_GAME )? 0: 5, -1);
				}
			}
			midlet.setVolumeLevel( GameMIDlet.defaultStep);
		}  //按下6 
		else if (isPressed(KEY_SOFT_RIGHT) ||isPressed(KEY_SOFT_LEFT) )
		{
			setScreen(previousScreen);
		} 
	}

	//减少定时器的内容
	public final void decreaseTimer()
	{
		// Counts down once per frame and never goes below 0.
		timer--;
		if (timer <= 0)
			timer = 0;
	}

	/**
	 * -1 keeps the current selection and first row. lastItem is always 6, the last index of
	 * menuItems.
	 */
	public final void showMainMenu(int newSelectedItem)
	{
		if(newSelectedItem != -1)
		{
			selectedItem = newSelectedItem;
			firstItem = newSelectedItem;
		}
		lastItem = 6;
		setScreen(S_MAIN_MENU);
	}

	/**
	 * Up and down wrap across slots 0 to 2. In load mode an empty slot cannot be confirmed. Right
	 * soft returns to the menu without changing its selection.
	 */
	public final void handleSlotNav()
	{
		if (isPressed(KEY_NUM2)) 
		{ 
			selectedSlot--;
			if (selectedSlot < 0)
				selectedSlot = 2;
		}
		else if (isPressed(KEY_NUM8))
		{ 
			selectedSlot++;
			if (selectedSlot > 2)
				selectedSlot = 0;
		}
		else if (isPressed(KEY_NUM5)||isPressed(KEY_SOFT_LEFT)) 
		{ 
			//仅在载入游戏才起作用
			if (loadMode)
			{
				if ( !slotUsed[selectedSlot])
				{
					return;
				}
			}
			setScreen(S_CONFIRM);
			confirmCursor = 0;
		}
		else if(isPressed(KEY_SOFT_RIGHT))
			showMainMenu(-1);
	}

	/**
	 * Up and down only toggle between the two answers.
	 */
	public final void handleSlotConfirm()
	{
		//按键上下
		if (isPressed(KEY_NUM2) || isPressed(KEY_NUM8) )
		{
			confirmCursor = ( (confirmCursor == 0) ? 1: 0);
		}
		//按键中间
		else if (isPressed(KEY_NUM5)||isPressed(KEY_SOFT_LEFT)) 
		{
			//选择“否”则回到存档列表
			if (confirmCursor == 1) 
			{
				setScreen(S_SLOT_LIST);
			}
			else
			{
				// Both modes go to the start-game sequence; only a new game also calls
				// showInputInfo.
				chosenSlot = selectedSlot;
				if (loadMode) 
				{
					setScreen(S_START_GAME);
					midlet.stopSound();
				}
				else
				{
					setScreen(S_START_GAME);
					midlet.stopSound();
					midlet.showInputInfo();
				}
			}
		} 
		//没有按下有效指令
	}

	//当前是否不在绘制过程中
	public final boolean canRepaint()
	{
		// paint sets painting at entry and clears it after the frame's dispatch.
		return !painting;
	}

	public final void fillScreen( Graphics g, int color )
	{
		g.setColor( color );
		g.fillRect( 0, 0, 240, 320 );
	}

	//画存档主框和题目
	//获得保存的当前使用状态，遍历后画矩形画存档，在画提示文字,在画存档内容文字
	public final void drawSaveSlots( Graphics g )
	{
		//获得保存当前的使用状态和日期
		if (slotUsed[selectedSlot] )
		{
			// Updated only for used slots; an empty selection keeps the value of the last used
			// slot selected.
			currentSlotValue = slotValue[selectedSlot];
		}
		GameScreen.drawBox(g, 20, 3, 200 , 30 , 2, 0 );
		g.setColor(0x784400);
		g.drawString("请选择游戏存档", 120, 9, Graphics.TOP | Graphics.HCENTER );
		//3个存档框、存档内容、存档信息、存档日期
		for (int i = 0; i <= 2; i++) 
		{
			// Slot i's box starts at y 38+54i; its first text line is at 44+54i and its second at
			// 64+54i. The pointer below uses 49+54i+5 and is drawn differently while the confirm
			// dialog is showing.
			GameScreen.drawBox(g, 0, 38 + 54 * i , 240 , 50 , 2, 0 );  
			g.setColor(0x784400);
			if (!slotUsed[i] ) 
			{
				g.drawString("无存档", 20, 44 + i * 54,Graphics.LEFT | Graphics.TOP );
			}

			else
			{ 			
				if (i == 0)
				{
					g.drawString("存档一", 20, 44 + i * 54,Graphics.LEFT | Graphics.TOP );
				}
				else if (i == 1)
				{
					g.drawString("存档二", 20, 44 + i * 54,Graphics.LEFT | Graphics.TOP );
				}

				else if (i == 2)
				{                            
					g.drawString("存档三", 20, 44  + i * 54,Graphics.LEFT | Graphics.TOP );
				}
				//显示日期和星期

				g.drawString(slotInfo[i][0],96,44 +i * 54,Graphics.LEFT | Graphics.TOP);
				g.drawString(slotInfo[i][1],167,44 +i * 54,Graphics.LEFT | Graphics.TOP);

				g.drawString(slotInfo[i][2],25,64 +i * 54,Graphics.LEFT | Graphics.TOP);
				g.setClip( 0, 0, 240, 320 );

			} 

		}     //这里画下面的命令
		SpriteSheet.get(10).drawPart( g, 2, 310, 5, 0, 0 );
		SpriteSheet.get(10).drawPart( g,230, 310, 6, 0, 0 );
		//画选项框
		GameScreen.drawPointer(g,10,49 +selectedSlot * 54 + 5,screenState == S_CONFIRM );
	}


	//画选择的存档的提示对话框	            
	public final void drawConfirmDialog( Graphics g )
	{
		// Load mode always asks to read the slot. A new game asks to overwrite when the slot is
		// used and to create one otherwise. The pointer sits at y 95 for "是" or 120 for "否".
		GameScreen.drawBox(g, 20, 50, 200 , 100 , 2, 0 );  
		g.setColor(0x784400);
		if(loadMode == true)  //载入进度
		{
			g.drawString(loadPrompts[PROMPT_LOAD], 120, 65,Graphics.TOP | Graphics.HCENTER );
		}
		else  //新游戏
		{
			if(slotUsed[selectedSlot])
			{
				g.drawString(loadPrompts[PROMPT_OVERWRITE], 120, 65, Graphics.TOP | Graphics.HCENTER );
			}
			else
			{
				g.drawString(loadPrompts[PROMPT_CREATE], 120,65, Graphics.TOP | Graphics.HCENTER );
			}
		}
		g.drawString("是", 120, 90,Graphics.TOP | Graphics.HCENTER);
		g.drawString("否", 120, 115,Graphics.TOP | Graphics.HCENTER);

		GameScreen.drawPointer(g,90,90 +confirmCursor * 25 + 5,false );
	}

	public final void drawTitleScreen(Graphics g)
	{   
		//清除屏幕
		g.setClip(0, 0, 240, 320);
		//背景图片
		if(title_back_image != null)
		{
			g.drawImage( title_back_image, 0, 0, 0 );
		}

		else
		{
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, 240, 320 );
		}
		//游戏大标题图片	
		if(title_image != null) 
		{
			g.drawImage(title_image,28 , 52, 0);
		}

		// Row k, counted from firstItem, spans y 35+31k to 35+31k+26. The selected row's band and
		// text are shifted 20 pixels right and use different colours.
		for (int i = firstItem; i <= lastItem; i++) 
		{ 
			if (i == selectedItem) 
			{
				//选中菜单的底图
				setPolygon( 20,20,104,104, 35 + 31 * (i-firstItem),35 + 31 * (i-firstItem) + 26, 35 + 31 * (i-firstItem) + 26,35 + 31 * (i-firstItem));
				directGraphicsObject.fillPolygon( polygonX, 0,polygonY,0, 4,0x55E4AD00 );
				//选中菜单的文字
				drawOutlinedText( g, 0xEF3900, 0xFFFF33, menuItems[i], 62, 35 + 31 * (i-firstItem)+ 2, Graphics.HCENTER | Graphics.TOP );
			} 
			else 
			{     
				//其他菜单文字
				setPolygon( 0,0,84,84, 35 + 31 * (i-firstItem),35 + 31 * (i-firstItem) + 26, 35 + 31 * (i-firstItem) + 26,35 + 31 * (i-firstItem));
				directGraphicsObject.fillPolygon( polygonX, 0,polygonY,0, 4,0x55E4AD00  );
				drawOutlinedText( g, 0x9A6C47,0xFFFFFF, menuItems[i], 42, 35 + 31 * (i-firstItem)+ 2, Graphics.HCENTER | Graphics.TOP );
			}
		}
	}

	//主绘制入口
	public final void paint(Graphics g) 
	{
		// Set before any drawing and cleared only after the whole frame has run.
		painting=true;
		// Stored statically so that methods with no Graphics parameter, such as the run*Sequence
		// steps, draw on this frame.
		graphicsObject=g;
		directGraphicsObject=DirectUtils.getDirectGraphics(g);
		g.setFont(smallFont);
		//捕获按键
		updatePressedKeys();
		//绘画代码

		try 
		{
			// Each case draws and handles input in the same frame. frameCount is incremented after
			// the dispatch, so a state entered through setScreen in this frame first runs with
			// frameCount 1.
			switch(screenState) 
			{
			case S_SPLASH:
				runSplashAnimation(g);
				break;
			case S_MAIN_MENU:
				drawTitleScreen(g);
				handleMainMenu();
				break;
			// Discards any previous GameScreen, builds and initialises a fresh one for new or
			// loaded play, and enters S_IN_GAME in the same frame without drawing.
			case S_NEW:
				//释放旧的游戏界面
				if ( gameWorld != null ) 
				{
					gameWorld.releaseAll();
				}
				gameWorld = null;
				//开始游戏进行初始化，然后进入游戏画面
				gameWorld = new GameScreen( this );		
				gameWorld.initGame( loadMode );
				setScreen(S_IN_GAME);
				break;
			case S_IN_GAME:
				//游戏过程中的逻辑
				gameWorld.update();
				//将GameScreen画出来
				gameWorld.paint( g );
				// Left soft opens the pause menu only when the game reports that it can pause.
				if (isPressed(KEY_SOFT_LEFT)&&gameWorld.canPause())
				    GameScreen.showingPauseMenu = true;
				break;	
			case S_SLOT_LIST:
				drawSaveSlots( g );
				handleSlotNav();
				break;
			case S_CONFIRM:
				drawSaveSlots( g );
				drawConfirmDialog( g );
				handleSlotConfirm();
				break;
			case S_SOUND_MENU:
				drawVolumeScreen(g);
				handleVolumeInput();
				break;
			case S_GAME_OVER:
				drawGameOverScreen( g );
				decreaseTimer();//定时器过程 
				break;
			case S_TEXT_SCREEN:
				drawTextScreen( g );
				break;
			case S_ABOUT:
				drawAboutScreen( g );
				break;
			case S_LOADING:
				runSetupSequence();
				break;
			case S_START_GAME:
				runStartGameSequence();
				break;
			case S_INTRO:
				drawIntroScreen( g );
				break;
			case S_SOUND_PROMPT:
				drawSoundPrompt( g );
				handleSoundPrompt();
				break;
            case S_BACK_TO_MENU:
				runBackToMenuSequence();
				break; 				
			case S_TO_ENDING:
				runToEndingSequence();
				break; 
			}
			// 清除按键
			clearReleasedKeys();
			painting=false;
			// Drives every frame-stepped sequence and animation timeline above.
			frameCount++;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	//按回车分行输出文本，offset 是要跳过的行数，返回文本是否已输出完
	public boolean drawWrappedText( Graphics g, String text, int offset, int maxLines,int x, int y, int lineHeight, int align )
	{
		// Lines are split at carriage return (0x0d), and the character after each one is skipped.
		// The first offset lines are skipped and at most maxLines are drawn. The result is true
		// when the last line has been reached.
		int curTextIdx;
		int lastTextIndex = 0;
		do
		{
			curTextIdx = text.indexOf( 0x000d, lastTextIndex );  	
			if(--offset < 0) 
			{
				maxLines--;
				//每次遇到回车分一次段输出字符串
				if(curTextIdx == -1)
				{
					g.drawString(text.substring(lastTextIndex),x,y,align);
				} 
				else
				{    
					g.drawString(text.substring(lastTextIndex, curTextIdx),x,y,align);
				}
				y += lineHeight;
			}
			// Skipping two characters assumes each carriage return is followed by one line-feed
			// character. When no carriage return was found the value is unused, because the loop
			// stops.
			lastTextIndex = curTextIdx + 2;
		}while(curTextIdx >= 0 && maxLines > 0);

		// Example "a\r\nb\r\nc": offset 1, maxLines 1 draws "b" and returns false; offset 2 draws
		// "c" and returns true. An offset past the last line draws nothing and returns true.
		return curTextIdx < 0;
	}

	/**
	 * The record layout is a 2-byte id, then 1 byte each for speed, x, y and line size. After that
	 * come a 2-byte length in bytes and the text as 2-byte character codes. Returns null when the
	 * resource could not be read.
	 */
	public final String loadText(String src, int id)
	{     
		String tmpText = null;
		byte[] data = GameMIDlet.readResourceBytes(src, id);
		if ( data != null )
		{
			int pos;
			int len;
			int i;
			pos = 0;
			len = 0;

			textId = GameMIDlet.bytesToInt( data, pos, ( len = 2 ) );
			pos += len;

			textSpeed = GameMIDlet.bytesToInt( data, pos, ( len = 1 ) );
			pos += len;

			textX = GameMIDlet.bytesToInt( data, pos, ( len = 1 ) );
			pos += len;

			textY = GameMIDlet.bytesToInt( data, pos, ( len= 1 ) );
			pos += len;

			textSize= GameMIDlet.bytesToInt( data, pos, ( len= 1 ) );
			pos += len;

			//字符数，每个字符占两个字节
			int textLength = GameMIDlet.bytesToInt( data, pos, ( len = 2 ) ) / 2;
			pos += len;

			// The length field counts bytes, so a value of 10 gives 5 characters.
			char[] chars = new char[ textLength ];

			for ( i = 0; i < textLength; i++ )
			{
				// Each character is read from its own byte pair, so the loop does not move pos.
				chars[i] = (char)GameMIDlet.bytesToInt( data, pos + i * 2, 2 );
			}

			tmpText = new String( chars );
			data = null;
			chars = null;
		}
		return tmpText;
	}

	/**
	 * Fills slotUsed, slotValue and slotInfo from records 1 to 3 (record id minus 1 is the slot).
	 * A record holds a month byte, a day byte, a 1-based weekday byte and a UTF string. Any
	 * exception prints a trace and stops reading.
	 */
	public final void loadSaveSlots()
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(SAVE_STORE, true);
			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
			while (records.hasNextElement()) 
			{
				int recordId = records.nextRecordId();
				int slotNumber = recordId - 1;
				byte[] dataBuf = recordStore.getRecord(recordId);
				DataInputStream dis = null;
				// By MIDP rules getRecord returns null for a record with no data, which is how the
				// blank records made by ensureSaveStore show up as empty slots.
				if (dataBuf == null)
				{
					slotUsed[slotNumber] = false;
					continue;
				}
				slotUsed[slotNumber] = true; 
				ByteArrayInputStream bais = new ByteArrayInputStream( dataBuf );
				dis = new DataInputStream(bais);
				//读取存档数据
				byte monthValue = dis.readByte();
				// For example, month 3 and day 14 produce "3月14日", because StringBuffer appends a
				// byte as its number.
				byte dayValue = dis.readByte();
				byte weekDay = dis.readByte();
				StringBuffer buffer = new StringBuffer("");
				buffer.append(monthValue);
				buffer.append("月");
				buffer.append(dayValue);
				buffer.append("日");
				//根据月日计算存档值
				slotValue[slotNumber] = CalendarHelper.dateToIndex( monthValue , dayValue);
				//赋值 显示日期
				slotInfo[slotNumber][0] = buffer.toString();
				buffer = new StringBuffer("星期");
				// The weekday byte is 1-based, so 1 selects weekdayNames[0].
				buffer.append(CalendarHelper.weekdayNames[weekDay - 1]);
				//显示星期
				slotInfo[slotNumber][1] = buffer.toString();
				slotInfo[slotNumber][2] = dis.readUTF();
				dis.close();
				bais.close(); 
			}
			records.destroy();
			recordStore.closeRecordStore();
			recordStore=null;
			records = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Creates three empty records only when the store has none, so record ids 1 to 3 exist for the
	 * slot code. Exceptions are discarded.
	 */
	public final void ensureSaveStore()
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(SAVE_STORE, true);
			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
			if(!records.hasNextElement())
			{
				for(int i=0;i<=2;i++)
					recordStore.addRecord(null, 0, 0);
			}
			records.destroy();
			recordStore.closeRecordStore();
			recordStore=null;
			records = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the text at the eight neighbouring offsets in the outline colour, then once on top in
	 * the fill colour; it leaves the font set to smallFont and the colour set to the fill.
	 */
	public final void drawOutlinedText( Graphics g, int color, int outline, String text, int x, int y, int anchor )
	{
		g.setColor(outline);
		g.setFont(smallFont);
		g.drawString( text, x - 1, y, anchor );
		g.drawString( text, x + 1, y, anchor );
		g.drawString( text, x, y - 1, anchor );
		g.drawString( text, x, y + 1, anchor );
		g.drawString( text, x - 1, y - 1, anchor );
		g.drawString( text, x + 1, y + 1, anchor );
		g.drawString( text, x + 1, y - 1, anchor );
		g.drawString( text, x - 1, y + 1, anchor );
		g.setColor( color );
		g.drawString( text, x, y, anchor );
	}

	/**
	 * Clears the screen to black and draws a 122x4 frame centred horizontally. The fill is
	 * 120*progress/total wide, so step 5 of 10 gives 60 pixels; total must not be 0.
	 */
	public static final void drawProgressBar( int progress, int total, Graphics g )
	{
		final int ptBarWidth = 122;
		final int progBarWidth = 120;
		final int progBarHeight = 3;

		g.setColor( 0 );
		g.fillRect( 0, 0, 240, 320 );
		g.setColor( 0x7C334D );
		g.drawRect( 240 / 2 - 61, 212, ptBarWidth, 4 );
		g.setColor( 0xFF699E );
		g.fillRect( 240 / 2 - 60, 213, progBarWidth * progress / total, progBarHeight );
	}

	/**
	 * Every screen change goes through here except the ending hand-off, so previousScreen always
	 * names the screen that was left.
	 */
	public final void setScreen(int screen) 
	{
		previousScreen = screenState;
		screenState = screen;
		frameCount = 0;
		timer = 0;
	}

	// 启动画面动画==============================================================
	public final void runSplashAnimation(Graphics g) 
	{
		// Timeline: frame 0 loads the logos; frames 1 to 14 show logo0 centred; frames 15 to 29
		// show logo1 top-left, logo2 centred and the publisher line; frames 30 to 44 show logo3 on
		// black; frame 45 moves to the loading sequence. Frame 0 is only seen on the first paint,
		// when the static counter still has its initial value.
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, 240, 320 );
		//初始化
		if( frameCount == 0 ) 
		{
			loadLogo();
		}
		//做动画
		else
		{
			Image img, stateImg;
			if( frameCount < 15 ) 
			{
				img = logo0;
				stateImg = logo2;
			}
			else if( frameCount < 30 ) 
			{
				img = logo1;
				stateImg = logo2;
			}
			else
			{
				img = logo3;
				stateImg = logo2;
			}
			if(frameCount < 15)
			{
				g.drawImage( img, ( 240- img.getWidth() ) / 2, ( 320 - img.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
			}
			else if(frameCount < 30)
			{
				g.drawImage( img, 2 + 4, 2 + 4, Graphics.TOP | Graphics.LEFT );
				g.drawImage( stateImg, ( 240 - stateImg.getWidth() ) / 2, ( 320 - stateImg.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
				g.setColor( 155, 166, 173 );
				//发行商文字

				g.drawString("示例公司代理发行",120, ( 320 - stateImg.getHeight() ) / 2 + stateImg.getHeight() + 2,Graphics.TOP | Graphics.HCENTER);
			}
			else if(frameCount < 45)//黑色背景上显示最后的Logo
			{
				g.setColor( 0 );
				g.fillRect( 0, 0, 240, 320 );        
				g.drawImage( img, ( 240 - img.getWidth() ) / 2, ( 320 - img.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
			}
			else//动画结束进入加载界面
			{
				g.setColor( 0 );
				g.fillRect( 0, 0, 240, 320 );        
				g.drawImage( img, ( 240 - img.getWidth() ) / 2, ( 320 - img.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
				setScreen(S_LOADING);

			}
		}

	}

	public final void drawIntroScreen( Graphics g ) 
	{
		//背景色
		g.setClip( 0, 0, 240, 320 );
		if ( title_back_image != null )
		{
			g.drawImage( title_back_image, 0, 0, 0 );
		}
		else
		{
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, 240, 320 );
		}
		//游戏名称背景
		if ( title_top_image != null)
		{
			// Slides in from x 240 by 25 pixels per frame during frames 17 to 24 and stops at x
			// 40. Before frame 16 the negative factor keeps it off screen to the right.
			g.drawImage( title_top_image, 240 - Math.min( frameCount - 16, 8 ) * ( 0 + 200 / 8 ), 0, 0 );
		}
		//画标题
		if( title_image != null)
		{
			// The left and right slide images both enter from the left: from frame 8 and frame 24,
			// moving one eighth of their width per frame. The bottom bar moves left by 21 pixels
			// per frame from frame 24 and stops at x 72.
			g.drawImage( title_image, -60, 50, 0 );
		}
		//从左边滑出
		if (title_slide_l_image != null)
			g.drawImage(title_slide_l_image,-1*title_slide_l_image.getWidth() + Math.min(frameCount - 8,8)*((0+title_slide_l_image.getWidth())>>3),130,0);
		//从左边滑出
		if (title_slide_r_image != null)
			g.drawImage(title_slide_r_image,-1*title_slide_r_image.getWidth() + Math.min(frameCount - 24,8)*((6+title_slide_r_image.getWidth())>>3),230,0);
		//下栏动画，从右边滑出
		if (title_bottom_image != null)
			g.drawImage(title_bottom_image,240 - Math.min(frameCount - 24,8)*21,272,0);

		// After frame 35 the skip hint blinks two frames on and two off, and 5 opens the main menu
		// with entry 0 hidden.
		if ( frameCount > 35 ) 
		{
			if( ( frameCount % 4 ) < 2 ) 
			{
				drawOutlinedText( g, GT_MENU_RIGHT_COLOR, GT_MENU_RIGHT_OUTLINE, "按5键跳过", 240 / 2, 315, Graphics.HCENTER | Graphics.BOTTOM );
			}					
			//按5键进入主菜单
			if ( isPressed(KEY_NUM5) ) 
			{
				showMainMenu(1);
			}
		}
		// Fade-in: alpha is (7-frameCount) in the top three bits, so frame 1 gives 0xC0 and frame
		// 7 gives 0, fully transparent.
		if(frameCount < 8)
		{
			//屏幕的淡入    
			setPolygon( 0, 0, 240, 240, 0, 320, 320, 0 );
			directGraphicsObject.fillPolygon( polygonX, 0, polygonY, 0, 4,0xFF000000 & ( ( 7 - frameCount )<< 29 ) );
		}
	}

	/**
	 * Arguments are the four x values, then the four y values, in corner order.
	 */
	public static void setPolygon( int x0, int x1, int x2, int x3, int y0, int y1, int y2, int y3 )
	{
		polygonX[0] = x0;
		polygonX[1] = x1;
		polygonX[2] = x2;
		polygonX[3] = x3;
		polygonY[0] = y0;
		polygonY[1] = y1;
		polygonY[2] = y2;
		polygonY[3] = y3;
	}

	// 显示与隐藏===============================================
	public void showNotify()
	{
		// Restores the saved GameScreen time base only in-game, or in the sound menu when it was
		// not opened from the main menu; in every other state nothing is restored.
		GameMIDlet.paused = false;
		try
		{
			if ( ( screenState != S_START_GAME ) && ( screenState != S_TEXT_SCREEN ) && ( screenState != S_ABOUT ) 
				 && ( screenState != S_SLOT_LIST ) && ( screenState != S_CONFIRM ) && ( screenState != S_MAIN_MENU )
				 && ( screenState != S_INTRO ) &&  !(( screenState == S_SOUND_MENU ) && ( previousScreen == S_MAIN_MENU ) ) )
			{
				if (( screenState == S_IN_GAME ) || ( screenState == S_SOUND_MENU ) ) 
				{
					GameScreen.timeBase = GameScreen.savedTimeBase;
					GameScreen.timeMark = GameScreen.savedTimeMark;
				} 
			}
		}
		catch( Exception ignored ) 
		{ 
		}
	}

	/**
	 * When the game is running, opens the pause menu and stores the game's state and flags so the
	 * game can resume later. Sound is stopped in every state.
	 */
	public void hideNotify()
	{
		GameMIDlet.paused = true;

		if ( screenState == S_IN_GAME )
		{
			if ( gameWorld != null )
			{
				GameScreen.showingPauseMenu = true;
				gameWorld.savedState = gameWorld.state;
				gameWorld.paused = true;
				gameWorld.dirty = true;
			}
		}
		midlet.stopSound();
	}


	/******************************************************************
	 * 释放资源  Resource release
	 ******************************************************************/
	public final void releaseResources()
	{
		// Clears the running flag and drops the thread reference.
		running = false;
		gameThread = null;
	}

	// ########################
	// 颜色和字体
	// #######################
	public static Font smallFont;
	/**
	 * Fill and outline colour pairs passed to drawOutlinedText.
	 */
	private static final int GT_TITLE_COLOR = 0x9A6C47;
	private static final int GT_TEXT_COLOR = 0x9A6C47;
	private static final int GT_TITLE_OUTLINE = 0xFFFFFF;
	private static final int GT_MENU_LEFT_COLOR = 0xFCCD62;
	private static final int GT_MENU_LEFT_OUTLINE = 0x1487FF;
	private static final int GT_MENU_RIGHT_OUTLINE = 0x1487FF;
	private static final int GT_MENU_RIGHT_COLOR = 0xFCCD62;
	private static final int GT_TEXT_OUTLINE = 0xFFFFFF;
	static final int DIALOG_BORDER = 1;
	/**
	 * Together with the literal masks in keyToMask, bits 0 to 13 are each used by exactly one key,
	 * so masks can be ORed and tested independently.
	 */
	static final int KEY_SOFT_LEFT = 4096;
	static final int KEY_SOFT_RIGHT = 8192;
	static final int KEY_NUM2 = 1;
	static final int KEY_NUM4 = 64;
	static final int KEY_NUM5 = 256;
	static final int KEY_NUM6 = 4;
	static final int KEY_NUM8 = 16;
	public static boolean busy = false;
}
