import static org.junit.Assert.*;

import org.junit.Test;

/** Job hunting and work (求职), and the rules of absences and dismissal. */
public class JobTest extends GameHarness {

	private static final int JOB_TAB = 8, ADS = 24, LETTER = 23, WORKDAY = 27;
	private static final int WORK = 1, APPLY = 2, OFFER_LETTER = 3, ACCEPT = 4, DISMISSAL_LETTER = 6;

	/** Two ads, one out of reach (msg 17); apply to the other, the letter next morning, then a paid workday. */
	@Test
	public void aJobIsFoundAndPaid() {
		start(0);
		toActionBar(STORY);
		cal.skillLevels[4][0] = 2; // 礼仪 level 2: the ads come from the second pool
		dice.then(0, 0, 2, 0); // the day's ads: 助理 (job 8) at 商业街, 服务员 (job 11) at the bookstore
		cal.rollJobAds();
		choose(JOB_TAB);
		assertEquals(ADS, GameScreen.state);
		assertArrayEquals(new String[] {"助理", "任职资格:", "礼仪:300", "日薪:60", "工作地:商业街"}, page(game.entryNames));
		press(KEY_5);
		assertEquals("你还不满足应聘条件。", 17, message());
		press(KEY_5, SOFT_LEFT);
		frames(16);
		assertArrayEquals(new String[] {"服务员", "任职资格:无", "日薪:40", "工作地:书店"}, page(game.entryNames));
		press(KEY_5);
		assertEquals("是否申请此工作？", APPLY, question());
		answer(true);
		assertEquals("求职信已经发出去了", 19, message());
		press(KEY_5, KEY_5); // past the message, then the same ad again
		assertEquals("no second application before the reply", 18, message());
		press(KEY_5, SOFT_RIGHT);
		toActionBar();

		sleep(false);
		assertEquals("你收到了一封信，要看吗？", OFFER_LETTER, question());
		answer(true);
		frames(8);
		assertEquals(LETTER, GameScreen.state);
		assertEquals("恭喜你，你已通过应聘，得到服务员的职务，工作地点在书店，请自明天开始每周一到五早九点前准时上班。", game.message);
		press(KEY_5);
		assertEquals(ACCEPT, question());
		answer(true);
		assertEquals("开始努力啦！", 20, message());
		toActionBar();
		assertEquals(11, cal.getJob(0));

		sleep(false);
		assertEquals("Wednesday morning: 是否开始工作？", WORK, question());
		answer(true);
		settle();
		assertEquals(WORKDAY, GameScreen.state);
		assertEquals("at work in the bookstore", 0, GameScreen.currentItem);
		press(KEY_5);
		assertEquals("进行了一天繁忙的工作。", 24, message());
		dice.roll = 0; // an incident at work follows
		press(KEY_5);
		assertEquals("the day's wage", 2040, cal.getMoney());
		assertEquals("an incident of the job held (服务员, work.txt @710)", 710, game.dialogId);
	}

	/** Absences: the day a job is taken and weekends don't count; the third missed weekday brings the dismissal letter. */
	@Test
	public void threeMissedWorkdaysBringTheDismissalLetter() {
		start(0);
		toActionBar(STORY);
		nights(2);
		cal.applyForJob(11, 0); // applied on Wednesday 9/3
		sleep(false);
		assertEquals(OFFER_LETTER, question());
		answer(true);
		frames(8);
		press(KEY_5);
		answer(true);
		toActionBar();
		assertEquals("hired on Thursday", 11, cal.getJob(0));
		sleep(false);

		// Each morning from Friday to Tuesday: the weekday, whether 是否开始工作？ is asked (?), the absences so far.
		StringBuilder mornings = new StringBuilder();
		for (int day = 0; day < 5; day++) {
			mornings.append(cal.getWeekday()).append(question() == WORK ? "?" : "-").append(cal.getAbsences(1)).append(' ');
			if (question() == WORK)
				answer(false);
			toActionBar();
			sleep(false);
		}
		assertEquals("5?0 6-1 7-1 1?1 2?2 ", mornings.toString());
		assertEquals("Wednesday: 你收到了解雇信", DISMISSAL_LETTER, question());
		answer(true);
		frames(8);
		assertEquals("因为旷工次数太多，你被解雇了。", game.message);
		assertEquals(-1, cal.getJob(0));
	}
}
