/*
 * Runs the MIDlet. The constructor checks the platform, builds the canvas, seeds the shared random
 * generator and starts a thread whose run loop asks for a canvas repaint about every 100 ms until
 * running is cleared. Static helpers pick random numbers, clamp values and decode little-endian
 * data from a packed resource file whose header lists entry offsets; loadImage and readString
 * build on them. A form collects a name, month and day and hands them to
 * CalendarHelper.setHeroInfo. The sound methods track which looping track should be playing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements CommandListener, Runnable {

	
	public	MainCanvas gameCanvas; 
	
	
	public Display display;
	

	
	/**
	 * Created and seeded in the constructor; nextRandom and randomInRange dereference it, so they
	 * can only be called after a GameMIDlet exists.
	 */
	public static Random		random = null;
	
	public static AudioPlayer 	soundTrack;
	
	/**
	 * Scratch buffers shared by the static readers; each read overwrites them, so a value must be
	 * taken out before the next read.
	 */
	public static byte[] oneByteBuffer = new byte[1];
	public static byte[] twoByteBuffer = new byte[2];
	public static byte[] fourByteBuffer = new byte[4];
	
	public boolean  isNokiaDevice;

	/**
	 * Clearing running ends the run loop; while paused is set, the loop only yields and skips
	 * repainting.
	 */
	public static boolean running = true;
	public static boolean paused = false;
		
    public TextField male_name, male_month, male_day;

	public Form inputInfo;

	public Alert alert;

	/**
	 * currentSoundIndex is the track that should loop; lastSoundIndex is the track last started
	 * through playSound, or -1 before any.
	 */
	public static int currentSoundIndex = 0, lastSoundIndex = -1;

	public static int defaultStep = 1;
	
	
	public GameMIDlet() {
		// Everything runs in one try, so a failure leaves the later fields null and no repaint
		// thread is started.
		try {
			checkPlatform();
			gameCanvas 	= new MainCanvas(this);
			display = Display.getDisplay(this);
			random = new Random();
		        random.setSeed(System.currentTimeMillis());
			
			// The repaint thread starts inside the constructor, before startApp shows the canvas;
			// run checks gameCanvas for null and canRepaint on each pass.
			Thread thread = new Thread(this);
			thread.start();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void checkPlatform(){
		String platform = System.getProperty("microedition.platform");

		if (platform != null) {
			// The flag stays false when the property is missing; when it is true, run forces
			// pending repaints to finish each frame with serviceRepaints.
			isNokiaDevice = 	(platform.indexOf("NokiaN70") >= 0) || 
								(platform.indexOf("NokiaN72") >= 0);
		}
	}
	
	/**
	 * Requests a collection and then sleeps 200 ms, so the calling thread is held for at least
	 * that long.
	 */
	public final static void collectGarbage() {
		try {
			System.gc();
			Thread.sleep(200);
		}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	

	public void run(){
		// Main thread loop
		while(running){
		
			// A paused loop yields with no deadline, so it spins until paused is cleared or
			// running turns false.
			if (paused)
			{
				Thread.yield();
				continue;
			}
			
			long duration;

			// Each pass gets a 100 ms budget taken before the repaint, so any time spent in
			// serviceRepaints counts toward it, and a slower frame starts the next pass at once.
			duration = System.currentTimeMillis() + 100; 
			
			if ((gameCanvas != null) && gameCanvas.canRepaint()){
				gameCanvas.repaint();
				if(isNokiaDevice){				
					gameCanvas.serviceRepaints();
				}
			}
			
			
		
			while (System.currentTimeMillis() < duration)
				Thread.yield();
			
		} 
	}// end run
	
	
	public void pauseApp() {
		// Only forwards to the canvas; paused is not set here, so the repaint thread keeps
		// running.
		gameCanvas.hideNotify();	
	}

		
	public void startApp() throws MIDletStateChangeException{
		try {
			// The platform calls startApp on the first start and on each resume, so the canvas is
			// shown again every time.
			display.setCurrent(gameCanvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroyApp(boolean unconditional) {
		
		
		try {
			// The display is cleared before the canvas frees its resources, and notifyDestroyed
			// comes last.
			display.setCurrent(null);
			gameCanvas.releaseResources();
			notifyDestroyed();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Returns 0 to nMax - 1 as the remainder of a non-negative random int, so 17 with nMax 5 gives
	 * 2; nMax must be positive.
	 */
	public static int nextRandom(int nMax)
        {
            int num;
            if ((num = random.nextInt()) < 0){
                num = -num;
            }
                
            return num % nMax;
        }     
        
	/**
	 * Returns a value from nMin to nMax inclusive in either argument order: with 7 and 3 the
	 * bounds swap, the span is 7 - 3 + 1 = 5, and a remainder of -2 becomes 2 + 3 = 5.
	 */
	public static int randomInRange(int nMin, int nMax)
        {
            if (nMin > nMax){
                int t = nMin;
                nMin = nMax;
                nMax = t;
            }
            int num;
            if ((num = random.nextInt()) == Integer.MIN_VALUE){
                num = 0;
            }
            return Math.abs(num % (nMax - nMin + 1)) + nMin;
        }     
        
	 /**
	  * Bounds given in reverse are swapped, so clamp(15, 10, 0) limits to 0..10 and returns 10.
	  */
	 public static int clamp(int n, int nMin, int nMax)
        {
        	
        
        	if (nMin > nMax){
                int t = nMin;
                nMin = nMax;
                nMax = t;
            }
        
            if (n < nMin){
                return nMin;
            }else if (n > nMax){
                return nMax;
            }
            return n;
        }

        /**
         * Decodes a two-byte little-endian byte length followed by UTF-16LE characters; bytes 0x06
         * 0x00 announce 6 bytes, which is 3 characters. The placeholder characters below are
         * replaced with live text, so the result depends on the current GameScreen and
         * CalendarHelper state.
         */
        public static String readString(InputStream stream) 
                throws IOException
        {
            int nLen = stream.read() + (stream.read() << 8);
            byte[] buffer = new byte[nLen];
            new DataInputStream(stream).readFully(buffer);
            StringBuffer result = new StringBuffer("");
            // nLen >> 1 drops an odd trailing byte.
            for (int i = 0; i < nLen >> 1; i++){
                char ch = (char)bytesToInt(buffer, i * 2, 2);
                switch (ch){
                    case '&':
                        result.append(GameScreen.getItemName());
                        break;
                    case '+':
                        result.append(CalendarHelper.getHeroText());
                        break;
                    case '#':
                        result.append(CalendarHelper.getHeroField(1));
                        break;
                    case '@':
                        result.append(CalendarHelper.getHeroField(2));
                        break;
                    case '-':
                        result.append(CalendarHelper.getHeroField(0));
                        break;
                    case '$':
                        // '$' prints the date at dateCursor as two numbers, each followed by its
                        // unit from dateUnits.
                        result.append(GameScreen.calendarDates[GameScreen.dateCursor][0]);                                            
                        result.append(GameScreen.dateUnits[0]);
                        result.append(GameScreen.calendarDates[GameScreen.dateCursor][1]);
                        result.append(GameScreen.dateUnits[1]);
                        break;
                   case '/':
                   	result.append(GameScreen.getLocationName());
                   	break;
                    default:
                        result.append(ch);
                }
            }
            return result.toString();
        }

	public static byte readByte(InputStream stream) 
                throws IOException
        {
            stream.read(oneByteBuffer);
            return oneByteBuffer[0];
        }
        
	public static short readShort(InputStream stream) 
                throws IOException
        {
            stream.read(twoByteBuffer);
            // Little-endian: the second byte is the high byte and keeps its sign, and the first is
            // masked to 0-255, so bytes 0x34 0x12 give 0x1234.
            return (short)((twoByteBuffer[1] << 8) | (twoByteBuffer[0] & 0xFF));
        } 

	/**
	 * Reads count bytes little-endian, starting from the last and most significant one; only that
	 * top byte keeps its sign, so with count 2 the bytes 0x00 0x80 give -32768 rather than 32768.
	 */
	public static int bytesToInt(byte[] buffer, int nOffset, int count) 
        {
            int i;
            int result = 0;
            for (i = count - 1; i >= 0; --i){
                result = result << 8;
                if (i == count - 1){
                    result |= buffer[i + nOffset];
                }else{
                    result |= buffer[i + nOffset] & 0xFF;
                }
            }
            return result;
        } 


	

	/**
	 * Builds a fresh form on each call: a name field of at most 3 characters and numeric month and
	 * day fields of at most 2 digits, filled with defaults. commandAction handles its two
	 * commands.
	 */
	public final void showInputInfo() {
		
		inputInfo = new Form("男主角信息");
		okCommand = new Command("确定", Command.OK, 1);
		backCommand = new Command("返回", Command.BACK, 2);
		male_name = new TextField("请输入男主角姓名", "令扬", 3,
				TextField.ANY);
		male_month = new TextField("请输入男主角生月", "2", 2,
				TextField.NUMERIC);
		male_day = new TextField("请输入男主角生日", "20", 2,
				TextField.NUMERIC);
		inputInfo.append(male_name);
		inputInfo.append(male_month);
		inputInfo.append(male_day);
		inputInfo.addCommand(okCommand);
		inputInfo.addCommand(backCommand);
		inputInfo.setCommandListener(this);
		display.setCurrent(inputInfo);		
		

	}	
	
	 public Command okCommand, backCommand;
	 
	/**
	 * On OK the form stays on screen with an alert until the input passes validation; only then
	 * are the values stored, the form references dropped and the canvas shown.
	 */
	public void commandAction(Command c, Displayable D) {
        
		if (c == okCommand) {//ok
			String name = male_name.getString();
			
			String monthText = male_month.getString();//生月
			String dayText = male_day.getString();//生日
			if (validateInput(name, monthText, dayText)) {
				// validateInput has already confirmed a month of 1-12 and a day within that month,
				// so byteValue cannot overflow.
				byte month = Integer.valueOf(monthText).byteValue();
				byte day = Integer.valueOf(dayText).byteValue();
				CalendarHelper.setHeroInfo(name, month, day);
				clearForms();
				display.setCurrent(gameCanvas);
				MainCanvas.frameCount = 0;
			}
			}
			
            
		else if(c == backCommand){
			clearForms();
			gameCanvas.showMainMenu(-1);
			display.setCurrent(gameCanvas);
			// A loop count of -1 repeats until stopped. It is a no-op while MainCanvas.soundOn
			// is false.
			playSound(5, -1);
		}
	}
	
	/**
	 * Drops every form, field, command and alert reference, so showInputInfo must build new ones
	 * before commandAction can match commands again.
	 */
	private void clearForms(){
		backCommand = null;
		okCommand = null;
		male_day = null; 
		male_month = null; 
		male_name= null;
		inputInfo = null;
		alert = null;
	}

	/**
	 * Checks run in the order name, month, day, and the first failure shows its alert over the
	 * form and returns false. The month is checked first because the day limit indexes daysInMonth
	 * by month, so month 2 reads daysInMonth[2].
	 */
	public boolean validateInput(String name, String monthText, String dayText) {
		if (name.length() <= 0) {
			alert = new Alert("输入姓名错误", "姓名不能为空", null, AlertType.ALARM);
			display.setCurrent(alert, inputInfo);
			return false;
		}
		if (monthText.length() <= 0 || Integer.valueOf(monthText) <= 0
				|| Integer.valueOf(monthText) > 12) {
			alert = new Alert("输入生月错误", "生月要在1-12之间", null, AlertType.ALARM);
			display.setCurrent(alert, inputInfo);
			return false;
		}
		if (dayText.length() <= 0 || Integer.valueOf(dayText) <= 0
				|| Integer.valueOf(dayText) > CalendarHelper.daysInMonth[Integer.valueOf(monthText)]) {
			alert = new Alert("输入生日错误", "生日错误", null, AlertType.ALARM);
			display.setCurrent(alert, inputInfo);
			return false;
		}
		return true;
	}	
	

	/**
	 * Returns null when the entry can't be read or is empty; otherwise its bytes are decoded as
	 * one image.
	 */
	public static Image loadImage(String fileName, int index){

		Image image = null;
		byte[] buffer = null;

		buffer = readResourceBytes(fileName, index);//读取buffer
		if (buffer == null || buffer.length == 0){
			buffer = null;
			return image;
		}else{
			image = Image.createImage(buffer, 0, buffer.length);//待添加数据的缓冲区，要解码的数据在缓冲区中的偏移量，从缓冲区中读取的字节数
			buffer = null;
		}
		return image;
	}
	
	
	/***********************************************/
	/*************Start processing sound************/
	/***********************************************/
	
	public void initSound(){

		// Assigns the shared static player used by every sound method, so initSound must run
		// before any of them.
		soundTrack = AudioPlayer.create(1, "/sound.bin", 7);
	}


	public final void stopSound(){
		soundTrack.stop();
	}

	public void setVolumeLevel(int step){

		// Levels go in steps of 25: step 4 gives 100 and step 0 gives 0.
		soundTrack.setVolume(step * 25);
	}

	public void playSound(int soundIndex, int loopCount){

		// With sound off, nothing plays and lastSoundIndex keeps its old value.
		if (!MainCanvas.soundOn){
			return;
		}


		lastSoundIndex = soundIndex;
		soundTrack.play(soundIndex, loopCount);

	}

	public final void replaySound(){

		// Another track still running, such as the event track, gives way to the remembered one.
		if (lastSoundIndex != currentSoundIndex){
			stopSound();
		}
		playSound(currentSoundIndex, -1);
	}

	public final void playSoundIndex(int soundIndex){

		// The index is stored even while sound is off, so a later replaySound can restart it as an
		// endless loop.
		currentSoundIndex = soundIndex;
		replaySound();
	}

	/********************************************/
	/***************End**************************/
	/********************************************/

	/**************************************************/
	/***************Begin : resource reader**************/
	/**************************************************/

	// Opens the packed resource file and skips to the entry at the given index
	public static InputStream openResourceStream(String fileName, int index) {
		// Layout: a 4-byte little-endian entry count, one 4-byte offset per entry, then the data,
		// with offsets counted from the end of this header. The path resolves through the String
		// class, so names start with '/'. An index past the last entry leaves fileOffset at 0.
		// Returns null on any failure; the caller must close the stream.
		InputStream is = null;
		int count, fileOffset = 0;

		try{
			is = fileName.getClass().getResourceAsStream(fileName);
			is.read(fourByteBuffer);
			count = bytesToInt(fourByteBuffer, 0, 4);

			// Every offset is read, even after the wanted one, so the stream ends at the start of
			// the data before skipping.
			for (int i = 0; i < count; ++i){
				is.read(fourByteBuffer);
				if (i == index){
					fileOffset = bytesToInt(fourByteBuffer, 0, 4);					
				}
			}

			is.skip(fileOffset);

			return is;
		}catch (Exception e){
			is = null;
			return null;
		}
	}


	// Reads the bytes of one entry; its length is the next entry's offset minus its own
	public static byte[] readResourceBytes(String fileName, int index){

		// With offsets 0, 1200 and 3000, index 1 skips 1200 bytes and reads 1800. The last entry
		// has no following offset and runs to the end of the file.
		InputStream is = null;
		byte[] buffer = null;
		int count, fileOffset = 0, fileLength = 0;
		try{
		
			is = fileName.getClass().getResourceAsStream(fileName);
		
			is.read(fourByteBuffer);
			count = bytesToInt(fourByteBuffer, 0, 4);

			// Same header walk as openResourceStream, which also leaves the stream at the data
			// start.
			for (int i = 0; i < count; ++i){
				is.read(fourByteBuffer);
				if (i == index){
					fileOffset = bytesToInt(fourByteBuffer, 0, 4);
				}else if (i == index + 1){
					fileLength = bytesToInt(fourByteBuffer, 0, 4) - fileOffset;
				}
			}

			is.skip(fileOffset);
			if (index == count - 1){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				for (int n; (n = is.read(chunk)) > 0;){
					out.write(chunk, 0, n);
				}
				buffer = out.toByteArray();
			}else{
				buffer = new byte[fileLength];
				// One read may return fewer bytes than asked for, so it reads until the buffer is full.
				new DataInputStream(is).readFully(buffer);
			}
			is.close();	
			return buffer;
		}catch (Exception e){

			// Any failure, including a missing file, yields null, which loadImage treats like an
			// empty entry.
			return null;
		}finally{
			is = null;
		}
	}

	

	/**************************************************/
	/***************End**************************/
	/**************************************************/

}
