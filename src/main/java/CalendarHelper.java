import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's model: the date and clock, stamina, money, skills, the shops' stock and paintings, the
 * job, the three heroines (where they are, their affection, dates with them) and the story flags,
 * with saving and loading. weekday runs from 1 Monday to 7 Sunday, and clock counts the hours
 * played since the game began.
 */
public class CalendarHelper {
    public static final byte[] daysInMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public static final String[] weekdayNames = {"一", "二", "三", "四", "五", "六", "日"};
    private static final String[] partnerNames = {"海蓝", "婷婷", "洛凝"};
    /**
     * Rows follow GameScreen.shopNames: five item shops, the paintings, three course shops.
     */
    public static final String[][] itemNames = {
        {"连衣裙", "丝巾", "帽子", "外套", "晚礼服"},
        {"发卡", "手链", "耳环", "项链", "钻戒"},
        {"流行唱片", "古典唱片", "电影光碟", "演唱会门票", "音乐盒"},
        {"鲜花", "巧克力", "毛绒熊", "香水", "水晶球"},
        {"生日蛋糕", "情书", "相册", "风铃", "星星瓶"},
        {"静物", "风景", "海景", "花园", "城市", "夜空", "肖像", "四季", "梦境", "初恋"},
        {"素描入门", "色彩基础", "油画技法", "创作研修", "大师讲座"},
        {"发声练习", "表演基础", "舞台表现", "影视表演", "明星特训"},
        {"水中适应", "蛙泳", "自由泳", "蝶泳", "竞技训练"},
    };
    /**
     * Item shops 0 to 4, one row per item: the affection each heroine gains from it as a gift, then
     * the price.
     */
    public static final short[][] shopTableA = {{4, 2, 3, 300}, {2, 3, 4, 150}, {3, 4, -2, 200}, {3, 3, 3, 500}, {10, 8, 10, 1200}};
    public static final short[][] shopTableB = {{3, 4, 2, 100}, {4, 3, 3, 250}, {2, 4, 5, 400}, {6, 6, 5, 800}, {15, 15, 15, 3000}};
    public static final short[][] shopTableC = {{3, 2, -1, 80}, {-1, 2, 4, 120}, {2, 4, 2, 100}, {6, 5, 3, 600}, {3, 5, 4, 450}};
    public static final short[][] shopTableD = {{3, 3, 3, 50}, {2, 5, 3, 60}, {1, 4, -1, 150}, {4, 2, 6, 350}, {4, 3, 3, 250}};
    public static final short[][] shopTableE = {{5, 5, 5, 200}, {6, 4, 4, 100}, {3, 5, 3, 150}, {4, 3, 6, 120}, {5, 4, 5, 180}};
    /**
     * Course shops 6 to 8, one column per course: row 0 the level that course lets the skill
     * reach, row 1 the price.
     */
    public static final short[][] shopTableF = {{2, 4, 6, 8, 10}, {300, 600, 1000, 1600, 2500}};
    public static final short[][] shopTableG = {{2, 4, 6, 8, 10}, {250, 500, 900, 1400, 2200}};
    public static final short[][] shopTableH = {{2, 4, 6, 8, 10}, {200, 450, 800, 1300, 2000}};
    private static final short[][][] giftTables = {shopTableA, shopTableB, shopTableC, shopTableD, shopTableE};
    private static final short[][][] courseTables = {shopTableF, shopTableG, shopTableH};
    /**
     * Points one training session gives at each skill level; 100 points make a level, and level
     * 10 is the top.
     */
    public static final int[] skillGains = {25, 20, 20, 15, 15, 12, 10, 10, 8, 5, 0};
    /**
     * One row per fortune level: which activities (art, performance, swimming, fitness, etiquette,
     * dating) the month favours. Every row leaves at least two of the first four at 0.
     */
    public static final byte[][] fortuneFavours = {
        {1, 1, 0, 0, 0, 0}, {0, 1, 1, 0, 0, 0}, {0, 0, 1, 1, 0, 0}, {1, 0, 0, 1, 0, 0}, {1, 0, 1, 0, 0, 1},
        {0, 1, 0, 1, 0, 1}, {0, 0, 0, 0, 1, 1}, {1, 0, 0, 0, 1, 0}, {0, 1, 0, 0, 1, 0}, {0, 0, 1, 0, 1, 0},
    };
    /**
     * Each heroine's busy weekdays and, on those days, her busy hours (school or work): she is out
     * of reach then, and her portrait wears her school or work clothes.
     */
    public static final byte[][] busyWeekdays = {{1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {2, 4, 6}};
    public static final int[] busyFrom = {9, 9, 13};
    public static final int[] busyUntil = {16, 15, 20};
    /**
     * The affection a heroine needs before she goes to each of the places 0 to 5 on a date.
     */
    private static final byte[] placeAffection = {0, 40, 0, 50, 40, 60};
    /**
     * Story dialogs that come one a morning at home, the i-th from day i + 1 on.
     */
    private static final short[] story = {538, 533, 540, 421, 422, 537, 424, 535, 429, 426, 440};
    /**
     * Ending per set of heroines in love (bit p for heroine p): 0 to 2 one of them, 3 to 5 two, 6
     * all three, 7 none.
     */
    private static final byte[] endings = {7, 0, 1, 3, 2, 4, 5, 6};
    private static final int MAX_STAMINA = 100;
    private static final int MAX_LEVEL = 10;
    private static final int MAX_AFFECTION = 100;
    private static final int WAKE_HOUR = 8;

    private static String heroName = "";
    private static int heroMonth, heroDay;

    private final GameScreen screen;
    public int clock = 0;
    public int hour = 7;
    public int weekday = 1;
    public int month = 9;
    private int day = 1;
    public int selectedOption;
    /** Set once the month's fortune has been told; the month change clears it. */
    public boolean fortuneTold;
    /** The job held and its workplace, -1 for none. */
    public byte[] jobHeld = {-1, -1};
    /** [0] is 1 once today's work is done or excused, [1] counts the absences. */
    public int[] workRecord = new int[2];
    /** Date appointments: month (0 for a free row), day, place, heroine. */
    public byte[][] appointments = new byte[3][4];
    /** The fortune level of each month, a row of fortuneFavours and dialog 740 + level. */
    public byte[] fortuneLevels = new byte[12];
    /** Per skill: level, then points towards the next level. */
    public byte[][] skillLevels = new byte[6][2];
    /** Where each heroine is in the morning, the afternoon and the evening. */
    public byte[][] placesByTime = {{7, 5, 6}, {6, 0, 8}, {9, 2, 6}};
    private int stamina = MAX_STAMINA;
    private int money = 2000;
    private int[] affection = {30, 30, 30};
    private byte[] placedAt = {-1, -1, -1};
    private boolean[] asked = new boolean[3];
    private boolean groomed;
    private boolean[] seen = new boolean[750];
    /** Owned items, paintings and courses, one row per shop. */
    private byte[][] stock = new byte[9][10];
    private int painting = -1;
    private int remaining;
    /** The job applied for, its place and the day the letter was sent. */
    private byte[] offer = {-1, -1, 0};
    private byte[][] ads = new byte[2][2];
    private int difficulty;
    private int progress;

    public CalendarHelper(GameScreen screen) {
        this.screen = screen;
    }

    public static void setHeroInfo(String name, int month, int day) {
        heroName = name;
        heroMonth = month;
        heroDay = day;
    }

    public static String getHeroText() {
        return heroName;
    }

    /** 0 the hero's name, 1 his birth month, 2 his birth day. */
    public static String getHeroField(int i) {
        return i == 0 ? heroName : String.valueOf(i == 1 ? heroMonth : heroDay);
    }

    /** The day of the year, 1 to 365, cast to a byte. */
    public static byte dateToIndex(int month, int day) {
        for (int m = 1; m < month; m++) {
            day += daysInMonth[m];
        }
        return (byte) day;
    }

    public static String getPartnerName(int p) {
        return partnerNames[p];
    }

    /**
     * True loads the save in slot MainCanvas.chosenSlot; false keeps the new game's start: 1
     * September, a Monday, at 7:00.
     */
    public void init(boolean load) {
        if (load) {
            load();
        } else {
            for (int i = 0; i < 12; i++) {
                fortuneLevels[i] = (byte) GameMIDlet.nextRandom(10);
            }
        }
        rollJobAds();
    }

    public byte getMonth() {
        return (byte) month;
    }

    public byte getDay() {
        return (byte) day;
    }

    public int getWeekday() {
        return weekday;
    }

    public byte getHour() {
        return (byte) hour;
    }

    /** Moves the clock by h hours, within the day (0 to 24). */
    public void addHours(int h) {
        int next = GameMIDlet.clamp(hour + h, 0, 24);
        clock += next - hour;
        hour = next;
    }

    /**
     * Spends n stamina. A negative n is the night's sleep: the day ends and the next begins at
     * WAKE_HOUR with full stamina; the bedtime addHours(-1) that follows makes it 7:00.
     */
    public void spendStamina(int n) {
        if (n < 0) {
            rollJobAds();
            closeDay();
            nextDate();
            wakeUp();
        } else {
            stamina = Math.max(0, stamina - n);
        }
    }

    public boolean hasStamina(int n) {
        return stamina >= n;
    }

    public int getCurrentBar() {
        return stamina;
    }

    public int getMaxBar() {
        return MAX_STAMINA;
    }

    /** The season: 0 spring, 1 summer, 2 autumn, 3 winter. */
    public byte getBgIndex() {
        return (byte) ((month + 9) % 12 / 3);
    }

    /**
     * Closes the day: a missed workday counts as an absence, and the day's marks, placings and
     * appointments are cleared.
     */
    public void closeDay() {
        if (workDue()) {
            workRecord[1]++;
        }
        workRecord[0] = 0;
        groomed = false;
        for (int p = 0; p < 3; p++) {
            asked[p] = false;
            placedAt[p] = -1;
            if (appointments[p][0] == month && appointments[p][1] == day) {
                appointments[p][0] = 0;
            }
        }
    }

    /** The next date; a new month clears the fortune, a new week takes the living fee. */
    public void nextDate() {
        if (++day > daysInMonth[month]) {
            day = 1;
            month = month % 12 + 1;
            fortuneTold = false;
        }
        weekday = weekday % 7 + 1;
        if (weekday == 1 && hasFlag(540)) {
            money -= 200;
        }
    }

    public void wakeUp() {
        clock += 24 - hour + WAKE_HOUR;
        hour = WAKE_HOUR;
        stamina = MAX_STAMINA;
    }

    /** Rolls the day's two job ads from the pool the best skill reaches, and wakes the hero at home. */
    public byte rollJobAds() {
        int best = 0;
        for (int s = 0; s < 6; s++) {
            best = Math.max(best, skillLevels[s][0]);
        }
        byte[] pool = GameStrings.scheduleOptions[Math.min(5, best / 2)];
        for (int page = 0; page < 2; page++) {
            ads[page][0] = pool[GameMIDlet.nextRandom(pool.length)];
            byte[] places = GameStrings.jobRequirements[ads[page][0]];
            ads[page][1] = places[GameMIDlet.nextRandom(places.length)];
        }
        return 6;
    }

    public int getMoney() {
        return money;
    }

    public void changePay(int d) {
        money += d;
    }

    public boolean canPayFortune() {
        return money >= 1000;
    }

    public int getStat(int s) {
        return skillLevels[s][0];
    }

    /** Level and points on one scale, as the job ads give their requirements: 230 is level 2. */
    public String getSkillText(int s) {
        return String.valueOf(skillLevels[s][0] * 100 + skillLevels[s][1]);
    }

    public boolean isSkillMaxed(int s) {
        return skillLevels[s][0] >= MAX_LEVEL;
    }

    /** True while the best course owned for skill s (0 to 2) still lets it rise. */
    public boolean canTrain(int s) {
        for (int t = 4; t >= 0; t--) {
            if (stock[6 + s][t] != 0) {
                return skillLevels[s][0] < courseTables[s][0][t];
            }
        }
        return false;
    }

    public boolean canGroom() {
        return !groomed;
    }

    /**
     * Applies one session of skill s and queues what followed: the loss on skill lose (-1 for
     * none), the extra gain of a favoured month, the level-up (last, as its dialog follows).
     * Without a level-up the action bar comes back once the messages are read. Returns whether
     * anything was queued.
     */
    public boolean tryTrain(int s, int lose) {
        int gain = skillGains[skillLevels[s][0]];
        boolean extra = fortuneFavours[fortuneLevels[month - 1]][s] > 0;
        int points = skillLevels[s][1] + (extra ? 2 * gain : gain);
        boolean levelUp = false;
        while (points >= 100 && skillLevels[s][0] < MAX_LEVEL) {
            skillLevels[s][0]++;
            points -= 100;
            levelUp = true;
        }
        skillLevels[s][1] = (byte) (skillLevels[s][0] < MAX_LEVEL ? points : 0);
        if (s == 4) {
            groomed = true;
        }
        if (lose >= 0) {
            skillLevels[lose][1] = (byte) Math.max(0, skillLevels[lose][1] - skillGains[skillLevels[lose][0]] / 2);
            screen.showMessage((byte) (45 + lose));
        }
        if (extra) {
            screen.showMessage((byte) (levelUp ? 72 : 49));
        }
        if (levelUp) {
            screen.showMessage((byte) (54 + s));
        } else if (lose >= 0 || extra) {
            screen.setState((byte) 1);
        }
        return lose >= 0 || extra || levelUp;
    }

    /** True when the item is already owned. */
    public boolean owns(int shop, int item) {
        return stock[shop][item] != 0;
    }

    public void buyItem(int shop, int item, int price) {
        money -= price;
        stock[shop][item] = 1;
    }

    public byte[] getCourses(int shop) {
        return stock[shop];
    }

    /**
     * The next shop after the given one, going round, that holds something owned: a shop of the
     * same kind as the one after which to look (turning a page stays among gifts or courses), or
     * from the start, course shops for kind 1 and item shops for any other kind. -1 when there is
     * none.
     */
    public int nextOwnedShop(int after, int kind) {
        boolean courses = after >= 0 ? after >= 6 : kind == 1;
        int first = courses ? 6 : 0;
        int count = courses ? 3 : 5;
        int start = after < first ? first - 1 : after;
        for (int i = 1; i <= count; i++) {
            int shop = first + (start - first + i) % count;
            if (lastOwnedRow(shop) >= 0) {
                return shop;
            }
        }
        return -1;
    }

    /** The last row of the shop's list of owned things. */
    public int lastOwnedRow(int shop) {
        int owned = 0;
        for (int i = 0; i < 5; i++) {
            if (stock[shop][i] != 0) {
                owned++;
            }
        }
        return owned - 1;
    }

    /** Gives the row-th owned item of the shop to heroine selectedOption. */
    public byte giveGift(int shop, int row) {
        int item = -1;
        while (row >= 0) {
            if (stock[shop][++item] != 0) {
                row--;
            }
        }
        stock[shop][item] = 0;
        return changeAffectionMessage((byte) giftTables[shop][item][selectedOption], selectedOption);
    }

    /** The painting under way, -1 for none. */
    public int getPainting(byte which) {
        return painting;
    }

    public void startPainting(int w) {
        painting = w;
        remaining = getWorkCount(w);
    }

    /** Sessions that painting w takes. */
    public int getWorkCount(int w) {
        return w + 2;
    }

    /** True when painting w is finished and owned. */
    public boolean ownsPainting(int w) {
        return stock[5][w] != 0;
    }

    /** Counts one session of the painting; true when it was the last. */
    public boolean paintSession() {
        return --remaining <= 0;
    }

    public void finishPainting() {
        stock[5][painting] = 1;
        painting = -1;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getJob(int i) {
        return jobHeld[i];
    }

    public int getListedJob(int page) {
        return ads[page][0];
    }

    public int getListedPlace(int page) {
        return ads[page][1];
    }

    /** Sends an application; its letter comes on a later day. */
    public void applyForJob(int job, int place) {
        offer[0] = (byte) job;
        offer[1] = (byte) place;
        offer[2] = dateToIndex(month, day);
    }

    public boolean hasApplied() {
        return offer[0] != -1;
    }

    public boolean letterDue() {
        return offer[0] != -1 && offer[2] != dateToIndex(month, day);
    }

    public int getOffer(int i) {
        return offer[i];
    }

    /** Takes the job offered; it starts tomorrow, so today counts as done. */
    public void acceptOffer() {
        jobHeld[0] = offer[0];
        jobHeld[1] = offer[1];
        workRecord[0] = 1;
    }

    public void clearOffer() {
        offer[0] = -1;
    }

    /** A dismissal is due: three absences. */
    public boolean dismissalDue() {
        return jobHeld[0] != -1 && workRecord[1] >= 3;
    }

    public void clearJob() {
        jobHeld[0] = -1;
        jobHeld[1] = -1;
    }

    public void clearAbsences() {
        workRecord[1] = 0;
    }

    public int getAbsences(int i) {
        return workRecord[i];
    }

    /** A workday (Monday to Friday) with a job and today's work not done. */
    public boolean workDue() {
        return jobHeld[0] != -1 && weekday <= 5 && workRecord[0] != 1;
    }

    /** Work starts before nine. */
    public boolean isLateForWork() {
        return hour > 9;
    }

    /**
     * Where heroine p is now: where she was sent today, where a date takes her, nowhere (-1) in
     * her busy hours, else her place for the time of day.
     */
    public byte whereIs(int p) {
        if (placedAt[p] != -1) {
            return placedAt[p];
        }
        for (int r = 0; r < 3; r++) {
            if (appointments[r][0] == month && appointments[r][1] == day && appointments[r][3] == p) {
                return appointments[r][2];
            }
        }
        if (matches(weekday, busyWeekdays[p]) && hour >= busyFrom[p] && hour <= busyUntil[p]) {
            return -1;
        }
        return placesByTime[p][timeOfDay(hour)];
    }

    public void placeHeroine(byte loc, int p) {
        placedAt[p] = loc;
    }

    /** The time of day of an hour: 0 morning, 1 afternoon, 2 evening. */
    public byte timeOfDay(int v) {
        return (byte) (v < 12 ? 0 : v < 18 ? 1 : 2);
    }

    public boolean matches(int v, byte[] set) {
        for (int i = 0; i < set.length; i++) {
            if (set[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** She is in love with the hero. */
    public boolean isInLove(int p) {
        return affection[p] >= MAX_AFFECTION;
    }

    public int[] getAffinities() {
        return affection;
    }

    public void changeAffection(byte d, int p) {
        affection[p] = GameMIDlet.clamp(affection[p] + d, 0, MAX_AFFECTION);
    }

    /** Changes heroine p's affection and returns the message telling of it. */
    public byte changeAffectionMessage(byte amount, int p) {
        changeAffection(amount, p);
        return (byte) (amount >= 0 ? 31 + 2 * p : 32 + 2 * p);
    }

    /** The group talk at a place: bit p set for each heroine there. */
    public int groupAt(int loc) {
        int group = 0;
        for (int p = 0; p < 3; p++) {
            if (whereIs(p) == loc) {
                group |= 1 << p;
            }
        }
        return group;
    }

    public boolean hasAppointment(int p) {
        for (int r = 0; r < 3; r++) {
            if (appointments[r][0] != 0 && appointments[r][3] == p) {
                return true;
            }
        }
        return false;
    }

    /** Already asked out today. */
    public boolean askedToday(int p) {
        return asked[p];
    }

    /** The days of the coming week that are not her busy weekdays, as {month, day}; null if none. */
    public byte[][] getDates(int p) {
        byte[][] found = new byte[7][];
        int count = 0;
        int m = month;
        int d = day;
        int w = weekday;
        for (int i = 0; i < 7; i++) {
            if (++d > daysInMonth[m]) {
                d = 1;
                m = m % 12 + 1;
            }
            w = w % 7 + 1;
            if (!matches(w, busyWeekdays[p])) {
                found[count++] = new byte[]{(byte) m, (byte) d};
            }
        }
        if (count == 0) {
            return null;
        }
        byte[][] dates = new byte[count][];
        System.arraycopy(found, 0, dates, 0, count);
        return dates;
    }

    public boolean isBooked(int m, int d) {
        return isBookedAt(m, d, -1);
    }

    /** The day holds an appointment at this place (loc -1: at any place). */
    public boolean isBookedAt(int m, int d, int loc) {
        for (int r = 0; r < 3; r++) {
            if (appointments[r][0] == m && appointments[r][1] == d && (loc == -1 || appointments[r][2] == loc)) {
                return true;
            }
        }
        return false;
    }

    public boolean willGoTo(int p, int loc) {
        return affection[p] >= placeAffection[loc];
    }

    public boolean likesEnough(int p) {
        return affection[p] >= 20;
    }

    /** Asks her out; she says yes more often the more she likes him and the easier the game. */
    public boolean askOut(int m, int d, int loc, int p) {
        asked[p] = true;
        if (GameMIDlet.nextRandom(100) >= affection[p] + 60 - 5 * difficulty) {
            return false;
        }
        for (int r = 0; r < 3; r++) {
            if (appointments[r][0] == 0) {
                appointments[r][0] = (byte) m;
                appointments[r][1] = (byte) d;
                appointments[r][2] = (byte) loc;
                appointments[r][3] = (byte) p;
                return true;
            }
        }
        return false;
    }

    public void enterDialog(int id) {
        seen[id] = true;
    }

    public boolean hasFlag(int id) {
        return seen[id];
    }

    public boolean hasEvent(int id) {
        return seen[id];
    }

    /**
     * The dialog due now, -1 for none. Kind 2 is a talk with selectedOption: the date, when one
     * with her is due here today, else one of her chats, or a group chat. Otherwise, at home in
     * the morning while no tutorial is under way (a tutorial allows one action only, so at night
     * it could not go on): the ending once 670 hours have passed, else the next story dialog
     * whose day has come. The gift tutorial (533) waits until the cheapest gift, with the 200
     * kept back, can be bought.
     */
    public int pendingDialog(byte kind) {
        int here = GameScreen.currentItem;
        if (kind == 2) {
            if (selectedOption >= 3) {
                return 300 + selectedOption;
            }
            for (int r = 0; r < 3; r++) {
                if (appointments[r][0] == month && appointments[r][1] == day && appointments[r][2] == here
                        && appointments[r][3] == selectedOption) {
                    appointments[r][0] = 0;
                    return 113 + selectedOption;
                }
            }
            return 320 + 10 * selectedOption + GameMIDlet.nextRandom(2);
        }
        byte[] tutorial = GameScreen.progressFlags;
        if (here != 6 || hour >= 12 || tutorial[0] >= 0 && tutorial[0] < 3 || tutorial[1] == 0) {
            return -1;
        }
        if (clock >= 670) {
            int inLove = 0;
            for (int p = 0; p < 3; p++) {
                if (isInLove(p)) {
                    inLove |= 1 << p;
                }
            }
            return 431 + endings[inLove];
        }
        for (int i = 0; i < story.length; i++) {
            if (!hasFlag(story[i]) && (story[i] != 533 || tutorial[0] == -1 && money >= 200 + shopTableD[0][3])) {
                return clock >= 24 * (i + 1) ? story[i] : -1;
            }
        }
        return -1;
    }

    /** A dialog's effect: a 0 to 2 changes that heroine's affection by b, a 3 sets the story progress. */
    public void applyEffect(byte a, byte b) {
        if (a < 3) {
            changeAffection(b, a);
        } else if (a == 3) {
            progress = b;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setDifficulty(int level) {
        difficulty = level;
    }

    /** Work begun late in the day cannot be finished. */
    public byte workOutcome() {
        return (byte) (hour < 18 ? 25 : 26);
    }

    /** The name for a dialog's label: 0 to 2 the heroines, else the hero. */
    public String speakerName(int id) {
        return id < 3 ? partnerNames[id] : heroName;
    }

    /** Action 1 saves the game to slot MainCanvas.chosenSlot. */
    public void setAction(int a) {
        if (a != 1) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(month);
            out.writeByte(day);
            out.writeByte(weekday);
            out.writeUTF(heroName);
            out.writeByte(heroMonth);
            out.writeByte(heroDay);
            out.writeByte(hour);
            out.writeInt(clock);
            out.writeByte(stamina);
            out.writeInt(money);
            out.writeByte(painting);
            out.writeByte(remaining);
            out.writeBoolean(fortuneTold);
            out.writeByte(difficulty);
            out.writeByte(progress);
            out.write(GameScreen.progressFlags);
            out.write(jobHeld);
            out.write(offer);
            out.writeInt(workRecord[1]);
            out.write(fortuneLevels);
            for (int p = 0; p < 3; p++) {
                out.writeByte(affection[p]);
                out.write(appointments[p]);
            }
            for (int s = 0; s < 6; s++) {
                out.write(skillLevels[s]);
            }
            for (int shop = 0; shop < 9; shop++) {
                out.write(stock[shop]);
            }
            for (int id = 0; id < seen.length; id++) {
                out.writeBoolean(seen[id]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(MainCanvas.SAVE_STORE, true);
            store.setRecord(MainCanvas.chosenSlot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(MainCanvas.SAVE_STORE, true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(MainCanvas.chosenSlot + 1)));
            store.closeRecordStore();
            month = in.readByte();
            day = in.readByte();
            weekday = in.readByte();
            setHeroInfo(in.readUTF(), in.readByte(), in.readByte());
            hour = in.readByte();
            clock = in.readInt();
            stamina = in.readByte();
            money = in.readInt();
            painting = in.readByte();
            remaining = in.readByte();
            fortuneTold = in.readBoolean();
            difficulty = in.readByte();
            progress = in.readByte();
            in.readFully(GameScreen.progressFlags);
            in.readFully(jobHeld);
            in.readFully(offer);
            workRecord[1] = in.readInt();
            in.readFully(fortuneLevels);
            for (int p = 0; p < 3; p++) {
                affection[p] = in.readByte();
                in.readFully(appointments[p]);
            }
            for (int s = 0; s < 6; s++) {
                in.readFully(skillLevels[s]);
            }
            for (int shop = 0; shop < 9; shop++) {
                in.readFully(stock[shop]);
            }
            for (int id = 0; id < seen.length; id++) {
                seen[id] = in.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
