import static org.junit.Assert.*;

import org.junit.Test;

/** Talk, and move: rooms and the city map. */
public class TalkMoveTest extends GameHarness {

	/** The rows of the open list panel. */
	private String[] rows() {
		String[] rows = new String[game.listMax + 1];
		for (int i = 0; i < rows.length; i++)
			rows[i] = game.menuItems[game.menuIndex[i]];
		return rows;
	}

	/** At 18:00 海蓝 and 洛凝 are in the living room; a chat costs 10 stamina and an hour, and a good answer +3. */
	@Test
	public void talkListsWhoIsHereAndAChatPlaysHerDialog() {
		start(99);
		toActionBar();
		cal.fortuneLevels[8] = 0; // September favours art and performance, not social
		cal.addHours(11);
		choose(0);
		assertArrayEquals(new String[] {"与海蓝谈话", "与洛凝谈话", "与多人谈话", "放弃操作"}, rows());
		key(KEY_5);
		assertEquals("和她聊天吗？", 9, game.pendingAction);
		key(KEY_5);
		assertEquals(321, game.dialogId);
		readUntil(4);
		assertEquals("你觉得我做的菜怎么样？", game.message);
		key(KEY_5);
		assertEquals("海蓝的好感度上升！", 31, message());
		assertArrayEquals(new int[] {33, 30, 30}, cal.getAffinities());
		key(KEY_5);
		assertEquals("嘿嘿，那我下次多做点。", line());
		while (message() != 15)
			key(KEY_5);
		assertEquals("社交能力提高了25点", game.message);
		assertEquals(90, cal.getCurrentBar());
		assertEquals(19, cal.getHour());
		key(KEY_5);
		assertEquals(25, cal.skillLevels[5][1]);
	}

	/** The move list, a room, back to the living room, then the map: 2/4/6/8 walk its links, 5 enters 海边. */
	@Test
	public void moveGoesToRoomsAndAlongTheMap() {
		start(99);
		toActionBar(536, 538);
		choose(1);
		assertArrayEquals(new String[] {"海蓝房间", "婷婷房间", "洛凝房间", "城市地图", "放弃操作"}, rows());
		key(KEY_5);
		assertEquals("海蓝 is in her room", 322, game.dialogId);
		toActionBar();
		assertEquals(7, GameScreen.currentItem);
		choose(1);
		assertArrayEquals(new String[] {"进入客厅", "婷婷房间", "洛凝房间", "放弃操作"}, rows());
		key(KEY_5);
		assertEquals(6, GameScreen.currentItem);
		toActionBar();
		toCityMap();
		assertEquals("城市地图", 3, GameScreen.state);
		assertEquals("from home", 6, game.selectedIndex);
		key(KEY_2);
		assertEquals("迪厅", 3, game.selectedIndex);
		key(KEY_4);
		assertEquals("no link", 3, game.selectedIndex);
		key(KEY_6);
		assertEquals("商业街", 2, game.selectedIndex);
		key(KEY_8);
		assertEquals("海边", 5, game.selectedIndex);
		key(KEY_5);
		assertEquals(193, game.dialogId);
		assertEquals(5, GameScreen.currentItem);
		assertEquals(70, cal.getCurrentBar());
		assertEquals(9, cal.getHour());
		toActionBar();
		assertEquals(5, GameScreen.currentItem);
	}

	/** The map refuses places not yet open (msg 67), places without 30 stamina or at night (msg 5), but not home. */
	@Test
	public void mapRefusals() {
		start(99);
		toActionBar(536, 538);
		toCityMap();
		key(KEY_6, KEY_5);
		assertEquals("商业街 not open", 67, message());
		key(KEY_5, KEY_6, KEY_5);
		assertEquals("书店 not open", 67, message());
		key(KEY_5);
		cal.enterDialog(535);
		cal.spendStamina(71);
		key(KEY_5);
		assertEquals("29 stamina", 5, message());
		key(KEY_5);
		assertEquals(3, GameScreen.state);
		cal.spendStamina(-1);
		cal.addHours(15);
		key(KEY_5);
		assertEquals("23:00", 5, message());
		key(KEY_5);
		assertEquals(3, GameScreen.state);
		key(KEY_4, KEY_4);
		assertEquals("家", 6, game.selectedIndex);
		key(KEY_5);
		assertEquals(-1, message());
		assertEquals(6, GameScreen.currentItem);
		assertEquals(23, cal.getHour());
	}
}
