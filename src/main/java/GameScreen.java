/*
 * Runs the main play screen: update reads keys and advances the mode picked by the static state
 * byte, and paint draws that mode's layers each frame. Scripted scenes come from binary dialog
 * files that loadDialog parses into parallel per-line arrays. advanceDialog applies each line's
 * time, money and affection effects, and runState switches into menus, shops, the map, dates,
 * training, fades, the RockPaperScissorsScreen or the endings. CalendarHelper holds clock, money,
 * stats and flags, and Background draws the location. List pages are pre-rendered into canvasImage
 * through backBuffer and slid in by slideX. initGame must run before update or paint, because it
 * creates calendar, background and backBuffer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main play screen. The static state picks what update runs and what paint draws. The three
 * overlays (pause, confirm, message) take precedence over the state in that order in both update
 * and paint.
 */
public class GameScreen implements GameStrings {
    /**
     * Map marker positions as {x, y}, indexed by location id (selectedIndex on the map, targetId
     * when picking a date place). drawMap reads [0] and [1], so it must only be given a location
     * whose row is not one of the empty rows 7 to 9. The x value is shifted by the background's
     * horizontal offset when drawn.
     */
    public static final short[][] playerPositions = {
        {201, 149}, {74, 45}, {150, 112}, {28, 105}, {121, 21},
        {141, 251}, {53, 156}, new short[0], new short[0], new short[0],
        {193, 65}
    };
    /**
     * Second marker position per location, indexed the same way as playerPositions; drawMap draws
     * marker frame 1 here and centres the location's icon inside it, 4 px below its top.
     */
    public static final short[][] partnerPositions = {
        {142, 130}, {94, 34}, {171, 112}, {50, 96}, {144, 14},
        {161, 251}, {75, 156}, new short[0], new short[0], new short[0],
        {183, 43}
    };
    /**
     * Id of the dialog most recently loaded; runState event 12 checks it for 430, the dialog a
     * loaded game opens with, and chains on to dialog 425.
     */
    public int dialogId;
    /**
     * Number of records in the current dialog. It is read as a signed byte, so a file holds at
     * most 127 lines, and every per-line array below is sized by it.
     */
    public int lineCount;
    /**
     * Offset within the current line where the visible page starts. tickDialog moves it to lineEnd
     * + 1 + braceCount to show the next page; buildLines(10) cuts the choice title from here.
     */
    public int charIndex;
    /**
     * Index of the last character on the current page: charIndex + 32 (three rows of 11), clamped
     * to the line's last index by startLine.
     */
    public int lineEnd;
    /**
     * Index of the next character drawTypewriterText will draw; it walks from charIndex up to
     * lineEnd + braceCount.
     */
    public int charPos;
    /**
     * Set when the text box must be repainted from scratch. drawDialog and drawChoices clear it
     * after one paint, and tickDialog uses it to redraw every character typed so far in one frame.
     */
    public boolean dirty;
    /**
     * Characters drawTypewriterText emits per paint: 1 while typing, 33 (a whole page) when key 5
     * is pressed early, or the typed count plus one after a redraw request.
     */
    public int charsPerFrame;
    /**
     * True when the current page reaches the end of the line, so key 5 moves to the next record
     * instead of the next page.
     */
    public boolean lineDone;
    /**
     * Asks drawDialog to run startLine before painting; advanceDialog and the page turn in
     * tickDialog set it.
     */
    public boolean needsLayout;
    /**
     * True once the current page is fully typed; drawDialog then shows the blinking arrow and
     * stops calling the typewriter unless dirty is set.
     */
    public boolean textFinished;
    /**
     * True while the message overlay is up. showMessage sets it and tickChoiceQueue clears it when
     * the last queued message is dismissed; it outranks state in both update and paint.
     */
    public static boolean showingOptions;
    /**
     * Confirm dialog id. It selects the prompt row of GameStrings.optionLabels in drawConfirm
     * (except 0, which uses questionTexts) and the branch taken in runMenuAction.
     */
    public int pendingAction;
    public static boolean showingConfirm;
    public static boolean showingPauseMenu;
    /**
     * Current mode code; every change should go through setState so animTick restarts at 0.
     */
    public static byte state;
    /**
     * State to return to after a location fade. openMenuFor stores the state that was active when
     * the background load began; state 22 restores it.
     */
    public byte returnState;
    /**
     * Location id the player is at, 0 to 10, matching itemIconIds; -1 means none and hides the
     * status bar icon. Location ids 6 to 9 count as home in isAtHome.
     */
    public static byte currentItem = -1;
    /**
     * Map cursor location in state 3, moved along GameStrings.locationLinks and entered by
     * enterPlace.
     */
    public byte selectedIndex;
    /**
     * Label array shown in the sliding menu panel; rows are looked up through menuIndex, so hidden
     * entries can be skipped without copying labels.
     */
    public String[] menuItems;
    /**
     * Row-to-entry map for the panel. The count methods fill at most five rows: three partners,
     * the group row and cancel, or four rooms and cancel, or three rooms, the map row and cancel.
     */
    public int[] menuIndex = new int[5];
    /**
     * Labels for tab 2; selectMenuItem treats entry 0 as training, entry 1 as painting and entry 2
     * as closing the panel.
     */
    public static final String[] trainingOptions = {"\u7ec3\u4e60\u827a\u672f", "\u81ea\u5df1\u4f5c\u753b", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * Labels for tab 0; entries 0 to 2 are the three partners, entry 3 the group choice and entry
     * 4 closes the panel.
     */
    public static final String[] socialOptions = {"\u4e0e\u6d77\u84dd\u8c08\u8bdd", "\u4e0e\u5a77\u5a77\u8c08\u8bdd", "\u4e0e\u6d1b\u51dd\u8c08\u8bdd", "\u4e0e\u591a\u4eba\u8c08\u8bdd", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * Labels for tab 7; entries 0 to 2 pick a partner for calendar.selectedOption and entry 3
     * closes the panel.
     */
    public static final String[] meetingOptions = {"\u4e0e\u6d77\u84dd\u7ea6\u4f1a", "\u4e0e\u5a77\u5a77\u7ea6\u4f1a", "\u4e0e\u6d1b\u51dd\u7ea6\u4f1a", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * currentItem values for mainOptions rows 0 to 4. countRoomChoices compares only the first four
     * against currentItem.
     */
    public static final byte[] shopTypes = {
        6, 7, 8, 9, 11
    };
    /**
     * Labels for tab 1; entries 0 to 3 move to the locations in shopTypes, entry 4 opens the map
     * and entry 5 closes the panel.
     */
    public static final String[] mainOptions = {"\u8fdb\u5165\u5ba2\u5385", "\u6d77\u84dd\u623f\u95f4", "\u5a77\u5a77\u623f\u95f4", "\u6d1b\u51dd\u623f\u95f4", "\u57ce\u5e02\u5730\u56fe", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * drawMenuPanel compares menuItems with this array by reference to decide whether to draw its
     * extra hint text.
     */
    public static final String[] dayNames = {"\u661f\u671f \u516d", "\u661f\u671f \u65e5", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * Labels for tab 9; entry 0 opens the status pages, 1 and 2 open owned pages, 3 the job status
     * page and 4 closes the panel.
     */
    public static final String[] statusOptions = {"\u67e5\u770b\u5c5e\u6027", "\u67e5\u770b\u8bfe\u7a0b", "\u67e5\u770b\u7269\u54c1", "\u5de5\u4f5c\u72b6\u6001", "\u653e\u5f03\u64cd\u4f5c"};
    /**
     * Portrait or action animation; drawAnimation paints and ticks it during paint, and null hides
     * it.
     */
    public Animation animation;
    /**
     * Record currently shown; -1 before the first advanceDialog of a file.
     */
    public int lineIndex;
    /**
     * Frame counter shared by the wait and fade states. paint passes it to fillPixels as the alpha
     * nibble, so it runs between 0 and 15 in those states.
     */
    public int waitCounter;
    /**
     * Speaker id for the name box; -1 hides the box and -2 draws the placeholder "??" instead of
     * calendar.speakerName.
     */
    public byte infoId;
    /**
     * Hides the status bar while true; runState event 5 and the state 5 handler reset it to false.
     */
    public boolean hideStatus;
    /**
     * Frame counter for fade-out (13) and fade-in (14); each fade ends once it passes 15, so it
     * lasts 16 ticks.
     */
    public int tickCount;
    public CalendarHelper calendar;
    public MainCanvas mainCanvas;
    public Background background;
    /**
     * The sprite sheets are class-level, so they are loaded when GameScreen is first used and
     * shared by every instance and the static draw helpers.
     */
    public static SpriteSheet uiSheet = SpriteSheet.get(10);
    public static SpriteSheet iconSheet;
    public static SpriteSheet cardSheet = SpriteSheet.get(11);
    public static SpriteSheet buttonSheet;
    public static SpriteSheet cornerSheet;
    public static SpriteSheet characterSheet;
    /**
     * Text of each record. All arrays from here to lineNext are parallel, indexed by line, and
     * rebuilt by loadDialog.
     */
    public String[] dialogLines;
    /**
     * Six presence flags per line for the optional blocks: event, option count, hours, effect,
     * affection choices and location command. advanceDialog clears most of them as it applies
     * them, so a line reached again through lineNext does not apply its effect twice.
     */
    public boolean[][] lineFlags;
    /**
     * runState code for the line, used only when flag 0 is set.
     */
    public byte[] lineEvents;
    /**
     * When flag 1 is set, this value becomes optionCount, the number of choice lines that follow a
     * state 4 event; otherwise optionCount falls back to 2.
     */
    public byte[] lineSpeeds;
    /**
     * Hours to add. Values of 100 or more mean "jump to hour value - 100": at hour 7 a value of
     * 109 adds 109 - 100 - 7 = 2, landing on hour 9.
     */
    public byte[] lineStatDeltas;
    /**
     * Effect pair {kind, argument}. Kind 100 changes pay by half the current job's jobPay,
     * negative when the argument is 0; any other kind goes to calendar.applyEffect.
     */
    public byte[][] lineEffects;
    /**
     * Three {selector, value} pairs. A selector of 0, 1 or 2 queues
     * calendar.changeAffectionMessage(value, selector); any other selector skips its pair.
     */
    public byte[][] lineChoices;
    /**
     * Location command; values up to 11 move currentItem and start a background change when the
     * line is reached.
     */
    public byte[] lineCommands;
    /**
     * Animation kind for the line; -1 clears the portrait.
     */
    public byte[] lineSprites;
    /**
     * Argument for the animation; Animation.play receives it minus 101, after kinds 0 to 2 add
     * portraitOffset.
     */
    public byte[] lineSpriteArgs;
    /**
     * Speaker id copied into infoId when the line starts.
     */
    public byte[] lineInfoIds;
    public byte[] lineNext;
    /**
     * Highlighted option in the confirm box (0 or 1, toggled by tickCheckMenu) and in the state 4
     * choice list (0 to optionCount - 1).
     */
    public int cursor;
    /**
     * Highlighted row in the menu panel; static because nextPage and selectMenuItem pass it to
     * calendar.nextOwnedShop.
     */
    public static int listCursor;
    /**
     * Index of the last panel row (the cancel row), not a count; setPanelRange sizes the panel
     * from it.
     */
    public int listMax;
    /**
     * Highlighted row on the painting list, wrapping between 0 and slotMax.
     */
    public int slotCursor;
    /**
     * Last painting row, calendar.getStat(0) - 1, set by openPaintingMenu.
     */
    public int slotMax;
    /**
     * Location picked on the date-place map in state 18; starts at 6 and moves along
     * locationLinks.
     */
    public static int targetId;
    /**
     * Job listing shown on the job page, alternating 0 and 1 on each flip.
     */
    public int jobPage;
    /**
     * Skill the last training used; 5 is set by runState event 40. tickChoiceQueue and buildLines
     * read it to pick gains, and eventIds[statIndex] needs it within 0 to 5.
     */
    public int statIndex;
    /**
     * Skill labels indexed by skill number; drawStatusPage shows the first six and buildLines(4)
     * labels each job requirement with them.
     */
    public static final String[] skillNames;
    /**
     * Dialog ids 140 to 145 loaded, by statIndex, after messages 54 to 59.
     */
    public static final int[] eventIds;
    /**
     * One 240 x 20 strip of 16-bit pixels (4800 values); fillPixels fills it with one value and
     * stamps it 16 times down the 320 px screen.
     */
    public static final short[] pixelBuffer;
    /**
     * Off-screen 240 x 320 image. backBuffer draws list pages and the post-fade scene into it, so
     * a fade overwrites any page drawn there earlier.
     */
    public static final Image canvasImage;
    public Graphics backBuffer;
    /**
     * Page titles indexed by shopIndex, drawn by drawShopList and drawFlipPage.
     */
    public static final String[] shopNames;
    /**
     * Current page of item tables, 0 to 8. It selects the price table, the itemNames row and the
     * title; static for getItemName.
     */
    public static int shopIndex;
    /**
     * Last page the shop flips to before wrapping back to shopStart (8 for lessons, 4 otherwise).
     */
    public int shopEnd;
    public int shopStart;
    /**
     * Per-tick change of slideX; slideAccel is added to it each tick.
     */
    public int slideVel;
    /**
     * Doubles as the slide mode: -4 slides a page in, 4 slides it out for a page flip, 3 slides it
     * out to close, and 0 means settled and taking input.
     */
    public int slideAccel;
    /**
     * Highlighted item row on shop and gift pages; static so getItemName can read it.
     */
    public static int itemCursor;
    /**
     * Index of the last selectable item row.
     */
    public int itemMax;
    /**
     * Left edge of the sliding page: -240 is fully off the left, 0 fully shown, and -250 or less
     * counts as gone.
     */
    public int slideX;
    /**
     * Top edge of the menu panel per row count, indexed by listMax - 1.
     */
    public static final int[] panelTops;
    /**
     * Bottom edge the panel unrolls to per row count: 120 for listMax 1 up to 200 for listMax 5.
     */
    public static final int[] panelBottoms;
    public int panelTop;
    public int panelBottom;
    /**
     * panelY at which a closing panel is treated as shut: 20 px below panelTop.
     */
    public int panelOpen;
    /**
     * Current bottom edge of the unrolling panel; drawMenuPanel sizes the box and clips rows to
     * it.
     */
    public int panelY;
    /**
     * Pixels per tick the panel moves: 20 to open, -20 to close, 0 when settled and taking input.
     */
    public int panelSpeed;
    /**
     * Top of the option boxes drawn by drawPairDialog and drawChoices (60).
     */
    public static final int dialogTop;
    /**
     * Left edge of the option box, centred from boxWidth.
     */
    public int boxX;
    /**
     * Option box width; 0 means the layout is stale, so the next draw recomputes it.
     */
    public int boxWidth;
    public int boxHeight;
    /**
     * Index of the first wrapped row that belongs to the second option in a pair dialog; the
     * highlight colour switches there.
     */
    public int splitLine;
    /**
     * First wrapped row of each choice in the state 4 list, computed by layoutList.
     */
    public int[] choiceStarts;
    /**
     * Wrapped rows of the current option box. wrapText does not check its bounds, so all options
     * together must fit in 10 rows of 11 characters.
     */
    public String[] wrappedLines = new String[10];
    public int wrappedCount;
    public int scrollPos = 0;
    /**
     * Countdown for state 120, which also picks the tile drawWhitePanel paints.
     */
    public int fadeTicks = 0;
    /**
     * Screen type 0 to 2 for the next RockPaperScissorsScreen, taken from runState codes 80 to 82.
     */
    public int pageIndex = 0;
    public RockPaperScissorsScreen rpsScreen;
    /**
     * Frames since the last setState. It drives the game-over drop and serves as the step id for
     * the rock-paper-scissors load and unload steps.
     */
    public static int animTick;
    public static Graphics paintGraphics;
    /**
     * Ending 0 to 7 taken from states 91 to 98; -1 while no ending is chosen.
     */
    public static int endingType;
    /**
     * Confirm prompts for pendingAction 0, indexed by tabIndex - 2, so only tabs 2 to 6 may open
     * that confirm.
     */
    public static final String[] questionTexts;
    /**
     * Sub-actions collected by collectChoices; two slots, one for each check it makes.
     */
    public byte[] pendingChoices = new byte[2];
    /**
     * How many entries of pendingChoices are left to run.
     */
    public byte pendingCount;
    public byte subAction;
    /**
     * Next slot of pendingChoices to read.
     */
    public byte pendingRead;
    /**
     * Loaded on demand by loadGameOverImage; drawGameOver draws nothing while it is null.
     */
    public static Image gameOverImage;
    /**
     * Suffixes for month (index 0) and day (index 1), matching monthIdx and dayIdx.
     */
    public static final String[] dateUnits;
    /**
     * Job shown on the job page and used by hasRequiredStats, buildLines(4) and
     * calendar.applyForJob.
     */
    public int jobId;
    public int jobPlace;
    /**
     * Name colours per partner on status page 1: [0] is the fill and [1] the outline passed to
     * drawOutlinedText.
     */
    public static final int[][] affinityColors;
    /**
     * Which of the 11 action tabs are usable; prepareMenu only ever sets entries, from calendar
     * flags.
     */
    public boolean[] unlockedOptions = new boolean[11];
    /**
     * Frames left to show the tab label box; set to 15 on each tab change and decremented in
     * drawTabs.
     */
    public int noticeTimer = 0;
    /**
     * Tab labels indexed by tabIndex 0 to 10.
     */
    public static final String[] actionLabels;
    /**
     * First of the five visible tab icons, tabIndex - 2, so the chosen tab sits in the middle
     * slot.
     */
    public static int menuOffset;
    /**
     * Displayed bar width in pixels, 0 to 69, eased one pixel per frame toward the real value by
     * updateProgress.
     */
    public int barWidth;
    /**
     * Icon frame per location id 0 to 10; ids 7, 8 and 9 share frame 7.
     */
    public static final byte[] itemIconIds;
    /**
     * Current typewriter colour; braces in the text switch it and advanceDialog resets it for each
     * new line.
     */
    public static int textColor;
    public static int textShadow;
    public static int savedTextColor;
    public static int savedTextShadow;
    /**
     * Braces consumed on the current page. Positions and the page limit subtract or add it so
     * colour braces take no cell.
     */
    public static int braceCount;
    public static final String[] weekdayNames;
    /**
     * Row highlighted in the pause menu, wrapping over pauseOptions.
     */
    public int pauseCursor = 0;
    /**
     * Pause menu rows: 0 resumes, 1 opens the sound screen and 2 returns to the main menu.
     */
    public static final String[] pauseOptions;
    /**
     * FIFO of message codes with -1 for free slots. showMessage writes the first free slot, so a
     * code is dropped when all six are full; the head is the message on screen.
     */
    public static byte[] choiceQueue;
    /**
     * Row texts for list pages, filled by buildLines; ten slots.
     */
    public String[] entryNames = new String[10];
    /**
     * Right-column values for list pages (price, count or level).
     */
    public String[] entryValues = new String[10];
    /**
     * Text built by buildLines for the message overlay, the letter page and the choice title.
     */
    public String message;
    /**
     * Rows filled in entryNames for the list page being built.
     */
    public int entryCount;
    /**
     * Number of choice lines a state 4 list shows.
     */
    public static int optionCount;
    /**
     * Status page shown, 0 or 1.
     */
    public static int shopPage;
    /**
     * Column of the month in each calendarDates row.
     */
    public static int monthIdx;
    /**
     * Column of the day in each calendarDates row.
     */
    public static int dayIdx;
    /**
     * Dates offered for a date, one {month, day} row each, from calendar.getDates.
     */
    public static byte[][] calendarDates;
    public static int dateCursor;
    /**
     * Two progress steps, -1 while not started. [0] goes 0 (event 111), 1 (map opened from the
     * room list), 2 (item bought), 3 (gift confirmed); [1] goes 0 (event 112) and 1 once a first
     * date is booked. While set, several menus refuse other choices.
     */
    public static byte[] progressFlags;
    /**
     * Selected action tab 0 to 10; it also indexes questionTexts via tabIndex - 2 and picks the
     * list and training handlers.
     */
    public int tabIndex = 0;
    /**
     * Kept across hideNotify and showNotify: MainCanvas restores the time base and mark, and
     * records the state that was showing when the game was hidden.
     */
    public static long timeBase, savedTimeBase, timeMark, savedTimeMark;
    public byte savedState;
    public boolean paused;

    static {
        iconSheet = SpriteSheet.get(12);
        cornerSheet = SpriteSheet.get(13);
        characterSheet = SpriteSheet.get(14);
        buttonSheet = SpriteSheet.get(15);
        skillNames = new String[]{"\u827a\u672f", "\u6f14\u827a", "\u6e38\u6cf3", "\u5065\u7f8e", "\u793c\u4eea",
                "\u793e\u4ea4", "\u5176\u4ed6\u4efb\u610f\u80fd\u529b"};
        eventIds = new int[]{140, 141, 142, 143, 144, 145};
        // 240 * 20 = 4800 entries, one 20-row strip of the screen.
        pixelBuffer = new short[4800];
        canvasImage = Image.createImage(240, 320);
        shopNames = new String[]{"\u670d\u88c5\u5e97", "\u9996\u9970\u5e97", "\u97f3\u50cf\u5e97", "\u793c\u54c1\u5e97",
                "\u4e8b\u4ef6\u7269\u54c1", "\u4f5c\u54c1", "\u827a\u672f\u8bfe\u7a0b", "\u6f14\u827a\u8bfe\u7a0b",
                "\u6e38\u6cf3\u8bfe\u7a0b"};
        panelTops = new int[]{60, 60, 60, 60, 60};
        panelBottoms = new int[]{120, 140, 160, 180, 200};
        // Option boxes start where every panel does, at y 60.
        dialogTop = panelTops[0];
        animTick = 0;
        endingType = -1;
        questionTexts = new String[]{
            "\u8981\u63d0\u9ad8\u827a\u672f\u4fee\u517b\u5417\uff1f",
            "\u8981\u63d0\u9ad8\u6f14\u827a\u80fd\u529b\u5417\uff1f",
            "\u8fdb\u884c\u6e38\u6cf3\u7ec3\u4e60\u5417\uff1f",
            "\u9700\u8981\u953b\u70bc\u8eab\u4f53\u5417\uff1f",
            "\u9700\u8981\u6574\u7406\u4eea\u5bb9\u5417\uff1f"
        };
        dateUnits = new String[]{"\u6708", "\u65e5"};
        affinityColors = new int[][]{{828416, 13631403}, {16731691, 16763866}, {9187327, 14531583}};
        actionLabels = new String[]{"\u5bf9\u8bdd", "\u79fb\u52a8", "\u827a\u672f", "\u6f14\u827a", "\u6e38\u6cf3",
                "\u5065\u7f8e", "\u793c\u4eea", "\u7ea6\u4f1a", "\u6c42\u804c", "\u5c5e\u6027", "\u4f11\u606f"};
        menuOffset = 0;
        itemIconIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 9};
        textColor = 16515022;
        textShadow = 9917696;
        braceCount = 0;
        weekdayNames = new String[]{"\u5468\u516d", "\u5468\u65e5"};
        pauseOptions = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        // All six queue slots start free.
        choiceQueue = new byte[]{-1, -1, -1, -1, -1, -1};
        optionCount = 0;
        monthIdx = 0;
        dayIdx = 1;
        dateCursor = 0;
        // Both progress steps start as not started.
        progressFlags = new byte[]{-1, -1};
    }

    public void setState(byte code) {
        // Every state change restarts the per-state frame count, which the game-over drop and the
        // load steps count from.
        state = code;
        animTick = 0;
    }

    public GameScreen(MainCanvas mainCanvas) {
        this.mainCanvas = mainCanvas;
    }

    /**
     * Resets every static overlay and progress field because they outlive the screen object
     * between games; newGame carries MainCanvas's load mode, as the comment below explains.
     */
    public final void initGame(boolean newGame) {
        showingOptions = false;
        showingConfirm = false;
        showingPauseMenu = false;
        barWidth = 69;
        // Page drawing goes through backBuffer into the shared canvasImage.
        backBuffer = canvasImage.getGraphics();
        endingType = -1;
        progressFlags = null;
        progressFlags = new byte[]{-1, -1};
        for (int idx = 0; idx < choiceQueue.length; idx++) {
            choiceQueue[idx] = -1;
        }
        animTick = 0;
        rpsScreen = null;
        tickCount = 0;
        tabIndex = 0;
        dirty = false;
        pauseCursor = 0;
        animation = null;
        returnState = 0;
        // CalendarHelper must exist before Background, which is built from it, and before any
        // method that reads the clock or flags.
        calendar = new CalendarHelper(this);
        calendar.init(newGame);
        background = new Background(calendar);
        background.activate(newGame);
        // MainCanvas passes its loadMode here, so true is a loaded game: it resumes at location 6
        // with the queued choices. A new game opens dialog 430 in scene state 35.
        if (newGame) {
            currentItem = 6;
            startPending();
        } else {
            currentItem = -1;
            loadDialog(430);
            setState((byte) 35);
        }
        // Background music is picked at random from the 0 to 2 range used throughout this class.
        playBgm(GameMIDlet.randomInRange(0, 2));
    }

    public final void loadDialog(int fileId) {
        // One-time and time-gated ids are refused here, leaving the current state and dialog
        // untouched.
        if (!canEnter(fileId)) {
            return;
        }
        setState((byte) 0);
        calendar.enterDialog(fileId);
        dialogId = fileId;
        lineIndex = -1;
        infoId = -1;
        charsPerFrame = 1;
        // Arrays of the old dialog are released before the new ones are allocated.
        clearDialog();
        try {
            DataInputStream input = new DataInputStream(GameMIDlet.openResourceStream("/dialog_" + fileId / 10 + ".bin", fileId % 10));
            // The count comes first in the stream; each array below gets one slot per line.
            lineCount = input.readByte();
            lineFlags = new boolean[lineCount][6];
            dialogLines = new String[lineCount];
            lineEvents = new byte[lineCount];
            lineSpeeds = new byte[lineCount];
            lineStatDeltas = new byte[lineCount];
            lineEffects = new byte[lineCount][2];
            lineChoices = new byte[lineCount][6];
            lineCommands = new byte[lineCount];
            lineSprites = new byte[lineCount];
            lineSpriteArgs = new byte[lineCount];
            lineInfoIds = new byte[lineCount];
            lineNext = new byte[lineCount];
            // each record: id, text, six optional blocks guarded by a flag, then four fixed bytes
            for (int idx = 0; idx < lineCount; idx++) {
                // Record id byte; it is read to keep the stream aligned but not stored.
                input.readByte();
                dialogLines[idx] = GameMIDlet.readString(input);
                // The assignment stores the presence flag and the if tests it, so the block's
                // bytes are read only when present, keeping the stream aligned.
                if (lineFlags[idx][0] = input.readBoolean()) {
                    lineEvents[idx] = input.readByte();
                }
                if (lineFlags[idx][1] = input.readBoolean()) {
                    lineSpeeds[idx] = input.readByte();
                }
                if (lineFlags[idx][2] = input.readBoolean()) {
                    lineStatDeltas[idx] = input.readByte();
                }
                if (lineFlags[idx][3] = input.readBoolean()) {
                    lineEffects[idx][0] = input.readByte();
                    lineEffects[idx][1] = input.readByte();
                }
                if (lineFlags[idx][4] = input.readBoolean()) {
                    lineChoices[idx][0] = input.readByte();
                    lineChoices[idx][1] = input.readByte();
                    lineChoices[idx][2] = input.readByte();
                    lineChoices[idx][3] = input.readByte();
                    lineChoices[idx][4] = input.readByte();
                    lineChoices[idx][5] = input.readByte();
                }
                if (lineFlags[idx][5] = input.readBoolean()) {
                    lineCommands[idx] = input.readByte();
                }
                // These four bytes are always present, with -1 meaning none for sprite, info and
                // next.
                lineSprites[idx] = input.readByte();
                lineSpriteArgs[idx] = input.readByte();
                lineInfoIds[idx] = input.readByte();
                lineNext[idx] = input.readByte();
            }
            input.close();
            advanceDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nulls each row and then each array so the old dialog can be collected before the next one is
     * allocated.
     */
    public final void clearDialog() {
        if (lineFlags != null) {
            for (int idx = 0; idx < lineFlags.length; idx++) {
                lineFlags[idx] = null;
            }
        }
        lineFlags = null;
        if (dialogLines != null) {
            for (int idx = 0; idx < dialogLines.length; idx++) {
                dialogLines[idx] = null;
            }
        }
        dialogLines = null;
        lineEvents = null;
        lineSpeeds = null;
        lineCommands = null;
        lineStatDeltas = null;
        if (lineEffects != null) {
            for (int idx = 0; idx < lineEffects.length; idx++) {
                lineEffects[idx] = null;
            }
        }
        lineEffects = null;
        if (lineChoices != null) {
            for (int i = 0; i < lineChoices.length; i++) {
                lineChoices[i] = null;
            }
        }
        lineChoices = null;
        lineSprites = null;
        lineSpriteArgs = null;
        lineInfoIds = null;
        lineNext = null;
    }

    /**
     * Paired ids share a one-time slot: once calendar has recorded either id of a pair, neither
     * may load. Ids 431 to 438 wait until calendar.clock reaches 670, and 533 only loads before
     * progress step [0] starts. -1, the value pendingDialog gives when none is pending, is always
     * refused.
     */
    public final boolean canEnter(int id) {
        switch (id) {
            case -1:
                return false;
            case 40:
            case 41:
                if (calendar.hasEvent(40) || calendar.hasEvent(41)) {
                    return false;
                }
                break;
            case 50:
            case 51:
                if (calendar.hasEvent(50) || calendar.hasEvent(51)) {
                    return false;
                }
                break;
            case 60:
            case 61:
                if (calendar.hasEvent(60) || calendar.hasEvent(61)) {
                    return false;
                }
                break;
            case 90:
            case 91:
                if (calendar.hasEvent(90) || calendar.hasEvent(91)) {
                    return false;
                }
                break;
            case 92:
            case 93:
                if (calendar.hasEvent(92) || calendar.hasEvent(93)) {
                    return false;
                }
                break;
            case 98:
            case 99:
                if (calendar.hasEvent(98) || calendar.hasEvent(99)) {
                    return false;
                }
                break;
            case 431:
            case 432:
            case 433:
            case 434:
            case 435:
            case 436:
            case 437:
            case 438:
                if (calendar.clock < 670) {
                    return false;
                }
                break;
            case 465:
            case 466:
                if (calendar.hasFlag(465) || calendar.hasFlag(466)) {
                    return false;
                }
                break;
            case 485:
            case 486:
                if (calendar.hasFlag(485) || calendar.hasFlag(486)) {
                    return false;
                }
                break;
            case 514:
            case 517:
                if (calendar.hasFlag(514) || calendar.hasFlag(517)) {
                    return false;
                }
                break;
            case 523:
            case 524:
                if (calendar.hasFlag(523) || calendar.hasFlag(524)) {
                    return false;
                }
                break;
            case 533:
                if (progressFlags[0] != -1) {
                    return false;
                }
                break;
            default:
                break;
        }
        // Side effects run only for ids that passed every check above.
        switch (id) {
            case 440:
            case 441:
            case 442:
            case 443:
            case 444:
                // The player starts nothing while a track runs, so the game's track stops first.
                mainCanvas.midlet.stopSound();
                mainCanvas.midlet.playSound(3, -1);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds one 16-bit 4444 ARGB value: colorHigh goes to the top nibble, the alpha, and colorLow
     * fills the colour bits. Callers pass (0, waitCounter), so waitCounter 8 gives 0x8000, black
     * at about half alpha, and 15 gives opaque black.
     */
    public final void fillPixels(Graphics graphics, int colorLow, int colorHigh) {
        int packed = colorHigh << 12 | colorLow;
        for (int idx = 0; idx < pixelBuffer.length; idx++) {
            pixelBuffer[idx] = (short) packed;
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Sixteen strips of 20 rows cover the 320 px screen, reusing the same 240 x 20 buffer each
        // time.
        for (int row = 0; row < 320; row += 20) {
            directGraphics.drawPixels(pixelBuffer, true, 0, 240, 0, row, 240, 20, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    /**
     * On the map (state 3) the player is never at home; otherwise locations 6 to 9 count as home.
     */
    public static final boolean isAtHome() {
        if (state == 3) {
            return false;
        }
        return currentItem == 7 || currentItem == 8 || currentItem == 9 || currentItem == 6;
    }

    public final void advanceDialog() {
        if (lineIndex >= 0) {
            // The choice flag is cleared first, so the next call skips this block and goes on to
            // the rest of the line.
            if (lineFlags[lineIndex][4]) {
                lineFlags[lineIndex][4] = false;
                for (int row = 0; row < 3; row++) {
                    for (int choice = 0; choice < 3; choice++) {
                        // Example: bytes {1, 5, 9, 0, 0, 3} queue changeAffectionMessage(5, 1) and
                        // changeAffectionMessage(3, 0); selector 9 matches no value 0 to 2, so its
                        // pair is skipped.
                        if (lineChoices[lineIndex][row * 2] == choice) {
                            showMessage(calendar.changeAffectionMessage(lineChoices[lineIndex][row * 2 + 1], choice));
                        }
                    }
                }
                return;
            }
            if (lineFlags[lineIndex][2]) {
                lineFlags[lineIndex][2] = false;
                // Example: at hour 20 a stored 122 adds 122 - 100 - 20 = 2, landing on hour 22; a
                // stored 3 simply adds 3.
                calendar.addHours(lineStatDeltas[lineIndex] >= 100 ? lineStatDeltas[lineIndex] - 100 - calendar.getHour() : lineStatDeltas[lineIndex]);
            }
            if (lineFlags[lineIndex][3]) {
                lineFlags[lineIndex][3] = false;
                if (lineEffects[lineIndex][0] == 100) {
                    // Example: with jobPay 80, 80 * 50 / 100 = 40; argument 1 adds 40 and argument
                    // 0 subtracts 40.
                    calendar.changePay(GameStrings.jobPay[calendar.getJob(0)] * 50 * (lineEffects[lineIndex][1] == 0 ? -1 : 1) / 100);
                } else {
                    calendar.applyEffect(lineEffects[lineIndex][0], lineEffects[lineIndex][1]);
                }
            }
            if (lineFlags[lineIndex][0]) {
                // Only event 4 keeps its flag, so a line that opens a choice list does so again
                // whenever lineNext leads back to it.
                if (lineEvents[lineIndex] != 4) {
                    lineFlags[lineIndex][0] = false;
                }
                // A true result leaves lineIndex on this line; the new state later calls
                // advanceDialog to carry on.
                if (runState(lineEvents[lineIndex])) {
                    return;
                }
            }
            // For a state 4 event this sets how many following lines are offered as choices.
            if (lineFlags[lineIndex][1]) {
                optionCount = lineSpeeds[lineIndex];
            } else {
                optionCount = 2;
            }
            if (lineNext[lineIndex] != -1) {
                lineIndex = lineNext[lineIndex];
            } else {
                lineIndex++;
            }
        } else {
            lineIndex = 0;
        }
        // Commands above 11 are ignored here.
        if (lineFlags[lineIndex][5] && lineCommands[lineIndex] <= 11) {
            updateItem(lineCommands[lineIndex]);
            openMenuFor(lineCommands[lineIndex]);
        }
        // Sprite kinds 3 to 7 and 9 use the stored argument as is, and any other kind clears the
        // portrait.
        if (lineSprites[lineIndex] != -1) {
            int spriteArg;
            switch (lineSprites[lineIndex]) {
                case 0:
                case 1:
                case 2:
                    // Portrait kinds 0 to 2 add the partner's portraitOffset (0, 5, 10, 15 or
                    // 20) to the line's argument.
                    spriteArg = portraitOffset(lineSprites[lineIndex]) + lineSpriteArgs[lineIndex];
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    spriteArg = lineSpriteArgs[lineIndex];
                    break;
                case 9:
                    spriteArg = lineSpriteArgs[lineIndex];
                    break;
                default:
                    spriteArg = -1;
                    break;
            }
            if (spriteArg != -1) {
                // Example: kind 3 with a stored argument of 105 calls Animation.play(3, 4, 120,
                // 240).
                animation = Animation.play(lineSprites[lineIndex], spriteArg - 101, 120, 240);
            } else {
                clearPortrait();
            }
        } else {
            clearPortrait();
        }
        // Starting a new line resets paging and colours, so a brace left open on the previous line
        // does not carry over.
        infoId = lineInfoIds[lineIndex];
        lineEnd = 0;
        charIndex = 0;
        charPos = 0;
        textColor = 16515022;
        textShadow = 9917696;
        needsLayout = true;
    }

    /**
     * Moves currentItem to the current line's command when it is below 11; codes 11 and above
     * leave it unchanged.
     */
    public final void updateItem(byte code) {
        if (code >= 11) {
            return;
        }
        if (code == 6 || code == 7 || code == 8 || code == 9) {
            currentItem = 6;
        }
        currentItem = lineCommands[lineIndex];
    }

    /**
     * Runs one dialog event. Returns true when advanceDialog must stop on the current line, which
     * every code does except 0, 4, 36 and 47 to 56; those return false so the dialog moves on to
     * the next line at once. Unlisted codes also return true.
     */
    public final boolean runState(byte code) {
        switch (code) {
            case 0:
                setState((byte) 0);
                return false;
            case 1:
                // Leaving a scene away from home sends the player to location 6 before the action
                // menu opens.
                if (!isAtHome()) {
                    currentItem = 6;
                }
                clearPortrait();
                setState((byte) 1);
                mainCanvas.midlet.replaySound();
                openMenuFor(currentItem);
                break;
            case 4:
                setState((byte) 4);
                // Choice list setup: cursor on the first option, boxWidth 0 to force a fresh
                // layout, and the title taken from the rest of the current line.
                cursor = 0;
                boxWidth = 0;
                buildLines(10);
                return false;
            case 5:
                if (isAtHome()) {
                    playBgm(GameMIDlet.randomInRange(0, 2));
                }
                setState((byte) 3);
                selectDefault();
                openMenuFor((byte) 11);
                hideStatus = false;
                break;
            case 6: {
                setState((byte) 6);
                // The first owned page is searched from -1; with none owned, state 17 shows
                // message 30 over the scene.
                int slot = calendar.nextOwnedShop(-1, 2);
                if (slot == -1) {
                    setState((byte) 17);
                    showMessage((byte) 30);
                    break;
                }
                shopIndex = slot;
                itemMax = calendar.lastOwnedRow(shopIndex);
                buildLines(9);
                drawFlipPage();
                resetSlide();
                break;
            }
            case 11:
                // enterShop(0) opens pages 6 to 8 and any other value pages 0 to 4.
                enterShop(currentItem);
                buildLines(8);
                drawShopList();
                break;
            case 12:
                // Dialog 430, the opening of a loaded game, always chains into dialog 425.
                if (dialogId == 430) {
                    loadDialog(425);
                } else {
                    clearPortrait();
                    currentItem = 6;
                    // Any pending event dialog starts first; only without one does the action menu
                    // open.
                    if (!tryStart(0)) {
                        setState((byte) 1);
                    }
                    openMenuFor(currentItem);
                }
                mainCanvas.midlet.replaySound();
                break;
            case 19:
                // Night sequence: job ads are rolled first (giving the location to wake at), then
                // the day is closed, the date advanced and the morning set, and finally the
                // morning's pending dialog plays.
                currentItem = calendar.rollJobAds();
                calendar.closeDay();
                calendar.nextDate();
                calendar.wakeUp();
                playBgm(GameMIDlet.randomInRange(0, 2));
                loadDialog(calendar.pendingDialog((byte) 1));
                openMenuFor(currentItem);
                break;
            case 20:
                // Spends 60 and moves to state 20, whose next update loads dialog 110 +
                // calendar.selectedOption.
                calendar.spendStamina(60);
                setState((byte) 20);
                currentItem = 6;
                openMenuFor(currentItem);
                playBgm(GameMIDlet.randomInRange(0, 2));
                break;
            case 30:
                setState((byte) 0);
                lineEnd = 0;
                charIndex = 0;
                needsLayout = true;
                infoId = -1;
                // Jumps forward by 1 + nextRandom(48) lines, then repaints from the first page of
                // that line.
                lineIndex = lineIndex + 1 + GameMIDlet.nextRandom(48);
                break;
            case 32:
                // Inside the scene state 35 this event does nothing; state 32 fades out and
                // returns to 35.
                if (state != 35) {
                    setState((byte) 32);
                    waitCounter = 0;
                }
                break;
            case 34:
                // From the scene state 35 the same fade uses state 43, which paints the scene
                // background instead of the location.
                setState(state == 35 ? (byte) 43 : (byte) 34);
                waitCounter = 0;
                break;
            case 36:
                setState((byte) 36);
                // State 36 counts waitCounter back down from 15 with tickBack, undoing a dark
                // overlay before state 0 returns.
                waitCounter = 15;
                return false;
            case 38:
                setState((byte) 0);
                showMessage(calendar.giveGift(shopIndex, itemCursor));
                break;
            case 40:
                setState((byte) 40);
                statIndex = 5;
                buildLines(5);
                calendar.spendStamina(10);
                calendar.addHours(1);
                showMessage((byte) 15);
                break;
            case 46:
                prepareMenu();
                break;
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                // Codes 47 to 56 select difficulty 0 to 9.
                calendar.setDifficulty(code - 47);
                setState((byte) 0);
                return false;
            case 80:
            case 81:
            case 82:
                // Starts the chain into the RockPaperScissorsScreen: states 80 to 82 fade for 15
                // frames, 87 loads, 83 fades back and 84 plays.
                waitCounter = 0;
                // pageIndex 0 to 2 is later passed as the type of the screen built in
                // runRpsLoadStep.
                pageIndex = code - 80;
                setState(code);
                break;
            case 90:
                setState((byte) 90);
                break;
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
                // States 91 to 98 fade for 15 frames before update hands control to the ending
                // screen.
                setState(code);
                waitCounter = 0;
                break;
            case 111:
                if (progressFlags[0] == -1) {
                    progressFlags[0] = 0;
                }
                if (!isAtHome()) {
                    currentItem = 6;
                }
                setState((byte) 1);
                openMenuFor(currentItem);
                break;
            case 112:
                if (progressFlags[1] == -1) {
                    progressFlags[1] = 0;
                }
                calendar.placeHeroine((byte) 6, 1);
                if (!isAtHome()) {
                    currentItem = 6;
                }
                setState((byte) 1);
                openMenuFor(currentItem);
                break;
            case 120:
                setState((byte) 120);
                // State 120 shows the white panel for 6 updates, since update moves on once
                // --fadeTicks drops below 0, then advances the dialog.
                fadeTicks = 5;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called once per paint in state 87 with animTick as the step id, so each step runs in its own
     * frame while the progress bar fills toward 10. Step 3 frees animation set 0 to 9, step 7
     * creates set 10 to 15, and step 10 builds the screen, enters state 83 and plays track 4.
     */
    public final void runRpsLoadStep(int id, int arg, int type) {
        MainCanvas.drawProgressBar(id, arg, paintGraphics);
        switch (id) {
            case 3:
                releaseAnimations(-1);
                break;
            case 7:
                applyAnimations(-1);
                break;
            case 10:
                if (rpsScreen != null) {
                    rpsScreen.releaseSprites();
                }
                rpsScreen = null;
                rpsScreen = new RockPaperScissorsScreen(this, type);
                setState((byte) 83);
                playBgm(4);
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of runRpsLoadStep, run per paint in state 88: step 3 drops the screen, step 5 frees
     * set 10 to 15, step 7 recreates set 0 to 9, and step 10 enters state 86. The set choice
     * relies on currentItem not being -1.
     */
    public void runRpsUnloadStep(int id, int arg) {
        MainCanvas.drawProgressBar(id, arg, paintGraphics);
        switch (id) {
            case 3:
                if (rpsScreen != null) {
                    rpsScreen.releaseSprites();
                }
                rpsScreen = null;
                break;
            case 5:
                releaseAnimations(currentItem);
                break;
            case 7:
                applyAnimations(currentItem);
                break;
            case 10:
                setState((byte) 86);
                playBgm(GameMIDlet.randomInRange(0, 2));
                break;
            default:
                break;
        }
    }

    /**
     * State 80 to 82 fade-in to black; after 15 frames the music stops and loading starts in state
     * 87.
     */
    public final void tickWait() {
        waitCounter++;
        if (waitCounter >= 15) {
            mainCanvas.midlet.stopSound();
            setState((byte) 87);
        }
    }

    /**
     * Counts the 15 left by tickWait back down so the dark overlay clears over the loaded screen
     * before play (state 84).
     */
    public final void tickWaitBack() {
        waitCounter--;
        if (waitCounter <= 0) {
            setState((byte) 84);
        }
    }

    /**
     * Fade used on the way out of the minigame (state 85); at 15 it stops the sound and starts the
     * unload steps.
     */
    public final void tickWaitLong() {
        waitCounter++;
        if (waitCounter >= 15) {
            mainCanvas.midlet.stopSound();
            setState((byte) 88);
        }
    }

    /**
     * Counts down after unloading (state 86), then resumes the dialog at the line after the event.
     */
    public final void endWait() {
        waitCounter--;
        if (waitCounter <= 0) {
            setState((byte) 0);
            advanceDialog();
        }
    }

    /**
     * Close mode: accel 3 from x 0 goes -48, -93, -135, -174, -210, -243, -273, so closeSlidePanel
     * runs on the 7th tick.
     */
    public final void startSlideClose() {
        slideVel = -48;
        slideAccel = 3;
    }

    /**
     * Flip mode: accel 4 from x 0 passes -250 on the 7th tick (-252), where nextPage rebuilds the
     * page and resetSlide slides it back in.
     */
    public final void startPageFlip() {
        slideVel = -48;
        slideAccel = 4;
    }

    /**
     * Enter mode: from -240 with speed 48 and accel -4, x goes -192, -148, -108, -72, -40, -12,
     * 12, and is clamped to 0 and settled on the 7th tick. The item cursor also returns to the top
     * row.
     */
    public final void resetSlide() {
        slideVel = 48;
        slideAccel = -4;
        slideX = -240;
        itemCursor = 0;
    }

    /**
     * Category 0 is the lesson pages 6 to 8, anything else the item pages 0 to 4; each page offers
     * rows 0 to 4.
     */
    public final void enterShop(int categoryId) {
        setState((byte) 11);
        resetSlide();
        if (categoryId == 0) {
            shopIndex = 6;
            shopStart = 6;
            shopEnd = 8;
            itemMax = 4;
        } else {
            shopIndex = 0;
            shopStart = 0;
            shopEnd = 4;
            itemMax = 4;
        }
    }

    public final void clearPortrait() {
        animation = null;
    }

    /**
     * updateProgress runs even under an overlay, so the bar keeps easing while a message is up.
     */
    public final void update() {
        updateProgress();
        if (showingPauseMenu) {
            tickPauseMenu();
            return;
        }
        if (showingConfirm) {
            tickCheckMenu();
            return;
        }
        if (showingOptions) {
            tickChoiceQueue();
            return;
        }
        switch (state) {
            case 0:
            case 35:
                tickDialog();
                break;
            case 1:
                openActionMenu();
                break;
            case 2:
                tickTalk();
                break;
            case 3:
                tickMap();
                break;
            case 4:
                tickDialogChoice();
                break;
            case 5:
                if (isAtHome()) {
                    playBgm(GameMIDlet.randomInRange(0, 2));
                }
                setState((byte) 3);
                selectDefault();
                openMenuFor((byte) 11);
                hideStatus = false;
                break;
            case 6:
                // While a page slides, input is ignored; the handler only runs once slideAccel is
                // 0.
                if (slideAccel == 0) {
                    tickGiftMenu();
                    break;
                }
                tickSlide();
                break;
            case 8:
                tickAndReturn();
                break;
            case 9:
                tickSleep();
                break;
            case 10:
                if (slideAccel == 0) {
                    tickStatusPages();
                    break;
                }
                tickSlide();
                break;
            case 11:
                if (slideAccel == 0) {
                    tickItemMenu();
                    break;
                }
                tickSlide();
                break;
            case 13:
                tickFadeOut();
                break;
            case 14:
                tickFadeIn();
                break;
            case 18:
                tickDatePlace();
                break;
            case 20:
                // State 20 is left at once, because loadDialog sets state 0.
                loadDialog(110 + calendar.selectedOption);
                break;
            case 21:
                // Waits for the new background, then renders the next scene into canvasImage for
                // the fade-in to reveal. The full location change is 13 (fade out), 21 (black
                // until loaded), 14 (fade in) and 22 (restore returnState).
                if (!background.isLoading()) {
                    renderReturnScene();
                    tickCount = 0;
                    setState((byte) 14);
                }
                break;
            case 22:
                // Restores the state that was active when the location change began.
                setState(returnState);
                break;
            case 23:
            case 39:
                if (slideAccel == 0) {
                    tickLetter();
                    break;
                }
                tickSlide();
                break;
            case 24:
                if (slideAccel == 0) {
                    tickJobDetail();
                    break;
                }
                tickSlide();
                break;
            case 25:
                // The panel takes input only after it has finished unrolling.
                if (panelSpeed == 0) {
                    tickMenuBrowse();
                    break;
                }
                tickPanel();
                break;
            case 26:
                if (slideAccel == 0) {
                    tickOwnedPages();
                    break;
                }
                tickSlide();
                break;
            case 27:
                tickWorkday();
                break;
            case 28:
                tickSpecial();
                break;
            case 29:
                tickPaintingSession();
                break;
            case 31:
                if (slideAccel == 0) {
                    tickJobStatus();
                    break;
                }
                tickSlide();
                break;
            case 32:
                tickWaitSlide();
                break;
            case 33:
                if (slideAccel == 0) {
                    tickPaintingMenu();
                    break;
                }
                tickSlide();
                break;
            case 34:
            case 43:
                tickWaitFrames();
                break;
            case 36:
                tickBack();
                break;
            case 46:
                tickTabMenu();
                break;
            case 80:
            case 81:
            case 82:
                tickWait();
                break;
            case 83:
                tickWaitBack();
                break;
            case 85:
                tickWaitLong();
                break;
            case 86:
                endWait();
                break;
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
                // States 91 to 98 map to endingType 0 to 7 before MainCanvas takes over.
                endingType = state - 91;
                tickToEnding();
                break;
            case 118:
                tickCalendarView();
                break;
            case 120:
                // Pre-decrement, so a start of 5 runs six updates before the dialog moves on.
                if (--fadeTicks < 0) {
                    setState((byte) 0);
                    advanceDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Eases barWidth one pixel per frame toward getCurrentBar * 69 / getMaxBar, except during the
     * fades. Example: 30 of 60 gives 2070 / 60 = 34, so a width of 30 reaches 34 in four frames.
     */
    public final void updateProgress() {
        if (state != 13 && state != 14) {
            int target = calendar.getCurrentBar() * 69 / calendar.getMaxBar();
            if (barWidth != target) {
                barWidth += target > barWidth ? 1 : -1;
            }
        }
    }

    /**
     * Painting list input: keys 2 and 8 wrap the cursor, 5 confirms an unowned painting when
     * hasStamina(60) allows, and the right soft key slides the page away.
     */
    public final void tickPaintingMenu() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--slotCursor < 0) {
                slotCursor = slotMax;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++slotCursor > slotMax) {
                slotCursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            if (!calendar.hasStamina(60)) {
                refuseAction();
                return;
            }
            if (!calendar.ownsPainting(slotCursor)) {
                openConfirm((byte) 7);
            } else {
                showMessage((byte) 2);
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        }
    }

    /**
     * Resets the box layout and puts the cursor on the first option. dirty makes the title repaint
     * on the next frame.
     */
    public final void openConfirm(byte action) {
        cursor = 0;
        boxWidth = 0;
        pendingAction = action;
        showingConfirm = true;
        dirty = true;
    }

    /**
     * Acts only on key 5: a dismissal notice just slides away, while a letter asks through confirm
     * 4 whether to take the offer.
     */
    public final void tickLetter() {
        if (!MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            return;
        }
        switch (subAction) {
            case 0:
                setState((byte) 23);
                startSlideClose();
                break;
            case 1:
                openConfirm((byte) 4);
                break;
            default:
                break;
        }
    }

    // repaints the scene that was on screen before a fade into the off-screen buffer
    public final void renderReturnScene() {
        // Draws into backBuffer, so the result lands in canvasImage for drawFadeIn to copy. The
        // layers match what paint draws for returnState.
        backBuffer.setFont(MainCanvas.smallFont);
        switch (returnState) {
            case 1:
            case 20:
                drawHeader(backBuffer);
                drawBackground(backBuffer);
                drawBox(backBuffer, 0, 240, 240, 80, 0, calendar.getBgIndex());
                drawStatusBar(backBuffer);
                drawTabs(backBuffer);
                drawSoftKeys(backBuffer);
                break;
            case 3:
            case 18:
                drawBackground(backBuffer);
                break;
            case 10:
            case 23:
            case 24:
            case 26:
            case 31:
            case 39:
                drawHeader(backBuffer);
                drawBackground(backBuffer);
                drawBox(backBuffer, 0, 240, 240, 80, 0, calendar.getBgIndex());
                drawAnimation(backBuffer);
                drawStatusBar(backBuffer);
                drawSoftKeys(backBuffer);
                break;
            case 27:
                drawHeader(backBuffer);
                drawBackground(backBuffer);
                drawBox(backBuffer, 0, 240, 240, 80, 0, calendar.getBgIndex());
                drawAnimation(backBuffer);
                drawStatusBar(backBuffer);
                drawSoftKeys(backBuffer);
                break;
            default:
                drawHeader(backBuffer);
                drawBackground(backBuffer);
                drawBox(backBuffer, 0, 240, 240, 80, 0, calendar.getBgIndex());
                drawAnimation(backBuffer);
                drawHint(backBuffer);
                drawStatusBar(backBuffer);
                drawSoftKeys(backBuffer);
                break;
        }
    }

    /**
     * Rebuilds the next page into canvasImage when a flip has slid the old one out; tickSlide then
     * calls resetSlide to slide it in.
     */
    public final void nextPage() {
        switch (state) {
            case 6:
            case 26: {
                // A -1 from nextOwnedShop keeps the current page but still redraws it.
                int slot = calendar.nextOwnedShop(shopIndex, listCursor);
                if (slot != -1) {
                    shopIndex = slot;
                    itemMax = calendar.lastOwnedRow(shopIndex);
                }
                buildLines(9);
                drawFlipPage();
                break;
            }
            case 10:
                shopPage++;
                if (shopPage > 1) {
                    shopPage = 0;
                }
                drawStatusPage();
                break;
            case 11:
                // Shop pages wrap from shopEnd back to shopStart, for example 4 to 0 or 8 to 6.
                if (++shopIndex > shopEnd) {
                    shopIndex = shopStart;
                }
                buildLines(8);
                drawShopList();
                break;
            case 24:
                if (++jobPage >= 2) {
                    jobPage = 0;
                }
                // The job listing is re-read for the new page before its detail lines are rebuilt.
                jobId = calendar.getListedJob(jobPage);
                jobPlace = calendar.getListedPlace(jobPage);
                buildLines(4);
                drawJobDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Decides where each page goes once its slide-out finishes: shops and gift pages resume the
     * dialog, status and owned pages return to the menu panel, the letter runs the next queued
     * choice, and the painting page starts the painting in progress.
     */
    public final void closeSlidePanel() {
        switch (state) {
            case 6:
            case 11:
                setState((byte) 0);
                advanceDialog();
                break;
            case 10:
                setState((byte) 25);
                break;
            case 23:
                // The letter and notice pages continue with the next queued sub-action or, once
                // none remain, the work check and pending dialog.
                processChoice();
                break;
            case 24:
                setState((byte) 1);
                break;
            case 26:
            case 31:
                setState((byte) 25);
                break;
            case 33:
                // After confirm 7 a painting is in progress, so the session starts; backing out
                // with none leaves the panel open.
                if (calendar.getPainting((byte) 0) == -1) {
                    setState((byte) 25);
                    break;
                }
                startPaintingSession();
                break;
            case 39: {
                int dialog = calendar.pendingDialog((byte) 0);
                if (dialog == -1) {
                    setState((byte) 1);
                    return;
                }
                loadDialog(dialog);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the page one tick and acts on the mode stored in slideAccel: -4 settles at 0, 4 flips
     * to the next page past -250, and any other value (3 for closing) hands over to
     * closeSlidePanel past -250.
     */
    public final void tickSlide() {
        slideX += slideVel;
        slideVel += slideAccel;
        switch (slideAccel) {
            case -4:
                if (slideX >= 0) {
                    slideX = 0;
                    slideAccel = 0;
                }
                break;
            case 4:
                if (slideX <= -250) {
                    nextPage();
                    resetSlide();
                }
                break;
            default:
                if (slideX <= -250) {
                    closeSlidePanel();
                }
                break;
        }
    }

    /**
     * Opening adds 20 a tick until panelBottom: for listMax 2 the panel starts at 80 and stops at
     * 140 after three ticks. Closing subtracts 20 from panelBottom until panelOpen is reached,
     * then returns to the action menu.
     */
    public final void tickPanel() {
        panelY += panelSpeed;
        if (panelSpeed > 0) {
            if (panelY >= panelBottom) {
                panelY = panelBottom;
                panelSpeed = 0;
            }
        } else if (panelY <= panelOpen) {
            setState((byte) 1);
        }
    }

    public final void paint(Graphics graphics) {
        // Kept so that runRpsLoadStep and runRpsUnloadStep can draw their progress bar outside
        // paint.
        paintGraphics = graphics;
        // Any exception while drawing is printed and the frame is dropped without rethrowing.
        try {
            switch (state) {
                case 0:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawDialog(graphics);
                    drawHint(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 1:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawPartnerIcons(graphics);
                    drawTabs(graphics);
                    drawAnimation(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 2:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawAnimation(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 3:
                case 18:
                    drawBackground(graphics);
                    drawMap(graphics);
                    break;
                case 4:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawHint(graphics);
                    drawStatusBar(graphics);
                    drawOptionList(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 5:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 6:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    if (slideAccel != 0) {
                        drawAnimation(graphics);
                    }
                    drawItemPage(graphics);
                    break;
                case 8:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    // waitCounter counts down in state 8, so the black overlay lightens back to
                    // the scene.
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 9:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawTabs(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    // waitCounter counts up in state 9, darkening the screen before the night's
                    // sleep.
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 10:
                case 26:
                case 31:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTabs(graphics);
                    drawSoftKeys(graphics);
                    // While sliding, the animation and panel show under the page; once settled
                    // only the page is drawn over the frame.
                    if (slideAccel != 0) {
                        drawAnimation(graphics);
                        drawMenuPanel(graphics);
                    }
                    drawSlidePage(graphics);
                    break;
                case 11:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    // During the slide a hint box stands in for the text box and soft keys.
                    if (slideAccel != 0) {
                        drawAnimation(graphics);
                        drawPickHint(graphics);
                    } else {
                        drawTextBox(graphics);
                        drawSoftKeys(graphics);
                    }
                    drawItemPage(graphics);
                    break;
                case 13:
                    // Only style 0 is used; the others are selectable through the second argument.
                    drawFadeOut(graphics, 0);
                    break;
                case 14:
                    drawFadeIn(graphics, 0);
                    break;
                case 15:
                case 16:
                    drawBackground(graphics);
                    break;
                case 17:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawStatusBar(graphics);
                    break;
                case 21:
                    mainCanvas.fillScreen(graphics, 0);
                    break;
                case 23:
                case 39:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawSlidePage(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 24:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTabs(graphics);
                    drawSoftKeys(graphics);
                    if (slideAccel != 0) {
                        drawAnimation(graphics);
                    }
                    drawSlidePage(graphics);
                    break;
                case 25:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawPartnerIcons(graphics);
                    drawAnimation(graphics);
                    drawTabs(graphics);
                    drawStatusBar(graphics);
                    drawMenuPanel(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 27:
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawAnimation(graphics);
                    drawTextBox(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 28:
                case 29:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawAnimation(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 32:
                case 34:
                case 36:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawTextBox(graphics);
                    drawHint(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 33:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTabs(graphics);
                    if (slideAccel != 0) {
                        drawAnimation(graphics);
                        drawMenuPanel(graphics);
                    }
                    drawPaintingPage(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 35:
                    drawBackgroundScene(graphics);
                    drawDialog(graphics);
                    drawHint(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 37:
                    drawBackgroundScene(graphics);
                    break;
                case 43:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                    drawBackgroundScene(graphics);
                    drawTextBox(graphics);
                    drawHint(graphics);
                    drawSoftKeys(graphics);
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 44:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 46:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawPartnerIcons(graphics);
                    drawAnimation(graphics);
                    drawTabs(graphics);
                    drawStatusBar(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 80:
                case 81:
                case 82:
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 83:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTextBox(graphics);
                    drawSoftKeys(graphics);
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 84:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTextBox(graphics);
                    drawSoftKeys(graphics);
                    // The RockPaperScissorsScreen is both drawn and advanced from paint, so it
                    // runs once per frame.
                    rpsScreen.paint(graphics);
                    rpsScreen.update();
                    break;
                case 85:
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 86:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawStatusBar(graphics);
                    drawTextBox(graphics);
                    drawSoftKeys(graphics);
                    fillPixels(graphics, 0, waitCounter);
                    break;
                case 87:
                    // animTick counts from 0 after setState(87), so each frame runs the next load
                    // step.
                    runRpsLoadStep(animTick, 10, pageIndex);
                    break;
                case 88:
                    runRpsUnloadStep(animTick, 10);
                    break;
                case 90:
                    drawBackgroundScene(graphics);
                    drawGameOver(graphics);
                    break;
                case 118:
                    drawHeader(graphics);
                    drawBackground(graphics);
                    drawAnimation(graphics);
                    drawStatusBar(graphics);
                    drawTabs(graphics);
                    drawCalendarDates(graphics);
                    drawSoftKeys(graphics);
                    break;
                case 120:
                    drawWhitePanel(graphics);
                    drawTextBox(graphics);
                    drawStatusBar(graphics);
                    break;
                default:
                    break;
            }
            if (showingPauseMenu) {
                drawPauseMenu(graphics);
            } else if (showingConfirm) {
                drawConfirm(graphics);
            } else if (showingOptions) {
                drawChoicePrompt(graphics);
            }
            animTick++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title is message, which buildLines(10) set to the rest of the current line when the list
     * opened.
     */
    public final void drawOptionList(Graphics graphics) {
        drawChoices(graphics, message, optionCount);
    }

    public final void drawPickHint(Graphics graphics) {
        if (!showingOptions && !showingConfirm) {
            drawBox(graphics, 0, 240, 240, 80, 0, calendar.getBgIndex());
            drawWrapped(graphics, "\u8bf7\u6162\u6162\u6311\u9009", 21, 249, 11, 18);
        }
    }

    /**
     * The text box is skipped while an overlay draws its own.
     */
    public final void drawTextBox(Graphics graphics) {
        if (!showingOptions && !showingConfirm) {
            drawBox(graphics, 0, 240, 240, 80, 0, calendar.getBgIndex());
        }
    }

    /**
     * Darkens for 15 frames, then state 36 counts the same waitCounter back down, and the dialog
     * moves on in between.
     */
    public final void tickWaitFrames() {
        if (++waitCounter >= 15) {
            setState((byte) 36);
            advanceDialog();
        }
    }

    /**
     * After the 15-frame fade the scene state 35 resumes and the dialog advances.
     */
    public final void tickWaitSlide() {
        if (++waitCounter >= 15) {
            setState((byte) 35);
            advanceDialog();
        }
    }

    /**
     * Counts the dark overlay back down and returns to plain dialog at 0.
     */
    public final void tickBack() {
        if (--waitCounter <= 0) {
            setState((byte) 0);
        }
    }

    /**
     * waitCounter is passed on as the ending screen's timer once the 15-frame fade completes.
     */
    public final void tickToEnding() {
        if (++waitCounter >= 15) {
            mainCanvas.setScreen(MainCanvas.S_TO_ENDING);
            mainCanvas.timer = waitCounter;
        }
    }

    /**
     * After the fade: the night's sleep begins the next day and the scene state 37 is entered.
     * Confirm 11 opens unless flag 540 is set and weekday is 1, in which case message 61 opens.
     */
    public final void tickSleep() {
        if (++waitCounter >= 15) {
            calendar.spendStamina(-1);
            calendar.addHours(-1);
            setState((byte) 37);
            if (!calendar.hasFlag(540)) {
                openConfirm((byte) 11);
                return;
            }
            if (calendar.weekday != 1) {
                openConfirm((byte) 11);
            } else {
                showMessage((byte) 61);
            }
        }
    }

    /**
     * Prompt, then first and second option texts; the prompt for pendingAction 0 depends on the
     * selected tab.
     */
    public final void drawConfirm(Graphics graphics) {
        drawPairDialog(graphics, pendingAction == 0 ? questionTexts[tabIndex - 2] : GameStrings.optionLabels[pendingAction][0],
                GameStrings.optionLabels[pendingAction][1], GameStrings.optionLabels[pendingAction][2]);
    }

    /**
     * Queues sub-action 0 first when dismissalDue, then 1 when letterDue. The dismissal check also
     * clears the job and the absences.
     */
    public final void collectChoices() {
        // Both checks run once per call, so at most two sub-actions are queued, in
        // dismissal-then-letter order.
        pendingRead = 0;
        pendingCount = 0;
        if (calendar.dismissalDue()) {
            pendingChoices[pendingCount++] = 0;
            calendar.clearJob();
            calendar.clearAbsences();
        }
        if (calendar.letterDue()) {
            pendingChoices[pendingCount++] = 1;
        }
    }

    /**
     * State 44 paints the plain scene behind the confirm. subAction is kept for tickLetter when
     * the page later shows.
     */
    public final void setSubAction(byte sub) {
        setState((byte) 44);
        subAction = sub;
        switch (sub) {
            case 0:
                openConfirm((byte) 6);
                break;
            case 1:
                openConfirm((byte) 3);
                break;
            default:
                break;
        }
    }

    /**
     * Drains one queued sub-action per call. Each confirm outcome calls back here (directly or
     * through the letter page), so the queue empties one step at a time. Once empty, a due and
     * not-late workday asks through confirm 1; otherwise any pending dialog starts.
     */
    public final void processChoice() {
        setState((byte) 1);
        if (pendingCount-- > 0) {
            setSubAction(pendingChoices[pendingRead++]);
            return;
        }
        if (calendar.workDue() && !calendar.isLateForWork()) {
            openConfirm((byte) 1);
        } else {
            int dialog = calendar.pendingDialog((byte) 0);
            if (dialog == -1) {
                return;
            }
            loadDialog(dialog);
        }
    }

    /**
     * Collects the day's sub-actions and runs the first, or the workday or dialog check when none
     * are due.
     */
    public final void startPending() {
        collectChoices();
        processChoice();
    }

    /**
     * State 8 counts waitCounter down; when it hits 0 the day's queued checks run.
     */
    public final void tickAndReturn() {
        if (--waitCounter <= 0) {
            startPending();
        }
    }

    /**
     * Draws a filled box and restores the full-screen clip. Style 0 draws a fixed frame part at
     * (0, 240) whatever the position given, so it is only used for the bottom text box. Style 1
     * adds three nested outlines, and style 2 a fourth plus corner pieces 4 to 7.
     */
    public static final void drawBox(Graphics graphics, int x, int y, int width, int height, int style, int bgIndex) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(16758585);
        graphics.fillRect(x, y, width, height);
        if (style == 0) {
            characterSheet.drawPart(graphics, 0, 240, 5, 0, 0);
        } else if (style == 1) {
            graphics.setColor(8405248);
            graphics.drawRect(x, y, width - 1, height - 1);
            graphics.setColor(16056161);
            graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
            graphics.setColor(8405248);
            graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        } else {
            graphics.setColor(8405248);
            graphics.drawRect(x, y, width - 1, height - 1);
            graphics.setColor(16056161);
            graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
            graphics.setColor(8405248);
            graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
            graphics.setColor(14978816);
            graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
            buttonSheet.drawPart(graphics, x, y, 4, 0, 0);
            buttonSheet.drawPart(graphics, x, y + height - buttonSheet.getPartHeight(5), 5, 0, 0);
            buttonSheet.drawPart(graphics, x + width - buttonSheet.getPartWidth(6), y, 6, 0, 0);
            buttonSheet.drawPart(graphics, x + width - buttonSheet.getPartWidth(7), y + height - buttonSheet.getPartHeight(7), 7, 0, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Partners currently at location 6 get icon frames 29 to 31 at x 190, 206 and 222.
     */
    public final void drawPartnerIcons(Graphics graphics) {
        for (int idx = 0; idx < 3; idx++) {
            if (calendar.whereIs(idx) == 6) {
                uiSheet.drawPart(graphics, 190 + idx * 16, 42, 29 + idx, 0, 0);
            }
        }
    }

    public final void drawSoftKeys(Graphics graphics) {
        uiSheet.drawPart(graphics, 2, 310, 5, 0, 0);
        uiSheet.drawPart(graphics, 230, 310, 6, 0, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Errors are printed and swallowed, leaving gameOverImage null.
     */
    public static final void loadGameOverImage() {
        try {
            gameOverImage = GameMIDlet.loadImage("/gameover.bin", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void releaseGameOverImage() {
        gameOverImage = null;
    }

    // drops the game-over image in with a short bounce, then waits for key 5
    public final void drawGameOver(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (gameOverImage == null) {
            return;
        }
        if (animTick < 4) {
            graphics.drawImage(gameOverImage, 120, 160 / (4 - animTick), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (animTick < 8) {
            graphics.drawImage(gameOverImage, 120, 80 + 80 / (animTick - 3), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (animTick < 12) {
            graphics.drawImage(gameOverImage, 120, 80 + 80 / (12 - animTick), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (animTick < 14) {
            graphics.drawImage(gameOverImage, 120, 120 + 40 / (animTick - 11), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (animTick < 16) {
            graphics.drawImage(gameOverImage, 120, 120 + 40 / (16 - animTick), Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.drawImage(gameOverImage, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(16777215);
            // The prompt shows for 2 frames out of every 4.
            if (animTick % 4 < 2) {
                graphics.drawString("\u6309'5'\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 180, Graphics.TOP | Graphics.HCENTER);
            }
            if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
                mainCanvas.setScreen(MainCanvas.S_BACK_TO_MENU);
            }
        }
    }

    /**
     * Pausing is refused while a sliding page (shop, status, job or gift list) is up.
     */
    public final boolean canPause() {
        if (state != 11 && state != 26 && state != 24 && state != 31 && state != 10 && state != 6) {
            return true;
        }
        return false;
    }

    public final void drawBackgroundScene(Graphics graphics) {
        background.clearBackground(graphics);
    }

    /**
     * The box grows with panelY and rows are clipped at panelY - 4, so rows appear as the panel
     * unrolls. Under an overlay everything is clipped above y 240. Rows sit 21 px apart from
     * panelTop + 8, and the pointer appears only once the panel has settled.
     */
    public final void drawMenuPanel(Graphics graphics) {
        if (!showingOptions && !showingConfirm) {
            graphics.setClip(0, 0, 240, 320);
        } else {
            graphics.setClip(0, 0, 240, 240);
        }
        byte bg = calendar.getBgIndex();
        drawBox(graphics, 60, panelTop, 120, panelY - panelTop, 2, bg);
        int top = panelTop + 8;
        if (!showingOptions && !showingConfirm) {
            graphics.setClip(0, 0, 240, panelY - 4);
        } else {
            graphics.setClip(0, 0, 240, 240);
        }
        for (int idx = 0; idx <= listMax; idx++) {
            if (idx == listCursor) {
                drawOutlinedText(graphics, 16776502, 14449664, menuItems[menuIndex[idx]], 120, top + idx * 21, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(7881728);
                graphics.drawString(menuItems[menuIndex[idx]], 120, top + idx * 21, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (panelSpeed == 0) {
            int y = top + 21 * listCursor;
            // Under an overlay, a pointer row lower than 231 would be hidden, so it is skipped.
            if (y <= 231 || !showingOptions && !showingConfirm) {
                drawPointer(graphics, 65, y + 5, showingOptions || showingConfirm);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        if (menuItems == dayNames) {
            drawWrapped(graphics, "\u8bf7\u9009\u62e9\u7ea6\u4f1a\u65f6\u95f4\u548c\u5730\u70b9", 21, 249, 11, 18);
        }
    }

    /**
     * Draws the shop page into canvasImage. Rows sit 20 px apart from y 80, matching the pointer
     * that drawItemPage places at 80 + itemCursor * 20 + 5.
     */
    public final void drawShopList() {
        drawBox(backBuffer, 0, 46, 240, 194, 1, calendar.getBgIndex());
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u7ffb\u9875", 6, 234, Graphics.LEFT | Graphics.BOTTOM);
        String money = new StringBuffer().append("\u91d1\u94b1\uff1a").append(calendar.getMoney()).toString();
        backBuffer.drawString(money, 120, 234, Graphics.HCENTER | Graphics.BOTTOM);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        backBuffer.drawString(shopNames[shopIndex], 22, 60, Graphics.LEFT | Graphics.TOP);
        backBuffer.drawString("\u4ef7\u683c", 198, 60, Graphics.LEFT | Graphics.TOP);
        int y = 80;
        for (int idx = 0; idx < entryCount; idx++) {
            backBuffer.drawString(entryNames[idx], 10, y, Graphics.LEFT | Graphics.TOP);
            backBuffer.drawString(entryValues[idx], 184, y, Graphics.LEFT | Graphics.TOP);
            y += 20;
        }
    }

    /**
     * Centres the box vertically: the shift binds after the subtraction, so y = (320 - height) >>
     * 1. With three dates and a 16 px font the box is 68 px tall at y 126. Month text is
     * right-aligned to 118 and day text left-aligned from 122.
     */
    public final void drawCalendarDates(Graphics graphics) {
        byte bg = calendar.getBgIndex();
        int length = calendarDates.length;
        int x = 70;
        int y = 320 - (length * MainCanvas.smallFont.getHeight() + 20) >> 1;
        drawBox(graphics, x, y, 100, length * MainCanvas.smallFont.getHeight() + 20, 2, bg);
        for (int idx = 0; idx < length; idx++) {
            if (dateCursor == idx) {
                drawOutlinedText(graphics, 16776502, 14449664, new StringBuffer().append(calendarDates[idx][monthIdx]).append(dateUnits[monthIdx]).toString(), 118,
                        y + 10 + MainCanvas.smallFont.getHeight() * idx, Graphics.RIGHT | Graphics.TOP);
                drawOutlinedText(graphics, 16776502, 14449664, new StringBuffer().append(calendarDates[idx][dayIdx]).append(dateUnits[dayIdx]).toString(), 122,
                        y + 10 + MainCanvas.smallFont.getHeight() * idx, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setColor(7881728);
                graphics.drawString(new StringBuffer().append(calendarDates[idx][monthIdx]).append(dateUnits[monthIdx]).toString(), 118,
                        y + 10 + MainCanvas.smallFont.getHeight() * idx, Graphics.RIGHT | Graphics.TOP);
                graphics.drawString(new StringBuffer().append(calendarDates[idx][dayIdx]).append(dateUnits[dayIdx]).toString(), 122,
                        y + 10 + MainCanvas.smallFont.getHeight() * idx, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Copies the pre-rendered page shifted by slideX, clipped to the 46 to 240 page area; the
     * pointer follows slotCursor in 20 px rows.
     */
    public final void drawPaintingPage(Graphics graphics) {
        graphics.setClip(slideX, 46, 240, 194);
        graphics.drawImage(canvasImage, slideX, 0, Graphics.LEFT | Graphics.TOP);
        drawPointer(graphics, slideX + 4, 80 + slotCursor * 20 + 5, showingOptions || showingConfirm);
    }

    public final void drawItemPage(Graphics graphics) {
        graphics.setClip(slideX, 46, 240, 194);
        graphics.drawImage(canvasImage, slideX, 0, Graphics.LEFT | Graphics.TOP);
        drawPointer(graphics, slideX + 4, 80 + itemCursor * 20 + 5, showingOptions || showingConfirm);
    }

    public final void drawSlidePage(Graphics graphics) {
        graphics.setClip(slideX, 46, 240, 194);
        graphics.drawImage(canvasImage, slideX, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The pointer wobbles between x - 1 and x + 1 every two frames unless still is set.
     */
    public static final void drawPointer(Graphics graphics, int x, int y, boolean still) {
        uiSheet.drawPart(graphics, x + (!still && MainCanvas.frameCount % 4 >= 2 ? 1 : -1), y, 33, 0, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Names use 18 px cells, 9 per row, and counts use narrower 12 px cells.
     */
    public final void drawPaintingList() {
        int nameX = 10;
        int countX = 204;
        int y = 80;
        drawBox(backBuffer, 0, 46, 240, 194, 1, calendar.getBgIndex());
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        drawWrapped(backBuffer, "\u540d\u79f0", 22, 60, 9, 18);
        drawWrapped(backBuffer, "\u6b21\u6570", 198, 60, 9, 18);
        for (int idx = 0; idx < entryCount; idx++) {
            drawWrapped(backBuffer, entryNames[idx], nameX, y, 9, 18);
            drawWrapped(backBuffer, entryValues[idx], countX, y, 9, 12);
            y += 20;
        }
    }

    /**
     * Each entry may wrap, so y advances 20 px for every row drawWrapped reports.
     */
    public final void drawJobDetail() {
        int x = 15;
        int y = 56;
        drawBox(backBuffer, 0, 46, 240, 194, 1, calendar.getBgIndex());
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u7ffb\u9875", 6, 234, Graphics.LEFT | Graphics.BOTTOM);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        for (int idx = 0; idx < entryCount; idx++) {
            y += 20 * drawWrapped(backBuffer, entryNames[idx], x, y, 9, 18);
        }
    }

    public final void drawJobStatus() {
        int x = 15;
        int y = 56;
        drawBox(backBuffer, 0, 46, 240, 194, 1, calendar.getBgIndex());
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        for (int idx = 0; idx < entryCount; idx++) {
            y += 20 * drawWrapped(backBuffer, entryNames[idx], x, y, 9, 18);
        }
    }

    public final void drawMessagePage() {
        drawBox(backBuffer, 0, 46, 240, 194, 2, calendar.getBgIndex());
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        drawWrapped(backBuffer, message, 39, 56, 9, 18);
    }

    /**
     * Same layout as drawShopList, with levels in the right column instead of prices.
     */
    public final void drawFlipPage() {
        int nameX = 10;
        int levelX = 204;
        int y = 80;
        byte bg = calendar.getBgIndex();
        drawBox(backBuffer, 0, 46, 240, 194, 1, bg);
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u7ffb\u9875", 6, 234, Graphics.LEFT | Graphics.BOTTOM);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        backBuffer.drawString(shopNames[shopIndex], 22, 60, Graphics.LEFT | Graphics.TOP);
        backBuffer.drawString("\u7b49\u7ea7", 198, 60, Graphics.LEFT | Graphics.TOP);
        for (int idx = 0; idx < entryCount; idx++) {
            backBuffer.drawString(entryNames[idx], nameX, y, Graphics.LEFT | Graphics.TOP);
            backBuffer.drawString(entryValues[idx], levelX, y, Graphics.LEFT | Graphics.TOP);
            y += 20;
        }
    }

    /**
     * Every listed requirement must be met; a job with an empty requirement array always passes.
     */
    public final boolean hasRequiredStats() {
        int length = GameStrings.jobStatGains[jobId].length;
        for (int idx = 0; idx < length; idx++) {
            if (calendar.getStat(idx) < GameStrings.jobStatGains[jobId][idx]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Page 0 lists six skills in two columns (even indexes at x 20, odd at x 140) over three 20 px
     * rows from y 126. Page 1 lists each partner's affinity and then redraws the name outlined in
     * that partner's colours over the plain text.
     */
    public final void drawStatusPage() {
        byte bg = calendar.getBgIndex();
        int[] affinities = calendar.getAffinities();
        drawBox(backBuffer, 0, 46, 240, 194, 2, bg);
        backBuffer.setFont(MainCanvas.smallFont);
        backBuffer.setColor(7881728);
        backBuffer.drawString("\u7ffb\u9875", 6, 234, Graphics.LEFT | Graphics.BOTTOM);
        backBuffer.drawString("\u8fd4\u56de", 234, 234, Graphics.RIGHT | Graphics.BOTTOM);
        switch (shopPage) {
            case 0: {
                String money = new StringBuffer().append("\u91d1\u94b1:").append(calendar.getMoney()).toString();
                backBuffer.drawString(money, 120, 76, Graphics.HCENTER | Graphics.TOP);
                backBuffer.drawString("\u4f60\u7684\u4e2a\u4eba\u80fd\u529b:", 20, 106, Graphics.LEFT | Graphics.TOP);
                for (int idx = 0; idx < 6; idx++) {
                    StringBuffer buffer = new StringBuffer(skillNames[idx]);
                    buffer.append(":");
                    int x = idx % 2 == 0 ? 20 : 140;
                    int y = 126 + idx / 2 * 20;
                    backBuffer.drawString(buffer.toString(), x, y, Graphics.LEFT | Graphics.TOP);
                    backBuffer.drawString(calendar.getSkillText(idx), x + 80, y, Graphics.RIGHT | Graphics.TOP);
                }
                break;
            }
            case 1: {
                String money = new StringBuffer().append("\u91d1\u94b1:").append(calendar.getMoney()).toString();
                backBuffer.drawString(money, 120, 76, Graphics.HCENTER | Graphics.TOP);
                backBuffer.drawString("\u4f60\u548c\u5973\u4e3b\u89d2\u7684\u5173\u7cfb:", 20, 106, Graphics.LEFT | Graphics.TOP);
                for (int idx = 0; idx < 3; idx++) {
                    StringBuffer buffer = new StringBuffer(CalendarHelper.getPartnerName(idx));
                    buffer.append("\u7684\u597d\u611f\u5ea6: ");
                    buffer.append(affinities[idx]);
                    backBuffer.drawString(buffer.toString(), 20, 126 + 20 * idx, Graphics.LEFT | Graphics.TOP);
                    drawOutlinedText(backBuffer, affinityColors[idx][0], affinityColors[idx][1], CalendarHelper.getPartnerName(idx), 20, 126 + 20 * idx, Graphics.LEFT | Graphics.TOP);
                    backBuffer.setColor(7881728);
                }
                break;
            }
            default:
                break;
        }
        backBuffer.setClip(0, 0, 240, 320);
    }

    public final void drawHeader(Graphics graphics) {
        graphics.setColor(16758585);
        graphics.fillRect(0, 0, 240, 40);
    }

    /**
     * Enters the tab state 46, shows the label for 15 frames and centres the current tab. The flag
     * checks only ever turn tabs on, so a tab stays unlocked once a flag has been seen.
     */
    public final void prepareMenu() {
        setState((byte) 46);
        noticeTimer = 15;
        menuOffset = tabIndex - 2;
        clearPortrait();
        if (calendar.hasFlag(425)) {
            unlockedOptions[0] = true;
        }
        if (calendar.hasFlag(536)) {
            unlockedOptions[1] = true;
        }
        if (calendar.hasFlag(420)) {
            unlockedOptions[2] = true;
        }
        if (calendar.hasFlag(421)) {
            unlockedOptions[3] = true;
        }
        if (calendar.hasFlag(422)) {
            unlockedOptions[4] = true;
        }
        if (calendar.hasFlag(423)) {
            unlockedOptions[10] = true;
        }
        if (calendar.hasFlag(537)) {
            unlockedOptions[5] = true;
        }
        if (calendar.hasFlag(424)) {
            unlockedOptions[6] = true;
        }
        if (calendar.hasFlag(426)) {
            unlockedOptions[7] = true;
        }
        if (calendar.hasFlag(427)) {
            unlockedOptions[9] = true;
        }
        if (calendar.hasFlag(429)) {
            unlockedOptions[8] = true;
        }
    }

    /**
     * Draws the bottom action bar only when no overlay covers it. Locked tabs use card frame 11 +
     * tab.
     */
    public final void drawTabs(Graphics graphics) {
        if (!showingOptions && !showingConfirm) {
            graphics.setClip(0, 0, 240, 320);
            drawBox(graphics, 0, 240, 240, 80, 0, 0);
            characterSheet.drawPart(graphics, 10, 256, 6, 0, 0);
            characterSheet.drawPart(graphics, 190, 262, 7, 0, 0);
            characterSheet.drawPart(graphics, 240 - characterSheet.getPartWidth(2) >> 1, 245, 2, 0, 0);
            // five visible action icons, wrapping around the eleven actions
            for (int idx = 0; idx < 5; idx++) {
                int option = menuOffset + idx;
                if (option >= 11) {
                    option -= 11;
                }
                if (option < 0) {
                    option += 11;
                }
                if (unlockedOptions[option]) {
                    cardSheet.drawPart(graphics, 68 + 21 * idx + 1, 250, option, 0, 0);
                } else {
                    cardSheet.drawPart(graphics, 68 + 21 * idx + 1, 250, 11 + option, 0, 0);
                }
            }
            for (int idx = 0; idx < 6; idx++) {
                characterSheet.drawPart(graphics, 35 + idx * 30, 289, 3, 0, 0);
                // Until the fortune is told, a cover part hides each of the six slots.
                if (!calendar.fortuneTold) {
                    characterSheet.drawPart(graphics, 35 + idx * 30 + (characterSheet.getPartWidth(3) - characterSheet.getPartWidth(4)) / 2,
                            289 + (characterSheet.getPartHeight(3) - characterSheet.getPartHeight(4)) / 2, 4, 0, 0);
                } else {
                    cardSheet.drawPart(graphics, 35 + idx * 30 + 1, 290, 2 + idx, 0, 0);
                    // Reads fortuneLevels[month - 1], so month must be at least 1 once
                    // fortuneTold is set.
                    characterSheet.drawPart(graphics, 35 + idx * 30 + 1 - 7, 285,
                            CalendarHelper.fortuneFavours[calendar.fortuneLevels[calendar.month - 1]][idx] > 0 ? 0 : 1, 0, 0);
                }
            }
            // Post-decrement: the label box shows on the first 15 frames after a tab change, then
            // noticeTimer goes negative.
            if (noticeTimer-- > 0) {
                drawBox(graphics, 90, 214, 60, 26, 1, 0);
                if (unlockedOptions[tabIndex]) {
                    drawOutlinedText(graphics, 16776502, 14449664, actionLabels[tabIndex], 120, 235, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.setColor(0);
                    graphics.drawString(actionLabels[tabIndex], 120, 235, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    public final void drawStatusBar(Graphics graphics) {
        if (hideStatus) {
            return;
        }
        byte bg = calendar.getBgIndex();
        uiSheet.drawPart(graphics, 0, 0, 4, 0, 0);
        uiSheet.drawPart(graphics, 210, 5, bg, 0, 0);
        graphics.setClip(0, 0, 240, 320);
        // Computes the real width here rather than the eased barWidth.
        int width = 69 * calendar.getCurrentBar() / calendar.getMaxBar();
        graphics.setColor(16711680);
        graphics.fillRect(39, 28, width, 2);
        drawDigits(graphics, calendar.getHour(), 115, 24, true);
        uiSheet.drawPart(graphics, 129, 24, 18, 0, 0);
        // A fixed "00" follows the hour digits.
        drawDigits(graphics, 0, 136, 24, true);
        drawDigits(graphics, calendar.getMonth(), 78, 4, false);
        uiSheet.drawPart(graphics, 92, 3, 27, 0, 0);
        drawDigits(graphics, calendar.getDay(), 105, 4, false);
        uiSheet.drawPart(graphics, 119, 3, 26, 0, 0);
        uiSheet.drawPart(graphics, 145, 3, 19, 0, 0);
        // Frame 20 + weekday - 1, so getWeekday must return at least 1.
        uiSheet.drawPart(graphics, 172, 3, 20 + calendar.getWeekday() - 1, 0, 0);
        // -1 means no location, so no icon is drawn.
        if (currentItem != -1) {
            iconSheet.drawPart(graphics, 156, 22, itemIconIds[currentItem], 0, 0);
        }
    }

    /**
     * Digit frames start at 8, so digit d is frame d + 8. Only values 0 to 99 fit two digits.
     * Padded 7 draws frames 8 and 15; unpadded draws only frame 15 at x + 7, keeping the digit
     * right-aligned.
     */
    public void drawDigits(Graphics graphics, int value, int x, int y, boolean padded) {
        int tens = value / 10;
        int ones = value % 10;
        if (padded) {
            uiSheet.drawPart(graphics, x, y, tens + 8, 0, 0);
            uiSheet.drawPart(graphics, x + 7, y, ones + 8, 0, 0);
        } else {
            if (tens > 0) {
                uiSheet.drawPart(graphics, x, y, tens + 8, 0, 0);
            }
            uiSheet.drawPart(graphics, x + 7, y, ones + 8, 0, 0);
        }
    }

    /**
     * Marks either the date target (state 18) or the map cursor. Location 6 always gets icon frame
     * 8 instead of its itemIconIds entry.
     */
    public final void drawMap(Graphics graphics) {
        if (!showingOptions && !showingConfirm) {
            int offset = background.getOffsetX();
            int location = state == 18 ? targetId : selectedIndex;
            cornerSheet.drawPart(graphics, playerPositions[location][0] - offset, playerPositions[location][1], 0, 0, 0);
            cornerSheet.drawPart(graphics, partnerPositions[location][0] - offset, partnerPositions[location][1], 1, 0, 0);
            if (location == 6) {
                iconSheet.drawPart(graphics, partnerPositions[location][0] + (cornerSheet.getPartWidth(1) - iconSheet.getPartWidth(8)) / 2 - offset, partnerPositions[location][1] + 4, 8, 0, 0);
            } else {
                iconSheet.drawPart(graphics, partnerPositions[location][0] + (cornerSheet.getPartWidth(1) - iconSheet.getPartWidth(itemIconIds[location])) / 2 - offset, partnerPositions[location][1] + 4, itemIconIds[location], 0, 0);
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Runs 16 ticks, since it waits until tickCount passes 15.
     */
    public final void tickFadeOut() {
        if (++tickCount > 15) {
            setState((byte) 21);
        }
    }

    public final void tickFadeIn() {
        if (++tickCount > 15) {
            setState((byte) 22);
        }
    }

    /**
     * Style 0 blackens five random 8 x 8 cells in each 8 px row per frame. Style 1 widens 17 bars
     * spaced 15 px by tickCount. Style 2 fills one side of a shrinking ring every tick, four ticks
     * per ring of 22 x 26 px.
     */
    public final void drawFadeOut(Graphics graphics, int style) {
        switch (style) {
            case 0:
                graphics.setColor(0);
                // Paints 5 random 8 x 8 cells per 8 px row in each frame, across 30 columns (240
                // px). Coverage is not complete; tickFadeOut moves on after 16 ticks regardless.
                for (int row = 0; row < 320; row += 8) {
                    for (int count = 0; count < 5; count++) {
                        graphics.fillRect(GameMIDlet.nextRandom(30) * 8, row, 8, 8);
                    }
                }
                break;
            case 1:
                graphics.setColor(0);
                for (int idx = 0; idx < 17; idx++) {
                    graphics.fillRect(idx * 15, 0, tickCount, 320);
                }
                break;
            case 2: {
                graphics.setColor(0);
                int ring = tickCount / 4;
                switch (tickCount % 4) {
                    case 0:
                        graphics.fillRect(ring * 22, ring * 26, 22, 320 - 26 * ring * 2);
                        break;
                    case 1:
                        graphics.fillRect(ring * 22, 320 - (ring + 1) * 26, 240 - 22 * ring * 2, 26);
                        break;
                    case 2:
                        graphics.fillRect(240 - (ring + 1) * 22, ring * 26, 22, 320 - 26 * ring * 2);
                        break;
                    case 3:
                        graphics.fillRect(ring * 22, ring * 26, 240 - 22 * ring * 2, 26);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Style 0 copies five random 8 x 8 cells per row from canvasImage each frame, revealing the
     * scene renderReturnScene prepared.
     */
    public final void drawFadeIn(Graphics graphics, int style) {
        switch (style) {
            case 0:
                for (int row = 0; row < 320; row += 8) {
                    for (int count = 0; count < 5; count++) {
                        graphics.setClip(GameMIDlet.nextRandom(30) * 8, row, 8, 8);
                        graphics.drawImage(canvasImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                break;
            default:
                break;
        }
    }

    public final void drawBackground(Graphics graphics) {
        background.paint(graphics);
    }

    /**
     * Covers the play area below the 40 px header in white, then draws the background tile picked
     * by fadeTicks.
     */
    public final void drawWhitePanel(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 40, 240, 200);
        background.paintTile(graphics, fadeTicks);
    }

    /**
     * The name box is hidden while messages are up and when infoId is -1.
     */
    public void drawHint(Graphics graphics) {
        if (showingOptions) {
            return;
        }
        if (infoId != -1) {
            drawBox(graphics, 180, 214, 60, 26, 1, 0);
            drawOutlinedText(graphics, 16776502, 14449664, infoId == -2 ? "??" : calendar.speakerName(infoId), 210, 235, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    // draws text char by char in fixed cells; returns the number of rows used
    public final int drawWrapped(Graphics graphics, String text, int x, int y, int perLine, int cellWidth) {
        // Example: 20 characters at 11 per row return (20 - 1) / 11 + 1 = 2 rows; an empty string
        // returns 1 because (-1) / 11 truncates to 0.
        int cellX = x;
        int cellY = y;
        int length = text.length();
        for (int idx = 0; idx < length; idx++) {
            char ch = text.charAt(idx);
            drawPlainChar(graphics, cellX + (cellWidth - MainCanvas.smallFont.charWidth(ch)) / 2, cellY, ch);
            if ((idx + 1) % perLine == 0) {
                cellX = x;
                cellY += 20;
            } else {
                cellX += cellWidth;
            }
        }
        return (length - 1) / perLine + 1;
    }

    public final void drawPlainChar(Graphics graphics, int x, int y, char ch) {
        graphics.setColor(7881728);
        graphics.setFont(MainCanvas.smallFont);
        graphics.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the eight neighbours in textShadow, then the glyph in textColor, so the current
     * highlight colours apply.
     */
    public final void drawCharOutlined(Graphics graphics, int x, int y, char ch) {
        graphics.setColor(textShadow);
        graphics.setFont(MainCanvas.smallFont);
        graphics.drawChar(ch, x - 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x + 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x, y + 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawChar(ch, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(textColor);
        graphics.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Same eight-neighbour outline as drawCharOutlined, but for whole strings with explicit
     * colours.
     */
    public final void drawOutlinedText(Graphics graphics, int color, int outline, String text, int x, int y, int anchor) {
        graphics.setColor(outline);
        graphics.setFont(MainCanvas.smallFont);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    // typewriter output; '{' and '}' switch the highlight colors and take no cell
    public final void drawTypewriterText(Graphics graphics) {
        String text = dialogLines[lineIndex];
        int length = dialogLines[lineIndex].length();
        // A blank line is swapped for two spaces, but the length limit still uses the original
        // length.
        if (text == null || text.equals("")) {
            text = "  ";
        }
        // Draws up to charsPerFrame characters and ends the page early on the line's end or the
        // page limit.
        for (int idx = 0; idx < charsPerFrame; idx++) {
            if (charPos >= length) {
                textFinished = true;
                lineDone = true;
                return;
            }
            char ch = text.charAt(charPos);
            if (charPos == charIndex) {
                savedTextShadow = textShadow;
                savedTextColor = textColor;
            }
            // Braces switch the highlight colours and count in braceCount, so they take no cell.
            if (ch == '{') {
                braceCount++;
                textColor = 2179327;
                textShadow = 5437951;
            } else if (ch == '}') {
                braceCount++;
                textColor = 16515022;
                textShadow = 9917696;
            } else {
                // Cell = characters drawn on this page, not counting braces; 11 per row, 18 px
                // wide and 20 px tall from (21, 249). Example: charIndex 0, charPos 13, braceCount
                // 1 gives cell 12, row 1 column 1, at (39, 269).
                int x = 21 + (charPos - braceCount - charIndex) % 11 * 18;
                int y = 249 + (charPos - braceCount - charIndex) / 11 * 20;
                drawCharOutlined(graphics, x + (18 - MainCanvas.smallFont.charWidth(ch)) / 2, y, ch);
            }
            charPos++;
            // End of the line: the page is done and key 5 will advance to the next record.
            if (charPos > length - 1) {
                charPos = lineEnd + braceCount;
                textFinished = true;
                lineDone = true;
                return;
            }
            // End of the page: braces on the page extend the limit so they do not shorten it.
            if (charPos > lineEnd + braceCount) {
                charPos = lineEnd + braceCount;
                textFinished = true;
                return;
            }
        }
    }

    public static final String getItemName() {
        return CalendarHelper.itemNames[shopIndex][itemCursor];
    }

    public static final String getLocationName() {
        return GameStrings.locationNames[targetId];
    }

    /**
     * Lays out a page of 33 characters (three rows of 11) from charIndex. Example: a 50-character
     * line gives lineEnd 32 and more to come; the next page from 33 gives 65, clamped to 49, and
     * marks the line done.
     */
    public final void startLine() {
        braceCount = 0;
        String line = dialogLines[lineIndex];
        lineEnd = 33 + charIndex - 1;
        if (lineEnd >= line.length() - 1) {
            lineEnd = line.length() - 1;
            lineDone = true;
        } else {
            lineDone = false;
        }
        charPos = charIndex;
        charsPerFrame = 1;
        textFinished = false;
        needsLayout = false;
        dirty = true;
    }

    /**
     * The animation advances inside paint, so its speed follows the frame rate.
     */
    public final void drawAnimation(Graphics graphics) {
        if (animation != null) {
            animation.paint(graphics);
            animation.tick();
        }
    }

    /**
     * The message box is redrawn only when dirty, but the arrow is drawn each frame. Codes 15, 23,
     * 27, 39 to 49 and 72 show text built into message; every other code shows its fixed entry in
     * GameStrings.messages.
     */
    public final void drawChoicePrompt(Graphics graphics) {
        if (dirty) {
            drawBox(graphics, 0, 240, 240, 80, 0, calendar.getBgIndex());
            switch (choiceQueue[0]) {
                case 15:
                    drawWrapped(graphics, message, 21, 250, 11, 18);
                    break;
                case 23:
                case 27:
                    drawWrapped(graphics, message, 21, 249, 11, 18);
                    break;
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 72:
                    drawWrapped(graphics, message, 21, 249, 11, 18);
                    break;
                default:
                    drawWrapped(graphics, GameStrings.messages[choiceQueue[0]], 21, 249, 11, 18);
                    break;
            }
        }
        drawArrow(graphics);
    }

    /**
     * Three rows 21 px apart, centred in the 73 px box: (73 - 63) / 2 = 5, so rows start at y 122,
     * 143 and 164.
     */
    public final void drawPauseMenu(Graphics graphics) {
        drawBox(graphics, 60, 117, 120, 73, 1, 0);
        int count = pauseOptions.length;
        for (int idx = 0; idx < count; idx++) {
            if (idx == pauseCursor) {
                drawOutlinedText(graphics, 16776502, 14449664, pauseOptions[idx], 120, 117 + idx * 21 + (73 - count * 21) / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(7881728);
                graphics.drawString(pauseOptions[idx], 120, 117 + idx * 21 + (73 - count * 21) / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Lays out a new page if asked, clears the box on a redraw, types text while the page is
     * unfinished, and shows the arrow when it is done.
     */
    public final void drawDialog(Graphics graphics) {
        if (showingOptions) {
            return;
        }
        if (needsLayout) {
            startLine();
        }
        if (dirty) {
            drawBox(graphics, 0, 240, 240, 80, 0, calendar.getBgIndex());
        }
        if (!textFinished || dirty) {
            drawTypewriterText(graphics);
        }
        if (textFinished) {
            drawArrow(graphics);
        }
        dirty = false;
    }

    /**
     * The arrow's cell is cleared with the box colour first, so the 2 px bounce leaves no trace.
     */
    public final void drawArrow(Graphics graphics) {
        graphics.setColor(16758585);
        graphics.fillRect(116, 310, 9, 7);
        uiSheet.drawPart(graphics, 116, 310 + (MainCanvas.frameCount % 4 < 2 ? 2 : 0), 7, 0, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The box is 16 px per character plus 22, capped at 11 characters: options of 3 and 5
     * characters give width 102 at x 69. Height is 18 px per wrapped row plus 14, so two rows give
     * 50.
     */
    public final void layoutPair(String first, String second) {
        int len1 = first.length();
        int len2 = second.length();
        int maxLen;
        if (len1 <= 11 && len2 <= 11) {
            maxLen = Math.max(len1, len2);
        } else {
            maxLen = 11;
        }
        boxWidth = maxLen * 16 + 22;
        boxX = (240 - boxWidth) / 2;
        wrappedCount = 0;
        wrapText(first, 11);
        wrapText(second, 11);
        boxHeight = wrappedCount * 18 + 16 - 2;
        splitLine = first.length() / 12 + 1;
    }

    /**
     * Rows are counted as (length - 1) / 11 + 1 per option. Options of 5, 14 and 8 characters give
     * starts 0, 1 and 3, four rows and a height of 4 * 18 + 14 = 86.
     */
    public final void layoutList(String[] lines) {
        int[] widths = new int[lines.length];
        int maxLen = 0;
        wrappedCount = 0;
        for (int idx = 0; idx < widths.length; idx++) {
            wrapText(lines[idx], 11);
            widths[idx] = lines[idx].length();
            if (widths[idx] > maxLen) {
                maxLen = widths[idx];
            }
        }
        if (maxLen > 11) {
            maxLen = 11;
        }
        boxWidth = maxLen * 16 + 22;
        boxX = (240 - boxWidth) / 2;
        boxHeight = wrappedCount * 18 + 16 - 2;
        choiceStarts = null;
        choiceStarts = new int[lines.length];
        for (int idx = 0; idx < choiceStarts.length; idx++) {
            choiceStarts[idx] = idx == 0 ? 0 : choiceStarts[idx - 1] + (lines[idx - 1].length() - 1) / 11 + 1;
        }
    }

    /**
     * The do-while writes at least one row, so an empty string still takes a row. Example: 25
     * characters at 11 per row give rows 0-10, 11-21 and 22-24.
     */
    public final void wrapText(String text, int perLine) {
        int length = text.length();
        int start = 0;
        int end;
        do {
            end = start + perLine;
            if (end < length) {
                wrappedLines[wrappedCount++] = text.substring(start, end);
            } else {
                wrappedLines[wrappedCount++] = text.substring(start);
            }
            start = end;
        } while (end < length);
    }

    /**
     * The title repaints only when dirty; the box is drawn every frame. Rows before splitLine use
     * the first option's colour and the rest the second's, and the pointer sits on row 0 or on
     * splitLine.
     */
    public final void drawPairDialog(Graphics graphics, String title, String first, String second) {
        byte bg = calendar.getBgIndex();
        if (dirty) {
            drawBox(graphics, 0, 240, 240, 80, 0, bg);
            drawWrapped(graphics, title, 21, 249, 11, 18);
        }
        if (boxWidth == 0) {
            layoutPair(first, second);
        }
        drawBox(graphics, boxX, dialogTop, boxWidth, boxHeight, 2, bg);
        int textX = boxX + 11;
        int textY = dialogTop + 8;
        graphics.setColor(cursor == 0 ? 13720832 : 16515022);
        for (int idx = 0; idx < wrappedCount; idx++) {
            if (idx == splitLine) {
                graphics.setColor(cursor == 1 ? 13720832 : 16515022);
            }
            graphics.drawString(wrappedLines[idx], textX, textY + idx * 18, Graphics.LEFT | Graphics.TOP);
        }
        drawPointer(graphics, boxX + 5, textY + 18 * cursor * splitLine + 5, false);
    }

    /**
     * The options are the count dialog lines that follow lineIndex, so that many lines must exist
     * after it. They are laid out once, while boxWidth is 0.
     */
    public final void drawChoices(Graphics graphics, String title, int count) {
        byte bg = calendar.getBgIndex();
        if (dirty) {
            drawBox(graphics, 0, 240, 240, 80, 0, bg);
            drawWrapped(graphics, title, 21, 249, 11, 18);
            dirty = false;
        }
        if (boxWidth == 0) {
            String[] lines = new String[count];
            for (int idx = 0; idx < count; idx++) {
                lines[idx] = dialogLines[lineIndex + idx];
            }
            layoutList(lines);
        }
        drawBox(graphics, boxX, dialogTop, boxWidth, boxHeight, 2, bg);
        int textX = boxX + 11;
        int textY = dialogTop + 8;
        graphics.setColor(16515022);
        for (int idx = 0; idx < wrappedCount; idx++) {
            // The highlight colour starts at the chosen option's first row and switches back where
            // the next option begins.
            if (idx == choiceStarts[cursor]) {
                graphics.setColor(13720832);
            } else if (cursor < count - 1 && idx == choiceStarts[cursor + 1]) {
                graphics.setColor(16515022);
            }
            graphics.drawString(wrappedLines[idx], textX, textY + idx * 18, Graphics.LEFT | Graphics.TOP);
        }
        drawPointer(graphics, boxX + 5, textY + 18 * choiceStarts[cursor] + 5, false);
    }

    /**
     * While a redraw is pending, it rewinds to the page start and sets charsPerFrame to the typed
     * count plus one. Example: charIndex 0 and charPos 10 redraw 11 characters in the next frame.
     */
    public final void tickDialog() {
        if (dirty) {
            charsPerFrame = charPos - charIndex + 1;
            charPos = charIndex;
            return;
        }
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            if (textFinished) {
                if (lineDone) {
                    advanceDialog();
                } else {
                    // The next page starts after this page's last character and its braces.
                    charIndex = lineEnd + 1 + braceCount;
                    needsLayout = true;
                }
            } else {
                // 33 draws the rest of the page in one frame.
                charsPerFrame = 33;
            }
        }
    }

    public final void tickTalk() {
        // Without an animation the result shows at once; with one, it shows after the animation
        // finishes and key 5 is pressed.
        if (animation != null) {
            if (animation.isFinished() && MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
                showMessage((byte) 15);
            }
        } else {
            showMessage((byte) 15);
        }
    }

    /**
     * Appends the code to the queue and raises the overlay. The text for codes 39 to 49 and 72 is
     * built for the head of the queue only; tickChoiceQueue rebuilds it when a later code reaches
     * the head.
     */
    public final void showMessage(byte code) {
        int length = choiceQueue.length;
        for (int idx = 0; idx < length; idx++) {
            if (choiceQueue[idx] == -1) {
                choiceQueue[idx] = code;
                break;
            }
        }
        showingOptions = true;
        dirty = true;
        if (choiceQueue[0] >= 39 && choiceQueue[0] <= 44) {
            buildLines(11);
        } else if (choiceQueue[0] >= 45 && choiceQueue[0] <= 48) {
            buildLines(12);
        } else if (choiceQueue[0] == 49) {
            buildLines(13);
        } else if (choiceQueue[0] == 72) {
            buildLines(14);
        }
    }

    /**
     * Keys 2 and 8 wrap the cursor, and key 5 acts on the row listed in pauseOptions.
     */
    public final void tickPauseMenu() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--pauseCursor < 0) {
                pauseCursor = pauseOptions.length - 1;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++pauseCursor >= pauseOptions.length) {
                pauseCursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            switch (pauseCursor) {
                case 0:
                    showingPauseMenu = false;
                    mainCanvas.midlet.replaySound();
                    break;
                case 1:
                    mainCanvas.setScreen(MainCanvas.S_SOUND_MENU);
                    break;
                case 2:
                    mainCanvas.setScreen(MainCanvas.S_BACK_TO_MENU);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On key 5 the queue shifts one slot toward the head, stopping after the first free slot. If
     * messages remain, the new head's text is rebuilt and repainted. Once empty, the overlay
     * closes and the dismissed code decides the next state.
     */
    public final void tickChoiceQueue() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            byte first = choiceQueue[0];
            int length = choiceQueue.length;
            for (int idx = 0; idx < length - 1; idx++) {
                choiceQueue[idx] = choiceQueue[idx + 1];
                if (choiceQueue[idx] == -1) {
                    break;
                }
            }
            if (choiceQueue[0] == -1) {
                showingOptions = false;
                switch (first) {
                    case 0:
                        setState((byte) 9);
                        waitCounter = 0;
                        return;
                    case 2:
                    case 4:
                    case 37:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 53:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                        return;
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                        setState((byte) 3);
                        return;
                    case 6:
                    case 7:
                    case 8:
                        setState((byte) 11);
                        return;
                    case 9:
                        setState((byte) 25);
                        return;
                    case 15: {
                        // For skill training (statIndex 0 to 5), a roll under 40 out of
                        // nextRandom(100) also picks a second skill from 0 to 3. It must not be
                        // favoured by this month's fortune and must differ from statIndex, and the
                        // loop repeats until one qualifies.
                        int secondSkill = -1;
                        switch (statIndex) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5: {
                                int roll = GameMIDlet.nextRandom(100);
                                if (roll < 40) {
                                    byte month = calendar.getMonth();
                                    int pick;
                                    do {
                                        pick = GameMIDlet.nextRandom(4);
                                    } while (CalendarHelper.fortuneFavours[calendar.fortuneLevels[month - 1]][pick] > 0 || pick == statIndex);
                                    secondSkill = pick;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // If tryTrain returns true, the game stays where it is; otherwise dialog
                        // 427 plays once, and later refusals return to the action menu.
                        if (calendar.tryTrain(statIndex, secondSkill)) {
                            return;
                        }
                        if (!calendar.hasFlag(427)) {
                            loadDialog(427);
                            return;
                        }
                        setState((byte) 1);
                        return;
                    }
                    case 17:
                    case 18:
                    case 19:
                    case 21:
                        setState((byte) 24);
                        return;
                    case 20:
                        startSlideClose();
                        return;
                    case 22:
                        startJobEvent((byte) 27);
                        return;
                    case 23:
                    case 27:
                    case 28:
                        setState((byte) 1);
                        return;
                    case 24:
                        // Pay is added before the roll; under 40 out of 100, one of the job's
                        // dialogs plays.
                        calendar.changePay(GameStrings.jobPay[calendar.jobHeld[0]]);
                        if (GameMIDlet.nextRandom(100) < 40) {
                            // Picks entry 0 to 4 of the job's dialog file, 60 to 73. For
                            // example, job 3 and pick 2 give id 632, entry 2 of /dialog_63.bin.
                            loadDialog(600 + 10 * calendar.getJob(0) + GameMIDlet.nextRandom(5));
                            return;
                        }
                        clearPortrait();
                        currentItem = 6;
                        if (!tryStart(0)) {
                            setState((byte) 1);
                        }
                        openMenuFor(currentItem);
                        return;
                    case 25:
                        calendar.changePay(GameStrings.jobPay[calendar.jobHeld[0]]);
                        if (GameMIDlet.nextRandom(100) < 40) {
                            loadDialog(600 + 10 * calendar.getJob(0) + GameMIDlet.nextRandom(5));
                            return;
                        }
                        setState((byte) 1);
                        return;
                    case 26:
                        showMessage((byte) 28);
                        return;
                    case 29:
                        calendar.spendStamina(60);
                        calendar.addHours(9);
                        return;
                    case 30:
                        setState((byte) 0);
                        lineIndex++;
                        advanceDialog();
                        return;
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        advanceDialog();
                        return;
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                        // Codes 54 to 59 load dialog eventIds[statIndex], so statIndex must be 0
                        // to 5.
                        loadDialog(eventIds[statIndex]);
                        return;
                    case 61:
                        if (calendar.getMoney() >= 0) {
                            openConfirm((byte) 11);
                            return;
                        }
                        showMessage((byte) 62);
                        return;
                    case 62:
                        setState((byte) 90);
                        return;
                    case 63:
                        setState((byte) 1);
                        return;
                    default:
                        setState((byte) 1);
                        return;
                }
            }
            // Rebuilds the built text for the new head, since showMessage built it only for the
            // code that was at the head then.
            switch (choiceQueue[0]) {
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    buildLines(11);
                    break;
                case 45:
                case 46:
                case 47:
                case 48:
                    buildLines(12);
                    break;
                case 49:
                    buildLines(13);
                    break;
                case 72:
                    buildLines(14);
                    break;
                default:
                    break;
            }
            dirty = true;
        }
    }

    public final void playBgm(int id) {
        mainCanvas.midlet.playSoundIndex(id);
    }

    /**
     * Records workRecord[0], moves to the job's location from jobHeld[1] and plays animation kind
     * 8 with the job's location from GameStrings.jobLocations.
     */
    public final void startJobEvent(byte code) {
        calendar.workRecord[0] = 1;
        setState(code);
        currentItem = calendar.jobHeld[1];
        openMenuFor(currentItem);
        animation = Animation.play(8, GameStrings.jobLocations[calendar.getJob(0)], 120, 240);
    }

    /**
     * Keys 2 and 8 wrap over rows 0 to itemMax, the left soft key flips the page, the right closes
     * it, and key 5 tries to buy.
     */
    public final void tickItemMenu() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--itemCursor < 0) {
                itemCursor = itemMax;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++itemCursor > itemMax) {
                itemCursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_LEFT)) {
            startPageFlip();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            selectItem();
        }
    }

    /**
     * Price comes from column 3 of the item's row on pages 0 to 4, and from row 1 indexed by item
     * on pages 6 to 8. The player must keep 200 after paying: a price of 300 needs at least 500.
     */
    public final void selectItem() {
        short price = 0;
        switch (shopIndex) {
            case 0:
                price = CalendarHelper.shopTableA[itemCursor][3];
                break;
            case 1:
                price = CalendarHelper.shopTableB[itemCursor][3];
                break;
            case 2:
                price = CalendarHelper.shopTableC[itemCursor][3];
                break;
            case 3:
                price = CalendarHelper.shopTableD[itemCursor][3];
                break;
            case 4:
                price = CalendarHelper.shopTableE[itemCursor][3];
                break;
            case 6:
                price = CalendarHelper.shopTableF[1][itemCursor];
                break;
            case 7:
                price = CalendarHelper.shopTableG[1][itemCursor];
                break;
            case 8:
                price = CalendarHelper.shopTableH[1][itemCursor];
                break;
            default:
                break;
        }
        if (calendar.getMoney() < price + 200) {
            showMessage((byte) 8);
            return;
        }
        if (calendar.owns(shopIndex, itemCursor)) {
            showMessage((byte) 7);
            return;
        }
        openConfirm((byte) 10);
    }

    /**
     * Any home location counts as 6.
     */
    public final byte getSlotId() {
        return isAtHome() ? (byte) 6 : currentItem;
    }

    public final void tickPaintingSession() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            // A finished painting queues message 23 with its name; otherwise message 27 reports
            // the sessions still needed.
            if (calendar.paintSession()) {
                buildLines(0);
                showMessage((byte) 23);
                calendar.finishPainting();
            } else {
                buildLines(1);
                showMessage((byte) 27);
            }
        }
    }

    /**
     * Builds message or the list entries for the page or overlay about to show. Kind 1 has no case
     * of its own and falls to the default remaining-sessions text.
     */
    public final void buildLines(int kind) {
        switch (kind) {
            case 0: {
                StringBuffer buffer = new StringBuffer("\u7ec8\u4e8e\u5b8c\u6210\u4e86");
                buffer.append(CalendarHelper.itemNames[5][calendar.getPainting((byte) 0)]);
                message = buffer.toString();
                break;
            }
            case 2: {
                StringBuffer buffer = new StringBuffer("\u606d\u559c\u4f60\uff0c\u4f60\u5df2\u901a\u8fc7\u5e94\u8058\uff0c\u5f97\u5230");
                buffer.append(GameStrings.jobTitles[calendar.getOffer(0)]);
                buffer.append("\u7684\u804c\u52a1\uff0c\u5de5\u4f5c\u5730\u70b9\u5728");
                buffer.append(GameStrings.locationNames[calendar.getOffer(1)]);
                buffer.append("\uff0c\u8bf7\u81ea\u660e\u5929\u5f00\u59cb\u6bcf\u5468\u4e00\u5230\u4e94\u65e9\u4e5d\u70b9\u524d\u51c6\u65f6\u4e0a\u73ed\u3002");
                message = buffer.toString();
                break;
            }
            case 3:
                message = new StringBuffer("\u56e0\u4e3a\u65f7\u5de5\u6b21\u6570\u592a\u591a\uff0c\u4f60\u88ab\u89e3\u96c7\u4e86\u3002")
                        .toString();
                break;
            case 4: {
                entryCount = 0;
                // Job page rows: title; either one header plus one row per nonzero requirement
                // (shown times 100) or a single "none" row; then pay and workplace.
                entryNames[entryCount++] = GameStrings.jobTitles[jobId];
                int length = GameStrings.jobStatGains[jobId].length;
                int headerAdded = 0;
                for (int idx = 0; idx < length; idx++) {
                    if (GameStrings.jobStatGains[jobId][idx] != 0) {
                        if (headerAdded == 0) {
                            headerAdded = 1;
                            entryNames[entryCount++] = "\u4efb\u804c\u8d44\u683c:";
                        }
                        StringBuffer buffer = new StringBuffer(skillNames[idx]);
                        buffer.append(":");
                        buffer.append(GameStrings.jobStatGains[jobId][idx] * 100);
                        entryNames[entryCount++] = buffer.toString();
                    }
                }
                if (headerAdded == 0) {
                    entryNames[entryCount++] = "\u4efb\u804c\u8d44\u683c:\u65e0";
                }
                StringBuffer wage = new StringBuffer("\u65e5\u85aa:");
                entryNames[entryCount++] = wage.append(GameStrings.jobPay[jobId]).toString();
                StringBuffer place = new StringBuffer("\u5de5\u4f5c\u5730:");
                entryNames[entryCount++] = place.append(GameStrings.locationNames[jobPlace]).toString();
                break;
            }
            case 5: {
                StringBuffer buffer = new StringBuffer(skillNames[statIndex]);
                buffer.append("\u80fd\u529b\u63d0\u9ad8\u4e86");
                buffer.append(CalendarHelper.skillGains[calendar.skillLevels[statIndex][0]]);
                buffer.append("\u70b9");
                message = buffer.toString();
                break;
            }
            case 6: {
                entryCount = 0;
                int job = calendar.getJob(0);
                if (job != -1) {
                    entryNames[entryCount++] = "\u5de5\u4f5c\u72b6\u51b5:";
                    StringBuffer post = new StringBuffer("\u804c\u4f4d:");
                    entryNames[entryCount++] = post.append(GameStrings.jobTitles[job]).toString();
                    StringBuffer place = new StringBuffer("\u5de5\u4f5c\u5730:");
                    entryNames[entryCount++] = place.append(GameStrings.locationNames[calendar.getJob(1)]).toString();
                    StringBuffer wage = new StringBuffer("\u65e5\u85aa:");
                    entryNames[entryCount++] = wage.append(GameStrings.jobPay[job]).toString();
                    StringBuffer absences = new StringBuffer("\u65f7\u5de5:");
                    // Absences below 0 display as 0.
                    absences.append(Math.max(calendar.getAbsences(1), 0));
                    entryNames[entryCount++] = absences.append("\u6b21").toString();
                } else {
                    entryNames[entryCount++] = "\u5de5\u4f5c\u72b6\u51b5:\u65e0\u5de5\u4f5c";
                }
                int work;
                if ((work = calendar.getPainting((byte) 0)) != -1) {
                    StringBuffer buffer = new StringBuffer("\u6b63\u5728\u7ed8\u5236");
                    buffer.append(CalendarHelper.itemNames[5][work]);
                    buffer.append("\uff0c\u5269\u4f59");
                    buffer.append(calendar.getRemaining());
                    entryNames[entryCount++] = buffer.append("\u6b21").toString();
                }
                break;
            }
            case 7:
                entryCount = 0;
                // One row per painting 0 to slotMax, each with its count.
                for (int idx = 0; idx <= slotMax; idx++) {
                    entryValues[entryCount] = String.valueOf(calendar.getWorkCount(idx));
                    entryNames[entryCount++] = CalendarHelper.itemNames[5][idx];
                }
                break;
            case 8:
                entryCount = 0;
                for (int idx = 0; idx <= itemMax; idx++) {
                    short price;
                    switch (shopIndex) {
                        case 0:
                            price = CalendarHelper.shopTableA[idx][3];
                            break;
                        case 1:
                            price = CalendarHelper.shopTableB[idx][3];
                            break;
                        case 2:
                            price = CalendarHelper.shopTableC[idx][3];
                            break;
                        case 3:
                            price = CalendarHelper.shopTableD[idx][3];
                            break;
                        case 4:
                            price = CalendarHelper.shopTableE[idx][3];
                            break;
                        case 6:
                            price = CalendarHelper.shopTableF[1][idx];
                            break;
                        case 7:
                            price = CalendarHelper.shopTableG[1][idx];
                            break;
                        case 8:
                            price = CalendarHelper.shopTableH[1][idx];
                            break;
                        default:
                            price = 0;
                            break;
                    }
                    entryValues[entryCount] = String.valueOf(price);
                    entryNames[entryCount++] = CalendarHelper.itemNames[shopIndex][idx];
                }
                break;
            case 9: {
                entryCount = 0;
                // Only owned rows are listed, with their row number plus one as the level, so the
                // list is packed and screen rows need not match item indexes.
                byte[] courses = calendar.getCourses(shopIndex);
                for (int idx = 0; idx <= 4; idx++) {
                    if (courses[idx] != 0) {
                        entryValues[entryCount] = String.valueOf(idx + 1);
                        entryNames[entryCount++] = CalendarHelper.itemNames[shopIndex][idx];
                    }
                }
                break;
            }
            case 10:
                // The choice title is the rest of the current line from the start of the visible
                // page.
                message = dialogLines[lineIndex].substring(charIndex);
                break;
            case 11: {
                StringBuffer buffer = new StringBuffer(GameStrings.messages[choiceQueue[0]]);
                // Codes 39 to 44 map to skills 0 to 5.
                buffer.append(CalendarHelper.skillGains[calendar.skillLevels[choiceQueue[0] - 39][0]]);
                buffer.append("\u70b9");
                message = buffer.toString();
                break;
            }
            case 12: {
                StringBuffer buffer = new StringBuffer(GameStrings.messages[choiceQueue[0]]);
                // Codes 45 to 48 map to skills 0 to 3 and show half the gain, rounded down.
                buffer.append(CalendarHelper.skillGains[calendar.skillLevels[choiceQueue[0] - 45][0]] / 2);
                buffer.append("\u70b9");
                message = buffer.toString();
                break;
            }
            case 13: {
                StringBuffer buffer = new StringBuffer(GameStrings.messages[choiceQueue[0]]);
                buffer.append(CalendarHelper.skillGains[calendar.skillLevels[statIndex][0]]);
                buffer.append("\u70b9");
                message = buffer.toString();
                break;
            }
            case 14: {
                StringBuffer buffer = new StringBuffer(GameStrings.messages[choiceQueue[0]]);
                // Uses the gain for one level lower, never below level 0.
                buffer.append(CalendarHelper.skillGains[Math.max(0, calendar.skillLevels[statIndex][0] - 1)]);
                buffer.append("\u70b9");
                message = buffer.toString();
                break;
            }
            // Kind 1 and any other kind report the painting sessions remaining.
            default: {
                StringBuffer buffer = new StringBuffer("\u8fd8\u5dee");
                buffer.append(calendar.getRemaining());
                buffer.append("\u6b21\u5c31\u5b8c\u6210\u4e86\uff01");
                message = buffer.toString();
                break;
            }
        }
    }

    /**
     * Keys 2 and 8 flip the cursor between the two options; key 5 closes the confirm before
     * running the action, so the action may open another overlay.
     */
    public final void tickCheckMenu() {
        if (!MainCanvas.isPressed(MainCanvas.KEY_NUM2) && !MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
                showingConfirm = false;
                runMenuAction();
            }
        } else {
            cursor ^= 1;
        }
    }

    /**
     * Runs the confirmed action. cursor 0 is the first, accepting option, and 1 the second.
     */
    public final void runMenuAction() {
        switch (pendingAction) {
            case 0:
                if (cursor == 0) {
                    startTraining();
                }
                break;
            case 1: {
                // Declining the workday still plays any pending dialog.
                if (cursor == 0) {
                    startJobEvent((byte) 27);
                    break;
                }
                int dialog = calendar.pendingDialog((byte) 0);
                if (dialog == -1) {
                    return;
                }
                loadDialog(dialog);
                break;
            }
            case 2:
                if (cursor == 0) {
                    calendar.applyForJob(jobId, jobPlace);
                    showMessage((byte) 19);
                }
                break;
            case 3:
                // Accepting shows the letter page sliding in; declining drops the offer and goes
                // on with the next queued choice.
                if (cursor == 0) {
                    setState((byte) 23);
                    resetSlide();
                    buildLines(2);
                    drawMessagePage();
                    break;
                }
                calendar.clearOffer();
                processChoice();
                break;
            case 4:
                if (cursor == 0) {
                    // State 39 shows the page again, and its close plays any pending dialog. The
                    // offer is cleared on both branches.
                    setState((byte) 39);
                    calendar.acceptOffer();
                    calendar.clearAbsences();
                    showMessage((byte) 20);
                } else {
                    setState((byte) 23);
                    startSlideClose();
                }
                calendar.clearOffer();
                break;
            case 5:
                if (cursor == 0) {
                    showMessage((byte) 0);
                }
                break;
            case 6:
                // Accepting shows the dismissal page; declining goes on with the next queued
                // choice.
                if (cursor == 0) {
                    setState((byte) 23);
                    resetSlide();
                    buildLines(3);
                    drawMessagePage();
                    break;
                }
                processChoice();
                break;
            case 7:
                if (cursor == 0) {
                    setState((byte) 33);
                    calendar.startPainting(slotCursor);
                    startSlideClose();
                }
                break;
            case 8:
                if (cursor == 0) {
                    startSlideClose();
                    if (progressFlags[0] == 2) {
                        progressFlags[0] = 3;
                    }
                }
                break;
            case 9:
                if (cursor == 0) {
                    loadDialog(calendar.pendingDialog((byte) 2));
                }
                break;
            case 10:
                // The price is looked up the same way as in selectItem, then the purchase is made
                // and the page redrawn with the new money.
                if (cursor == 0) {
                    short price = 0;
                    switch (shopIndex) {
                        case 0:
                            price = CalendarHelper.shopTableA[itemCursor][3];
                            break;
                        case 1:
                            price = CalendarHelper.shopTableB[itemCursor][3];
                            break;
                        case 2:
                            price = CalendarHelper.shopTableC[itemCursor][3];
                            break;
                        case 3:
                            price = CalendarHelper.shopTableD[itemCursor][3];
                            break;
                        case 4:
                            price = CalendarHelper.shopTableE[itemCursor][3];
                            break;
                        case 6:
                            price = CalendarHelper.shopTableF[1][itemCursor];
                            break;
                        case 7:
                            price = CalendarHelper.shopTableG[1][itemCursor];
                            break;
                        case 8:
                            price = CalendarHelper.shopTableH[1][itemCursor];
                            break;
                        default:
                            break;
                    }
                    calendar.buyItem(shopIndex, itemCursor, price);
                    showMessage((byte) 6);
                    buildLines(8);
                    drawShopList();
                    if (progressFlags[0] == 1) {
                        progressFlags[0] = 2;
                    }
                }
                break;
            case 11:
                // Both answers go to state 8 and location 6; only the first also calls
                // calendar.setAction(1).
                if (cursor == 0) {
                    calendar.setAction(1);
                }
                setState((byte) 8);
                currentItem = 6;
                openMenuFor(currentItem);
                break;
            case 12:
                if (cursor == 0) {
                    // A fee of 1000 is charged, and dialog 740 plus this month's fortune level
                    // plays.
                    if (calendar.canPayFortune()) {
                        calendar.changePay(-1000);
                        loadDialog(740 + calendar.fortuneLevels[calendar.getMonth() - 1]);
                        calendar.fortuneTold = true;
                        break;
                    }
                    showMessage((byte) 53);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keys 2 and 8 wrap over the options. Key 5 moves lineIndex onto the chosen option's line,
     * which advanceDialog then finishes and follows to its lineNext.
     */
    public final void tickDialogChoice() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--cursor < 0) {
                cursor = optionCount - 1;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++cursor >= optionCount) {
                cursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            lineIndex += cursor;
            setState((byte) 0);
            advanceDialog();
        }
    }

    public final void tickStatusPages() {
        if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_LEFT)) {
            startPageFlip();
        }
    }

    /**
     * Key 5 queues message 24, adds 100 hours through calendar.addHours and spends 60.
     */
    public final void tickWorkday() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            showMessage((byte) 24);
            calendar.addHours(100);
            calendar.spendStamina(60);
        }
    }

    public final void tickSpecial() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            showMessage(calendar.workOutcome());
            calendar.spendStamina(60);
        }
    }

    /**
     * Frees the previous date list and fetches the partner's; false means no dates are on offer.
     */
    public final boolean loadCalendar(int id) {
        if (calendarDates != null) {
            int length = calendarDates.length;
            for (int idx = 0; idx < length; idx++) {
                calendarDates[idx] = null;
            }
            calendarDates = null;
        }
        calendarDates = calendar.getDates(id);
        if (calendarDates == null) {
            return false;
        }
        return true;
    }

    /**
     * Keys 2 and 8 clamp rather than wrap. Key 5 opens the date-place map at location 6 with no
     * scroll, and the right soft key returns to the action menu.
     */
    public final void tickCalendarView() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (dateCursor > 0) {
                dateCursor--;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (dateCursor < calendarDates.length - 1) {
                dateCursor++;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            setState((byte) 18);
            openMenuFor((byte) 11);
            targetId = 6;
            background.setOffsetX(0);
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            setState((byte) 1);
        }
    }

    /**
     * Key 5 picks the place under the date cursor; locations 6 and 10 are never accepted. On the
     * first date (progress step [1] at 0), only location 0 is allowed and it is booked straight
     * into appointments[0].
     */
    public final void tickDatePlace() {
        if (!MainCanvas.isPressed(MainCanvas.KEY_NUM2) && !MainCanvas.isPressed(MainCanvas.KEY_NUM8) && !MainCanvas.isPressed(MainCanvas.KEY_NUM4) && !MainCanvas.isPressed(MainCanvas.KEY_NUM6)) {
            if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
                if (targetId == 6 || targetId == 10) {
                    return;
                }
                if (progressFlags[1] == 0 && targetId != 0) {
                    showMessage((byte) 71);
                    return;
                }
                boolean booked = calendar.isBooked(calendarDates[dateCursor][monthIdx], calendarDates[dateCursor][dayIdx]);
                boolean canRec = calendar.isBookedAt(calendarDates[dateCursor][monthIdx], calendarDates[dateCursor][dayIdx], targetId);
                if (progressFlags[1] == 0) {
                    calendar.appointments[0][0] = calendarDates[dateCursor][monthIdx];
                    calendar.appointments[0][1] = calendarDates[dateCursor][dayIdx];
                    calendar.appointments[0][2] = (byte) targetId;
                    calendar.appointments[0][3] = (byte) calendar.selectedOption;
                    loadDialog(100 + calendar.selectedOption);
                    openMenuFor(currentItem);
                    progressFlags[1] = 1;
                    return;
                }
                boolean available = calendar.likesEnough(calendar.selectedOption);
                // Outcome by selectedOption s: the partner goes, the date is free or already
                // booked here, and affection suffices: askOut gives dialog 100 + s or 103 + s.
                // Booked elsewhere gives 106 + s, too little affection 103 + s, and otherwise 117
                // + s.
                if (calendar.willGoTo(calendar.selectedOption, targetId) && (!booked || canRec) && available) {
                    if (calendar.askOut(calendarDates[dateCursor][monthIdx], calendarDates[dateCursor][dayIdx], targetId, calendar.selectedOption)) {
                        loadDialog(100 + calendar.selectedOption);
                    } else {
                        loadDialog(103 + calendar.selectedOption);
                    }
                } else if (booked && !canRec) {
                    loadDialog(106 + calendar.selectedOption);
                } else if (!available) {
                    loadDialog(103 + calendar.selectedOption);
                } else {
                    loadDialog(117 + calendar.selectedOption);
                }
                openMenuFor(currentItem);
            }
        } else {
            // Direction codes map to the locationLinks column direction / 2 - 1: key 2 to 0, key 4
            // to 1, key 6 to 2 and key 8 to 3. A link of -1 leaves the cursor where it is.
            int action = keyToAction(MainCanvas.getKeyState());
            if (action == 170) {
                return;
            }
            int direction = action % 16;
            byte target = (byte) GameStrings.locationLinks[targetId][direction / 2 - 1];
            if (target != -1) {
                targetId = target;
            }
        }
    }

    public static final boolean isTextBoxShown() {
        return state == 0 || state == 4 || showingOptions || showingConfirm;
    }

    /**
     * The map cursor starts at the current location (6 for any home room), with the view
     * unscrolled.
     */
    public final void selectDefault() {
        selectedIndex = getSlotId();
        background.setOffsetX(0);
    }

    /**
     * Keys 2 and 8 wrap over rows 0 to listMax, key 5 acts on the row, and the right soft key
     * rolls the panel up.
     */
    public final void tickMenuBrowse() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--listCursor < 0) {
                listCursor = listMax;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++listCursor > listMax) {
                listCursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            selectMenuItem();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            beginPanelClose();
        }
    }

    public final void selectMenuItem() {
        // idx is the menuItems entry behind the row, not the row number, so actions stay tied to
        // entries when rows are hidden.
        int idx = menuIndex[listCursor];
        switch (tabIndex) {
            case 0:
                if (idx == 0) {
                    if (calendar.hasStamina(10)) {
                        calendar.selectedOption = 0;
                        openConfirm((byte) 9);
                        break;
                    }
                    refuseAction();
                    break;
                }
                if (idx == 1) {
                    if (!calendar.hasFlag(536)) {
                        calendar.placeHeroine((byte) 8, 1);
                        loadDialog(536);
                        return;
                    }
                    if (calendar.hasStamina(10)) {
                        calendar.selectedOption = 1;
                        openConfirm((byte) 9);
                        break;
                    }
                    refuseAction();
                    break;
                }
                if (idx == 2) {
                    if (calendar.hasStamina(10)) {
                        calendar.selectedOption = 2;
                        openConfirm((byte) 9);
                        break;
                    }
                    refuseAction();
                    break;
                }
                if (idx == 3) {
                    // The group row uses calendar.groupAt(currentItem) as the selected option.
                    int perk = calendar.groupAt(currentItem);
                    if (calendar.hasStamina(10)) {
                        calendar.selectedOption = perk;
                        openConfirm((byte) 9);
                        break;
                    }
                    refuseAction();
                    break;
                }
                beginPanelClose();
                break;
            case 1:
                // While progress step [0] is 0 only the map row works, and at step 2 only entry 3.
                if (progressFlags[0] == 0 && idx != 4) {
                    showMessage((byte) 64);
                    return;
                }
                if (progressFlags[0] == 2 && idx != 3) {
                    showMessage((byte) 66);
                    return;
                }
                if (idx == 5) {
                    beginPanelClose();
                    return;
                }
                if (idx == 1) {
                    byte level = calendar.whereIs(0);
                    // Meeting a partner at their room plays one of their random dialogs; the upper
                    // bound grows by one once flag 533 is set. Being at 6 gives 197 and anywhere
                    // else 190.
                    if (level == 7) {
                        calendar.selectedOption = 0;
                        if (!calendar.hasFlag(533)) {
                            loadDialog(GameMIDlet.randomInRange(322, 324));
                        } else {
                            loadDialog(GameMIDlet.randomInRange(322, 325));
                        }
                    } else if (level == 6) {
                        loadDialog(197);
                    } else {
                        loadDialog(190);
                    }
                    return;
                }
                if (idx == 2) {
                    if (!calendar.hasFlag(420)) {
                        loadDialog(420);
                        return;
                    }
                    byte level = calendar.whereIs(1);
                    if (level == 8) {
                        calendar.selectedOption = 1;
                        if (!calendar.hasFlag(533)) {
                            loadDialog(GameMIDlet.randomInRange(332, 334));
                        } else {
                            loadDialog(GameMIDlet.randomInRange(332, 335));
                        }
                    } else if (level == 6) {
                        loadDialog(197);
                    } else {
                        loadDialog(190);
                    }
                    return;
                }
                if (idx == 3) {
                    if (progressFlags[0] == 2) {
                        calendar.selectedOption = 2;
                        calendar.placeHeroine((byte) 9, 2);
                        loadDialog(345);
                        return;
                    }
                    byte level = calendar.whereIs(2);
                    if (level == 9) {
                        calendar.selectedOption = 2;
                        if (!calendar.hasFlag(533)) {
                            loadDialog(GameMIDlet.randomInRange(342, 344));
                        } else {
                            loadDialog(GameMIDlet.randomInRange(342, 345));
                        }
                    } else if (level == 6) {
                        loadDialog(197);
                    } else {
                        loadDialog(190);
                    }
                    return;
                }
                if (idx == 4) {
                    if (!calendar.hasFlag(538)) {
                        showMessage((byte) 67);
                        return;
                    }
                    setState((byte) 3);
                    selectDefault();
                    openMenuFor((byte) 11);
                    if (progressFlags[0] == 0) {
                        progressFlags[0] = 1;
                    }
                    playBgm(GameMIDlet.randomInRange(0, 2));
                    break;
                }
                // Rooms 0 to 3 become locations 6 to 9 through shopTypes.
                currentItem = shopTypes[idx];
                if (!tryStart(1)) {
                    setState((byte) 1);
                }
                openMenuFor(currentItem);
                break;
            case 2:
                if (idx == 0) {
                    askTraining(tabIndex);
                    break;
                }
                if (idx == 1) {
                    if (!calendar.hasStamina(60)) {
                        refuseAction();
                        return;
                    }
                    if (calendar.getPainting((byte) 0) == -1) {
                        openPaintingMenu();
                        break;
                    }
                    startPaintingSession();
                    break;
                }
                beginPanelClose();
                break;
            case 7:
                // On the first date only the second partner's row is accepted.
                if (progressFlags[1] == 0 && idx != 1) {
                    showMessage((byte) 70);
                    return;
                }
                if (idx == 3) {
                    beginPanelClose();
                    break;
                }
                calendar.selectedOption = idx;
                if (calendar.hasAppointment(calendar.selectedOption)) {
                    showMessage((byte) 60);
                    return;
                }
                // Dates are refused if one is already set or the partner was already asked today;
                // otherwise the date list opens in state 118.
                if (calendar.askedToday(calendar.selectedOption)) {
                    showMessage((byte) 52);
                    return;
                }
                if (loadCalendar(calendar.selectedOption)) {
                    dateCursor = 0;
                    setState((byte) 118);
                    break;
                }
                showMessage((byte) 38);
                break;
            case 9: {
                if (idx == 4) {
                    beginPanelClose();
                    return;
                }
                if (idx == 0) {
                    resetSlide();
                    shopPage = 0;
                    drawStatusPage();
                    setState((byte) 10);
                    return;
                }
                if (idx == 3) {
                    openJobStatus();
                    return;
                }
                // Rows 1 and 2 pass listCursor to find the first owned page; with none, message 9
                // shows.
                int slot = calendar.nextOwnedShop(-1, listCursor);
                if (slot == -1) {
                    showMessage((byte) 9);
                    break;
                }
                setState((byte) 26);
                shopIndex = slot;
                buildLines(9);
                drawFlipPage();
                resetSlide();
                break;
            }
            default:
                break;
        }
    }

    public final void tickJobStatus() {
        if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        }
    }

    /**
     * Builds the job status rows into canvasImage and slides the page in as state 31.
     */
    public final void openJobStatus() {
        setState((byte) 31);
        buildLines(6);
        drawJobStatus();
        resetSlide();
    }

    /**
     * Refusal checks run in order: the progress steps, then the night hours, then the pending flag
     * 428. Only after all pass is the place entered.
     */
    public final void tickMap() {
        if (!MainCanvas.isPressed(MainCanvas.KEY_NUM2) && !MainCanvas.isPressed(MainCanvas.KEY_NUM8) && !MainCanvas.isPressed(MainCanvas.KEY_NUM4) && !MainCanvas.isPressed(MainCanvas.KEY_NUM6)) {
            if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
                if (progressFlags[0] == 1 && selectedIndex != 2) {
                    showMessage((byte) 65);
                    return;
                }
                if (progressFlags[0] == 2 && selectedIndex != 6) {
                    showMessage((byte) 66);
                    return;
                }
                if (isNightTime() && selectedIndex != 6) {
                    refuseAction();
                    return;
                }
                if (calendar.getProgress() == 1 && !calendar.hasFlag(428) && selectedIndex != 10) {
                    showMessage((byte) 68);
                    return;
                }
                enterPlace(selectedIndex);
            }
        } else {
            // The same direction mapping as tickDatePlace moves the map cursor.
            int action = keyToAction(MainCanvas.getKeyState());
            if (action == 170) {
                return;
            }
            int direction = action % 16;
            byte target = (byte) GameStrings.locationLinks[selectedIndex][direction / 2 - 1];
            if (target != -1) {
                selectedIndex = target;
            }
        }
    }

    /**
     * Most locations need hasStamina(30) and then spend 30 stamina and 2 hours. Location 6 returns
     * home and charges the hours only when arriving from elsewhere.
     */
    public final void enterPlace(byte place) {
        switch (place) {
            case 0:
                // The pending dialog is checked before charging, so an event dialog here costs no
                // time or hasStamina amount.
                if (!calendar.hasFlag(535)) {
                    showMessage((byte) 67);
                    return;
                }
                if (calendar.hasStamina(30)) {
                    currentItem = selectedIndex;
                    int dialog = calendar.pendingDialog((byte) 0);
                    if (dialog != -1) {
                        loadDialog(dialog);
                        return;
                    }
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    loadDialog(195);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 1:
                if (calendar.hasStamina(30)) {
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    currentItem = selectedIndex;
                    loadDialog(191);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 2:
                // At progress step [0] 1 this place opens for free, before flag 533 is checked.
                if (progressFlags[0] == 1) {
                    currentItem = selectedIndex;
                    loadDialog(196);
                    openMenuFor(currentItem);
                    break;
                }
                if (!calendar.hasFlag(533)) {
                    showMessage((byte) 67);
                    return;
                }
                if (calendar.hasStamina(30)) {
                    currentItem = selectedIndex;
                    int dialog = calendar.pendingDialog((byte) 0);
                    if (dialog != -1) {
                        loadDialog(dialog);
                        return;
                    }
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    loadDialog(196);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 3:
                if (calendar.hasStamina(30)) {
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    currentItem = selectedIndex;
                    loadDialog(192);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 4:
                if (calendar.hasStamina(30)) {
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    currentItem = selectedIndex;
                    loadDialog(194);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 5:
                if (calendar.hasStamina(30)) {
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    currentItem = selectedIndex;
                    loadDialog(193);
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
            case 6:
                clearPortrait();
                playBgm(GameMIDlet.randomInRange(0, 2));
                // Hours are charged only when arriving from outside location 6.
                if (currentItem != 6) {
                    calendar.addHours(2);
                }
                currentItem = selectedIndex;
                setState((byte) 1);
                tryStart(0);
                openMenuFor(currentItem);
                break;
            case 10:
                // The first visit at progress 1 plays dialog 428 and marks the fortune told; later
                // visits offer the fortune through confirm 12, unless it was already told.
                if (calendar.getProgress() == 1 && !calendar.hasFlag(428)) {
                    loadDialog(428);
                    calendar.fortuneTold = true;
                    return;
                }
                if (calendar.hasStamina(30)) {
                    if (calendar.fortuneTold) {
                        showMessage((byte) 69);
                        return;
                    }
                    openConfirm((byte) 12);
                    return;
                }
                refuseAction();
                break;
            default:
                if (calendar.hasStamina(30)) {
                    calendar.spendStamina(30);
                    calendar.addHours(2);
                    currentItem = selectedIndex;
                    // With nothing pending, pendingDialog gives -1, which canEnter refuses, so
                    // only the cost is spent and the location changes.
                    loadDialog(calendar.pendingDialog((byte) 0));
                    openMenuFor(currentItem);
                    break;
                }
                refuseAction();
                break;
        }
    }

    /**
     * Starts the pending dialog if there is one and reports whether it did; the argument is not
     * read.
     */
    public final boolean tryStart(int unused) {
        int dialog = calendar.pendingDialog((byte) 0);
        if (dialog != -1) {
            loadDialog(dialog);
            return true;
        }
        return false;
    }

    /**
     * In states 8 and 36 the screen is already dark, so the background switches at once. Elsewhere
     * a true startLoad saves the current state and starts the fade-out; a false one leaves the
     * state unchanged.
     */
    public final void openMenuFor(byte code) {
        if (state != 8 && state != 36) {
            if (background.startLoad(code)) {
                returnState = state;
                setState((byte) 13);
                tickCount = 0;
            }
            return;
        }
        background.setIndex(code);
    }

    /**
     * Away from home it shows message 5; at home, dialog 423 plays once and message 4 shows after
     * that.
     */
    public final void refuseAction() {
        if (!isAtHome()) {
            showMessage((byte) 5);
        } else if (!calendar.hasFlag(423)) {
            loadDialog(423);
        } else {
            showMessage((byte) 4);
        }
    }

    public final boolean isSameJob() {
        return jobId == calendar.getJob(0) && jobPlace == calendar.getJob(1);
    }

    /**
     * Key 5 checks in order: same job as now, an application already pending, then the
     * requirements, before the application confirm opens.
     */
    public final void tickJobDetail() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            if (isSameJob()) {
                showMessage((byte) 21);
                return;
            }
            if (calendar.hasApplied()) {
                showMessage((byte) 18);
                return;
            }
            if (hasRequiredStats()) {
                openConfirm((byte) 2);
            } else {
                showMessage((byte) 17);
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_LEFT)) {
            startPageFlip();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        }
    }

    public final void tickGiftMenu() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
            if (--itemCursor < 0) {
                itemCursor = itemMax;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM8)) {
            if (++itemCursor > itemMax) {
                itemCursor = 0;
            }
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            openConfirm((byte) 8);
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_LEFT)) {
            startPageFlip();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            // Backing out steps past one line, so closeSlidePanel's advanceDialog takes a
            // different line than a confirmed gift.
            lineIndex++;
            startSlideClose();
        }
    }

    public final void tickOwnedPages() {
        if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_LEFT)) {
            startPageFlip();
        } else if (MainCanvas.isPressed(MainCanvas.KEY_SOFT_RIGHT)) {
            startSlideClose();
        }
    }

    /**
     * Refuses without hasStamina(cost). Otherwise it spends the cost, adds the hours, shows the
     * skill's animation in state 2 and prepares the gain message.
     */
    public final void runTraining(int skill, byte cost, byte amount) {
        if (!calendar.hasStamina(cost)) {
            refuseAction();
            return;
        }
        calendar.spendStamina(cost);
        calendar.addHours(amount);
        setState((byte) 2);
        animation = Animation.play(8, skill, 120, 240);
        statIndex = skill;
        buildLines(5);
    }

    /**
     * Takes listMax, the last row's index, so the count must be 1 to 5. Example: listMax 3 gives
     * top 60, bottom 180 and a start of 80.
     */
    public final void setPanelRange(int entryCount) {
        panelTop = panelTops[entryCount - 1];
        panelBottom = panelBottoms[entryCount - 1];
        panelOpen = panelTop + 20;
        panelY = panelOpen;
        panelSpeed = 20;
    }

    /**
     * Starts rolling up from the bottom; tickPanel returns to the action menu once it reaches
     * panelOpen.
     */
    public final void beginPanelClose() {
        panelY = panelBottom;
        panelSpeed = -20;
    }

    /**
     * Tabs 2 to 4 need canTrain, and the first refusal plays dialog 535. Tab 5 trains unchecked,
     * and tab 6 needs canGroom and costs 10 with no hours.
     */
    public final void startTraining() {
        switch (tabIndex) {
            case 2:
            case 3:
            case 4:
                if (calendar.canTrain(tabIndex - 2)) {
                    runTraining(tabIndex - 2, (byte) 30, (byte) 4);
                    break;
                }
                if (!calendar.hasFlag(535)) {
                    loadDialog(535);
                    return;
                }
                showMessage((byte) 13);
                break;
            case 5:
                runTraining(tabIndex - 2, (byte) 30, (byte) 4);
                break;
            case 6:
                if (calendar.canGroom()) {
                    runTraining(tabIndex - 2, (byte) 10, (byte) 0);
                    break;
                }
                showMessage((byte) 14);
                break;
            default:
                break;
        }
    }

    /**
     * One row per painting the player can make, calendar.getStat(0) rows, drawn into canvasImage
     * and slid in.
     */
    public final void openPaintingMenu() {
        setState((byte) 33);
        slotCursor = 0;
        slotMax = calendar.getStat(0) - 1;
        resetSlide();
        buildLines(7);
        drawPaintingList();
    }

    /**
     * Starts the session animation and queues message 29; key 5 in state 29 then paints.
     */
    public final void startPaintingSession() {
        setState((byte) 29);
        animation = Animation.play(8, 0, 120, 240);
        showMessage((byte) 29);
    }

    /**
     * Tab 0 checks skill 5, and tabs 2 to 6 check skills 0 to 4; a maxed skill shows message 37
     * instead of the confirm.
     */
    public final void askTraining(int id) {
        if (id == 0) {
            if (calendar.isSkillMaxed(5)) {
                showMessage((byte) 37);
                return;
            }
        } else if (calendar.isSkillMaxed(id - 2)) {
            showMessage((byte) 37);
            return;
        }
        openConfirm((byte) 0);
    }

    /**
     * Maps each row straight to its own entry.
     */
    public final void openListOf(int count) {
        for (int idx = 0; idx < count; idx++) {
            menuIndex[idx] = idx;
        }
        listMax = count - 1;
    }

    /**
     * listMax is the index of the last row, and the panel is sized for listMax rows. Tab 2 relies
     * on listMax having been set by countArtChoices before this call.
     */
    public final void openList(int categoryId) {
        switch (categoryId) {
            case 0:
                menuItems = socialOptions;
                listMax = countPartnerChoices();
                // 0 means only the cancel row would show, so message 1 replaces the panel.
                if (listMax <= 0) {
                    showMessage((byte) 1);
                    return;
                }
                break;
            case 1:
                menuItems = mainOptions;
                listMax = countRoomChoices();
                break;
            case 2:
                menuItems = trainingOptions;
                break;
            case 7:
                menuItems = meetingOptions;
                listMax = countDateChoices();
                if (listMax <= 0) {
                    showMessage((byte) 1);
                    return;
                }
                break;
            case 9:
                menuItems = statusOptions;
                openListOf(statusOptions.length);
                break;
            default:
                break;
        }
        setPanelRange(listMax);
        setState((byte) 25);
        listCursor = 0;
    }

    /**
     * Lists partners at the current location, adds the group row when two or more are here, and
     * ends with cancel. Returns the cancel row's index: partners 0 and 2 here give {0, 2, 3, 4}
     * and 3.
     */
    public final int countPartnerChoices() {
        int count = 0;
        for (int partner = 0; partner < 3; partner++) {
            if (currentItem == calendar.whereIs(partner)) {
                menuIndex[count++] = partner;
            }
        }
        if (count > 1) {
            menuIndex[count++] = 3;
        }
        menuIndex[count] = 4;
        return count;
    }

    /**
     * Same as countPartnerChoices but without the group row, and cancel is entry 3.
     */
    public final int countDateChoices() {
        int count = 0;
        for (int partner = 0; partner < 3; partner++) {
            if (currentItem == calendar.whereIs(partner)) {
                menuIndex[count++] = partner;
            }
        }
        menuIndex[count] = 3;
        return count;
    }

    /**
     * Lists the rooms in shopTypes other than the current one, adds the map row only at location
     * 6, and ends with cancel. At location 7 this gives {0, 2, 3, 5} and returns 3.
     */
    public final int countRoomChoices() {
        int count = 0;
        for (int room = 0; room < 4; room++) {
            if (shopTypes[room] != currentItem) {
                menuIndex[count++] = room;
            }
        }
        if (currentItem == 6) {
            menuIndex[count++] = 4;
        }
        menuIndex[count] = 5;
        return count;
    }

    /**
     * Returns 1 or 2; tickTabMenu opens the list only when it is 2, that is when getStat(0) is
     * above 0.
     */
    public final int countArtChoices() {
        int count = 0;
        menuIndex[count++] = 0;
        if (calendar.getStat(0) > 0) {
            menuIndex[count++] = 1;
        }
        menuIndex[count] = 2;
        return count;
    }

    /**
     * Portrait offset for a partner: 10 when in love, 0 while on their busy weekday and hours, and
     * otherwise 5. It becomes 15 at place 5 on background 1, or 20 elsewhere on background 3.
     */
    public final byte portraitOffset(int partnerIndex) {
        if (calendar.isInLove(partnerIndex)) {
            return 10;
        }
        if (calendar.matches(calendar.weekday, CalendarHelper.busyWeekdays[partnerIndex])
                && calendar.hour >= CalendarHelper.busyFrom[partnerIndex]
                && calendar.hour <= CalendarHelper.busyUntil[partnerIndex]) {
            return 0;
        }
        byte level = calendar.timeOfDay(calendar.hour);
        if (calendar.placesByTime[partnerIndex][level] == 5) {
            if (calendar.getBgIndex() == 1) {
                return 15;
            }
            return 5;
        }
        if (calendar.getBgIndex() == 3) {
            return 20;
        }
        return 5;
    }

    /**
     * Night covers hours 23 through 6.
     */
    public final boolean isNightTime() {
        byte hour = calendar.getHour();
        return hour < 7 || hour >= 23;
    }

    /**
     * Keys 4 and 6 wrap over tabs 0 to 10 and recentre the icons. Key 5 first runs the
     * progress-step, unlock and night checks in that order, then opens the tab.
     */
    public final void tickTabMenu() {
        if (MainCanvas.isPressed(MainCanvas.KEY_NUM4)) {
            if (--tabIndex < 0) {
                tabIndex = 10;
            }
            menuOffset = tabIndex - 2;
            noticeTimer = 15;
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM6)) {
            if (++tabIndex >= 11) {
                tabIndex = 0;
            }
            menuOffset = tabIndex - 2;
            noticeTimer = 15;
        } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
            if (progressFlags[0] == 0 && tabIndex != 1) {
                showMessage((byte) 64);
                return;
            }
            if (progressFlags[0] == 2 && tabIndex != 1) {
                showMessage((byte) 66);
                return;
            }
            if (progressFlags[1] == 0 && tabIndex != 7) {
                showMessage((byte) 70);
                return;
            }
            if (!unlockedOptions[tabIndex]) {
                showMessage((byte) 63);
                return;
            }
            // At night only tabs 9 and 10 stay usable.
            if (isNightTime() && tabIndex != 9 && tabIndex != 10) {
                refuseAction();
                return;
            }
            switch (tabIndex) {
                case 0:
                    openList(tabIndex);
                    break;
                case 1:
                    openList(tabIndex);
                    break;
                case 2:
                    if (calendar.getProgress() == 1 && !calendar.hasFlag(428)) {
                        showMessage((byte) 68);
                        return;
                    }
                    // With only the training row and cancel, training is asked directly instead of
                    // opening a list.
                    listMax = countArtChoices();
                    if (listMax > 1) {
                        openList(tabIndex);
                        break;
                    }
                    askTraining(tabIndex);
                    break;
                case 3:
                    askTraining(tabIndex);
                    break;
                case 4:
                    askTraining(tabIndex);
                    break;
                case 5:
                    askTraining(tabIndex);
                    break;
                case 6:
                    askTraining(tabIndex);
                    break;
                case 7:
                    openList(tabIndex);
                    break;
                case 8:
                    // The job page opens on the current jobPage listing and slides in as state 24.
                    setState((byte) 24);
                    resetSlide();
                    jobId = calendar.getListedJob(jobPage);
                    jobPlace = calendar.getListedPlace(jobPage);
                    buildLines(4);
                    drawJobDetail();
                    break;
                case 9:
                    openList(tabIndex);
                    break;
                case 10:
                    if (calendar.getProgress() == 1 && !calendar.hasFlag(428)) {
                        showMessage((byte) 68);
                        return;
                    }
                    openConfirm((byte) 5);
                    break;
                default:
                    break;
            }
        }
    }

    public final void openActionMenu() {
        prepareMenu();
    }

    // maps a key bit to a keypad direction code; 170 means no direction
    public static final int keyToAction(int keyBit) {
        // Keys that are not mapped fall to 170, and callers return early on that value.
        switch (keyBit) {
            case MainCanvas.KEY_NUM2:
                return 2;
            case 2:
                return 3;
            case MainCanvas.KEY_NUM6:
                return 6;
            case 8:
                return 9;
            case MainCanvas.KEY_NUM8:
                return 8;
            case 32:
                return 7;
            case MainCanvas.KEY_NUM4:
                return 4;
            case 128:
                return 1;
            case MainCanvas.KEY_NUM5:
                return 5;
            case 512:
                return 12;
            case 1024:
                return 11;
            case 2048:
                return 10;
            default:
                return 170;
        }
    }

    /**
     * -1 builds the set 10 to 15 used by the RockPaperScissorsScreen; any other value builds the
     * main set 0 to 9.
     */
    public static final void applyAnimations(int item) {
        if (item == -1) {
            Animation.create(10);
            Animation.create(11);
            Animation.create(12);
            Animation.create(13);
            Animation.create(14);
            Animation.create(15);
        } else {
            Animation.create(3);
            Animation.create(4);
            Animation.create(6);
            Animation.create(7);
            Animation.create(5);
            Animation.create(2);
            Animation.create(0);
            Animation.create(1);
            Animation.create(8);
            Animation.create(9);
        }
    }

    /**
     * Mirror of applyAnimations: -1 frees the main set 0 to 9 and any other value frees 10 to 15.
     */
    public final void releaseAnimations(int item) {
        if (item == -1) {
            Animation.destroy(3);
            Animation.destroy(4);
            Animation.destroy(6);
            Animation.destroy(7);
            Animation.destroy(5);
            Animation.destroy(2);
            Animation.destroy(0);
            Animation.destroy(1);
            Animation.destroy(8);
            Animation.destroy(9);
        } else {
            Animation.destroy(10);
            Animation.destroy(11);
            Animation.destroy(12);
            Animation.destroy(13);
            Animation.destroy(14);
            Animation.destroy(15);
        }
    }

    /**
     * Drops the background image and references so the screen can be collected; initGame must run
     * again before further use.
     */
    public void releaseAll() {
        if (background != null) {
            background.releaseImage();
        }
        background = null;
        backBuffer = null;
        calendar = null;
        rpsScreen = null;
    }
}
