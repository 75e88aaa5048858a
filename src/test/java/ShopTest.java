import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Shops, and the rules of buying and of giving gifts. */
public class ShopTest extends GameHarness {

	/** From the action bar at home: the city map, the place `steps` to the right (6) of home, its shop. */
	private void toShop(int steps) {
		toCityMap();
		for (int i = 0; i < steps; i++)
			key(KEY_6);
		key(KEY_5);
		readUntil(11);
	}

	/** The money line at the foot of the shop page. */
	private int[] moneyLine() {
		return grab(70, 216, 100, 20);
	}

	/** 商业街: F1 turns the shops' pages round; 5 asks, 不买 keeps the money, 买 buys and shows the money left. */
	@Test
	public void shopPagesAndABuyAfterConfirming() {
		start(99);
		toActionBar(536, 538, 533);
		toShop(1);
		assertEquals(0, GameScreen.shopIndex);
		assertArrayEquals(new String[] {"连衣裙", "丝巾", "帽子", "外套", "晚礼服"}, page(game.entryNames));
		assertArrayEquals(new String[] {"300", "150", "200", "500", "1200"}, page(game.entryValues));
		for (int i = 1; i <= 5; i++) {
			key(SOFT_LEFT);
			assertEquals(i % 5, GameScreen.shopIndex);
		}
		key(SOFT_LEFT);
		assertArrayEquals(new String[] {"发卡", "手链", "耳环", "项链", "钻戒"}, page(game.entryNames));
		assertArrayEquals(new String[] {"100", "250", "400", "800", "3000"}, page(game.entryValues));
		key(KEY_2, KEY_2);
		assertEquals("项链", GameScreen.getItemName());
		int[] before = moneyLine();
		key(KEY_5);
		assertEquals("确定要买这件物品？", 10, game.pendingAction);
		key(KEY_8, KEY_5);
		assertEquals("不买", 2000, cal.getMoney());
		assertFalse(cal.owns(1, 3));
		key(KEY_5, KEY_5);
		assertEquals("购买成功。", 6, message());
		assertEquals(1200, cal.getMoney());
		assertTrue(cal.owns(1, 3));
		key(KEY_5);
		assertEquals(11, GameScreen.state);
		assertFalse("金钱：1200 on the page", Arrays.equals(before, moneyLine()));
		key(SOFT_RIGHT);
		assertEquals("逛完了商店。", line());
	}

	/** 书店's course pages; buying needs the price + 200 (msg 8), and an owned course is not sold twice (msg 7). */
	@Test
	public void purchaseNeedsPricePlusReserveAndIsNotRepeated() {
		start(99);
		toActionBar(536, 538, 535);
		toShop(2);
		assertArrayEquals(new String[] {"素描入门", "色彩基础", "油画技法", "创作研修", "大师讲座"}, page(game.entryNames));
		assertArrayEquals(new String[] {"300", "600", "1000", "1600", "2500"}, page(game.entryValues));
		key(SOFT_LEFT);
		assertEquals("演艺课程", 7, GameScreen.shopIndex);
		key(SOFT_LEFT, SOFT_LEFT);
		assertEquals("艺术课程", 6, GameScreen.shopIndex);
		cal.changePay(-1501);
		key(KEY_5);
		assertEquals("499 for 300", 8, message());
		key(KEY_5);
		cal.changePay(1);
		key(KEY_5, KEY_5);
		assertEquals("500 for 300", 6, message());
		assertEquals(200, cal.getMoney());
		key(KEY_5);
		cal.changePay(1000);
		key(KEY_5);
		assertEquals("owned", 7, message());
		assertEquals(1200, cal.getMoney());
	}

	/** Gifts: the room's gift dialog only once 商业街 is open; F2 on the gift page keeps the gift, giving it raises her affection. */
	@Test
	public void giftFromHerRoomOrBackingOut() {
		start(99);
		toActionBar(536, 538);
		choose(1);
		key(KEY_8, KEY_8, KEY_5);
		assertEquals("洛凝's room, no gift scene", 342, game.dialogId);
		toActionBar();
		cal.enterDialog(533);
		choose(1);
		key(KEY_5);
		toActionBar();
		toShop(1);
		key(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT); // 礼品店
		key(KEY_5, KEY_5, KEY_5); // 鲜花, 是, past the message
		assertTrue("鲜花 bought", cal.owns(3, 0));
		key(SOFT_RIGHT);
		toActionBar();
		choose(1);
		assertEquals("洛凝房间", game.menuItems[game.menuIndex[3]]);
		key(KEY_2, KEY_2, KEY_5);
		assertEquals(345, game.dialogId);
		assertEquals("洛凝，我带了鲜花来看你。", line());
		key(KEY_5, KEY_5);
		assertEquals("gift page", 6, GameScreen.state);
		assertArrayEquals(new String[] {"鲜花"}, page(game.entryNames));
		key(SOFT_RIGHT);
		assertEquals("还是下次再送吧。", line());
		assertArrayEquals(new int[] {30, 30, 30}, cal.getAffinities());
		assertTrue("still owned", cal.owns(3, 0));

		toActionBar();
		choose(1);
		key(KEY_5);
		toActionBar();
		choose(1);
		key(KEY_8, KEY_8, KEY_5); // 洛凝房间
		key(KEY_5, KEY_5, KEY_5);
		assertEquals("要送这个给她吗？", 8, game.pendingAction);
		key(KEY_5);
		assertEquals("这个送给你。", line());
		key(KEY_5, KEY_5);
		assertEquals("洛凝的好感度上升！", 35, message());
		assertArrayEquals(new int[] {30, 30, 33}, cal.getAffinities());
		assertFalse("given", cal.owns(3, 0));
	}

	/** F1 on the gift page turns only through shops of gifts, whatever row of the move list led to her room. */
	@Test
	public void giftPagesTurnOnlyThroughGifts() {
		start(99);
		toActionBar(536, 420, 533);
		cal.buyItem(3, 0, 50);
		cal.buyItem(0, 0, 300);
		cal.buyItem(6, 0, 300);
		cal.addHours(11);
		choose(1);
		key(KEY_8, KEY_5);
		assertEquals("婷婷's gift scene", 335, game.dialogId);
		key(KEY_5, KEY_5);
		assertEquals(0, GameScreen.shopIndex);
		key(SOFT_LEFT);
		assertEquals("首饰店 has nothing owned, 礼品店 has", 3, GameScreen.shopIndex);
		key(SOFT_LEFT);
		assertEquals("back to 服装店, not to 艺术课程", 0, GameScreen.shopIndex);
	}
}
