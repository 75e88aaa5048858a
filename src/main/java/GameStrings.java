/**
 * Holds the game's fixed text and tables as interface fields, which Java makes public, static and
 * final, though the contents of the arrays can still be changed. jobTitles, jobLocations,
 * jobRequirements, jobStatGains and jobPay each have 14 entries, one for each index from 0 to 13.
 * jobStatGains rows have six columns. Each of the 13 optionLabels rows holds three strings, and
 * row 0 begins with an empty one. locationLinks has 11 rows with rows 7 to 9 empty, while
 * locationNames has 7 entries. The other locationLinks rows hold four values from -1 to 10.
 */
public interface GameStrings {
    /**
     * Entries are identified only by position, so removing one shifts every later index. The empty
     * strings at 3, 15, 16, 23 and 27 hold their places. There are 73 entries (0 to 72), and
     * entries 49 and 72 hold the same text.
     */
    String[] messages = {
        "\u597d\u7d2f\uff0c\u597d\u597d\u7761\u4e00\u89c9\u5427\u3002",             // 0: 好累，好好睡一觉吧。
        "\u6ca1\u4eba\u5728\u8fd9\u91cc",                                           // 1: 没人在这里
        "\u5df2\u7ecf\u62e5\u6709\u6b64\u753b",                                     // 2: 已经拥有此画
        "",                                                                          // 3
        "\u6ca1\u4f53\u529b\u4e86\uff0c\u4f11\u606f\u5427\u3002",                   // 4: 没体力了，休息吧。
        "\u6ca1\u4f53\u529b\u4e86\uff0c\u56de\u5bb6\u4f11\u606f\u5427\u3002",       // 5: 没体力了，回家休息吧。
        "\u8d2d\u4e70\u6210\u529f\u3002",                                           // 6: 购买成功。
        "\u4f60\u5df2\u62e5\u6709\u8be5\u7269\u54c1\u3002",                         // 7: 你已拥有该物品。
        "\u8fd8\u8981\u7559\u4e9b\u751f\u6d3b\u8d39\uff0c\u4e0b\u6b21\u94b1\u591f\u4e86\u518d\u4e70\u5427\u3002", // 8: 还要留些生活费，下次钱够了再买吧。
        "\u4f60\u6ca1\u6709\u6b64\u7c7b\u7269\u54c1\u3002",                         // 9: 你没有此类物品。
        "\u4e00\u4e2a\u4eba\u53bb\u6ca1\u610f\u601d\uff0c\u56de\u53bb\u5427\u3002", // 10: 一个人去没意思，回去吧。
        "\u6ca1\u4ec0\u4e48\u5174\u8da3\u5531\u6b4c\u3002",                         // 11: 没什么兴趣唱歌。
        "\u8fd8\u662f\u4e0d\u8981\u8fdb\u53bb\u4e86\u3002",                         // 12: 还是不要进去了。
        "\u4f60\u9700\u8981\u8d2d\u4e70\u66f4\u9ad8\u7ea7\u7684\u8bfe\u7a0b\u624d\u80fd\u7ee7\u7eed\u953b\u70bc\u3002", // 13: 你需要购买更高级的课程才能继续锻炼。
        "\u4e00\u5929\u6253\u626e\u4e00\u6b21\u5c31\u591f\u4e86\u3002",             // 14: 一天打扮一次就够了。
        "",                                                                          // 15
        "",                                                                          // 16
        "\u4f60\u8fd8\u4e0d\u6ee1\u8db3\u5e94\u8058\u6761\u4ef6\u3002",             // 17: 你还不满足应聘条件。
        "\u518d\u5f97\u5230\u53cd\u9988\u524d\u4e0d\u80fd\u8fde\u7eed\u5e94\u8058\u5de5\u4f5c\u3002", // 18: 再得到反馈前不能连续应聘工作。
        "\u6c42\u804c\u4fe1\u5df2\u7ecf\u53d1\u51fa\u53bb\u4e86\uff0c\u7b49\u901a\u77e5\u5427\u3002", // 19: 求职信已经发出去了，等通知吧。
        "\u5f00\u59cb\u52aa\u529b\u5566\uff01",                                     // 20: 开始努力啦！
        "\u6211\u73b0\u5728\u5c31\u662f\u8fd9\u4e2a\u804c\u4e1a\uff01",             // 21: 我现在就是这个职业！
        "\u56e0\u4e3a\u65f7\u5de5\u88ab\u6263\u5de5\u8d44\u4e86\u3002\u5982\u679c\u65f7\u5de5\u6b21\u6570\u592a\u591a\u4f1a\u88ab\u89e3\u96c7\uff0c\u5f97\u5c0f\u5fc3\u70b9\u4e86\u3002", // 22: 因为旷工被扣工资了。如果旷工次数太多会被解雇，得小心点了。
        "",                                                                          // 23
        "\u8fdb\u884c\u4e86\u4e00\u5929\u7e41\u5fd9\u7684\u5de5\u4f5c\u3002",         // 24: 进行了一天繁忙的工作。
        "\u7ec8\u4e8e\u5b8c\u6210\u4e86\uff01",                                     // 25: 终于完成了！
        "\u7cdf\u7cd5\uff01\u65f6\u95f4\u4e0d\u591f\uff0c\u4eca\u5929\u6ca1\u6cd5\u5b8c\u6210\u4e86\u3002", // 26: 糟糕！时间不够，今天没法完成了。
        "",                                                                          // 27
        "\u4e0b\u6b21\u8981\u65e9\u70b9\u5f00\u59cb\u5de5\u4f5c\u4e86\u3002",         // 28: 下次要早点开始工作了。
        "\u7ed8\u753b\u4e2d\u3002",                                                 // 29: 绘画中。
        "\u6ca1\u4ec0\u4e48\u793c\u7269\u53ef\u4ee5\u9001\u3002",                   // 30: 没什么礼物可以送。
        "\u6d77\u84dd\u7684\u597d\u611f\u5ea6\u4e0a\u5347\uff01",                   // 31: 海蓝的好感度上升！
        "\u6d77\u84dd\u7684\u597d\u611f\u5ea6\u4e0b\u964d\uff01",                   // 32: 海蓝的好感度下降！
        "\u5a77\u5a77\u7684\u597d\u611f\u5ea6\u4e0a\u5347\uff01",                   // 33: 婷婷的好感度上升！
        "\u5a77\u5a77\u7684\u597d\u611f\u5ea6\u4e0b\u964d\uff01",                   // 34: 婷婷的好感度下降！
        "\u6d1b\u51dd\u7684\u597d\u611f\u5ea6\u4e0a\u5347\uff01",                   // 35: 洛凝的好感度上升！
        "\u6d1b\u51dd\u7684\u597d\u611f\u5ea6\u4e0b\u964d\uff01",                   // 36: 洛凝的好感度下降！
        "\u80fd\u529b\u5df2\u4e3a\u6700\u5927\u503c\uff01",                         // 37: 能力已为最大值！
        "\u4e00\u5468\u5185\u6ca1\u6709\u5408\u9002\u7684\u65f6\u95f4\u548c\u5979\u7ea6\u4f1a,\u8fc7\u51e0\u5929\u518d\u7ea6\u5427", // 38: 一周内没有合适的时间和她约会,过几天再约吧
        "\u827a\u672f\u80fd\u529b\u63d0\u5347",                                     // 39: 艺术能力提升
        "\u6f14\u51fa\u80fd\u529b\u63d0\u5347",                                     // 40: 演出能力提升
        "\u6e38\u6cf3\u80fd\u529b\u63d0\u5347",                                     // 41: 游泳能力提升
        "\u5065\u7f8e\u80fd\u529b\u63d0\u5347",                                     // 42: 健美能力提升
        "\u793c\u4eea\u80fd\u529b\u63d0\u5347",                                     // 43: 礼仪能力提升
        "\u793e\u4ea4\u80fd\u529b\u63d0\u5347",                                     // 44: 社交能力提升
        "\u827a\u672f\u80fd\u529b\u4e0b\u964d",                                     // 45: 艺术能力下降
        "\u6f14\u827a\u80fd\u529b\u4e0b\u964d",                                     // 46: 演艺能力下降
        "\u6e38\u6cf3\u80fd\u529b\u4e0b\u964d",                                     // 47: 游泳能力下降
        "\u5065\u7f8e\u80fd\u529b\u4e0b\u964d",                                     // 48: 健美能力下降
        "\u8be5\u9879\u80fd\u529b\u989d\u5916\u63d0\u5347",                         // 49: 该项能力额外提升
        "\u4eb2\u5bc6\u5ea6\u5c06\u6709\u989d\u5916\u63d0\u5347\uff01",             // 50: 亲密度将有额外提升！
        "\u4eb2\u5bc6\u5ea6\u6709\u6240\u4e0b\u964d\uff01",                         // 51: 亲密度有所下降！
        "\u4f60\u4eca\u5929\u4e0d\u80fd\u518d\u7ea6\u5979\u3002",                   // 52: 你今天不能再约她。
        "\u94b1\u4e0d\u662f\u592a\u591a\uff0c\u8fd8\u662f\u8282\u7701\u70b9\u5427\u3002", // 53: 钱不是太多，还是节省点吧。
        "\u827a\u672f\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 54: 艺术能力升级了！
        "\u6f14\u51fa\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 55: 演出能力升级了！
        "\u6e38\u6cf3\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 56: 游泳能力升级了！
        "\u5065\u7f8e\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 57: 健美能力升级了！
        "\u793c\u4eea\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 58: 礼仪能力升级了！
        "\u793e\u4ea4\u80fd\u529b\u5347\u7ea7\u4e86\uff01",                         // 59: 社交能力升级了！
        "\u5728\u4f60\u4eec\u7ea6\u4f1a\u524d\u4f60\u4e0d\u80fd\u518d\u7ea6\u5979\u4e86\u3002", // 60: 在你们约会前你不能再约她了。
        "\u5df2\u7ecf\u6536\u53d6\u672c\u5468\u751f\u6d3b\u8d39200\u5143\u3002",     // 61: 已经收取本周生活费200元。
        "\u4f60\u5df2\u7ecf\u6ca1\u94b1\u5728\u8fd9\u91cc\u7ee7\u7eed\u751f\u6d3b\u4e86\u3002", // 62: 你已经没钱在这里继续生活了。
        "\u6682\u65f6\u65e0\u6cd5\u8fdb\u884c\u8be5\u6d3b\u52a8\u3002",             // 63: 暂时无法进行该活动。
        "\u9009\u62e9\u79fb\u52a8\u5230\u57ce\u5e02\u5730\u56fe",                   // 64: 选择移动到城市地图
        "\u53bb\u5546\u4e1a\u8857\u4e70\u793c\u7269\u5427\uff01",                   // 65: 去商业街买礼物吧！
        "\u73b0\u5728\u8be5\u53bb\u6d1b\u51dd\u623f\u95f4\u9001\u793c\u7269\u5566\uff01", // 66: 现在该去洛凝房间送礼物啦！
        "\u6682\u65f6\u8fd8\u65e0\u6cd5\u53bb\u90a3\u91cc\u3002",                   // 67: 暂时还无法去那里。
        "\u8fd8\u662f\u53bb\u5360\u5366\u5c4b\u770b\u770b\u5427\uff01",             // 68: 还是去占卦屋看看吧！
        "\u672c\u6708\u4f60\u5df2\u7ecf\u5360\u535c\u8fc7\u4e86",                   // 69: 本月你已经占卜过了
        "\u5148\u53bb\u7ea6\u5a77\u5a77\u5427",                                     // 70: 先去约婷婷吧
        "\u7ea6\u5979\u53bb\u4e66\u5e97\u5427",                                     // 71: 约她去书店吧
        "\u8be5\u9879\u80fd\u529b\u989d\u5916\u63d0\u5347",                         // 72: 该项能力额外提升
    };

    // Confirmation option labels
    String[][] optionLabels = {
        {"", "\u9a6c\u4e0a", "\u4ee5\u540e\u5427"},            // index 0
        {"\u662f\u5426\u5f00\u59cb\u5de5\u4f5c\uff1f", "\u5de5\u4f5c", "\u53d6\u6d88"},
        {"\u662f\u5426\u7533\u8bf7\u6b64\u5de5\u4f5c\uff1f", "\u7533\u8bf7", "\u6362\u4e00\u4e2a\u770b\u770b\u5427"},
        {"\u4f60\u6536\u5230\u4e86\u4e00\u5c01\u4fe1\uff0c\u8981\u770b\u5417\uff1f", "\u9605\u8bfb", "\u5220\u9664"},
        {"\u662f\u5426\u63a5\u53d7\u65b0\u5de5\u4f5c\uff1f", "\u662f", "\u8fd8\u662f\u653e\u5f03\u5427"},
        {"\u73b0\u5728\u4f11\u606f\u5417\uff1f", "\u662f", "\u7b49\u7b49\uff0c\u8fd8\u6709\u4e8b\u60c5\u8981\u505a"},
        {"\u4f60\u6536\u5230\u4e86\u89e3\u96c7\u4fe1\uff0c\u8981\u770b\u5417\uff1f", "\u9605\u8bfb", "\u5220\u9664"},
        {"\u8981\u753b\u8fd9\u526f\u4f5c\u54c1\u5417\uff1f", "\u662f\u7684", "\u4e0d\u60f3\u753b"},
        {"\u8981\u9001\u8fd9\u4e2a\u7ed9\u5979\u5417\uff1f", "\u9001\u7ed9\u5979", "\u6362\u4e00\u4e2a\u5427"},
        {"\u548c\u5979\u804a\u5929\u5417\uff1f", "\u804a\u804a", "\u7b97\u4e86"},
        {"\u786e\u5b9a\u8981\u4e70\u8fd9\u4ef6\u7269\u54c1\uff1f", "\u4e70", "\u4e0d\u4e70"},
        {"\u662f\u5426\u8bb0\u5f55\uff1f", "\u662f", "\u5426"},
        {"\u662f\u5426\u82b1\u8d391000\u91d1\u94b1\u8fdb\u884c\u5360\u535c\uff1f", "\u662f", "\u5426"},
    };

    // Location names
    String[] locationNames = {
        "\u4e66\u5e97",    // 0: 书店
        "KTV",     // 1
        "\u5546\u4e1a\u8857",  // 2: 商业街
        "\u8fea\u5385",    // 3: 迪厅
        "\u90ca\u5916",    // 4: 郊外
        "\u6d77\u8fb9",    // 5: 海边
        "\u5bb6",          // 6: 家
    };

    // Location links
    int[][] locationLinks = {
        {  10,  2, -1,  5 },
        {   4,  3, 10,  2 },
        {   1,  6,  0,  5 },
        {   1, -1,  2,  6 },
        {  -1,  1, -1, 10 },
        {   2,  6,  0, -1 },
        {   3, -1,  2,  5 },
        {},
        {},
        {},
        {   4,  1, -1,  2 },
    };

    // Job titles
    String[] jobTitles = {
        "\u827a\u672f\u5bb6",      // 0: 艺术家
        "\u827a\u672f\u5927\u5e08", // 1: 艺术大师
        "\u6b4c\u624b",            // 2: 歌手
        "DJ",
        "\u5427\u53f0\u8c03\u9152\u5e08", // 4: 吧台调酒师
        "\u9886\u821e",            // 5: 领舞
        "\u6551\u751f\u5458",      // 6: 救生员
        "\u6d77\u6ee9\u7ba1\u7406\u5458", // 7: 海滩管理员
        "\u52a9\u7406",            // 8: 助理
        "\u7ecf\u7406",            // 9: 经理
        "\u4fdd\u5b89",            // 10: 保安
        "\u670d\u52a1\u5458",      // 11: 服务员
        "\u9001\u8d27\u5458",      // 12: 送货员
        "\u6536\u94f6\u5458",      // 13: 收银员
    };

    // Job location indices
    int[] jobLocations = {
        0, 0, 1, 7,    // 0-3
        10, 8, 2, 9,    // 4-7
        6, 6, 9, 6,     // 8-11
        5, 6            // 12-13
    };

    // Job requirements
    byte[][] jobRequirements = {
        { 6 },           // 0
        { 6 },           // 1
        { 3 },           // 2
        { 3 },           // 3
        { 1, 3 },        // 4
        { 3 },           // 5
        { 5 },           // 6
        { 5 },           // 7
        { 2 },           // 8
        { 2 },           // 9
        { 1, 2, 3 },     // 10
        { 0, 1, 3 },     // 11
        { 2 },           // 12
        { 0, 1, 2, 3 },  // 13
    };

    // Job stat gains
    short[][] jobStatGains = {
        { 3, 0, 0, 2, 0, 0 },
        { 5, 0, 0, 0, 0, 1 },
        { 0, 5, 0, 0, 4, 2 },
        { 0, 4, 0, 3, 0, 1 },
        { 0, 0, 0, 1, 4, 0 },
        { 0, 3, 0, 0, 5, 0 },
        { 0, 0, 4, 1, 0, 0 },
        { 0, 0, 5, 3, 0, 2 },
        { 0, 0, 0, 0, 3, 0 },
        { 0, 0, 0, 2, 4, 5 },
        { 0, 0, 0, 3, 0, 0 },
        { 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0 },
    };

    // Job pay
    short[] jobPay = {
        90, 130, 190, 140,
        90, 130, 90, 180,
        60, 200, 60, 40,
        40, 40
    };

    /**
     * Six rows of values from 0 to 13, the index range of the 14-entry job tables. Each row after
     * the first contains every value of the row before, except row 2, which lacks 11, 12 and 13
     * from row 1. Rows 4 and 5 are identical. Rows are not sorted: row 3 puts 1, 3 and 5 ahead of
     * row 2's values, and row 4 puts 2, 7 and 9 ahead of row 3's values.
     */
    byte[][] scheduleOptions = {
        { 11, 12, 13 },
        { 8, 10, 11, 12, 13 },
        { 0, 4, 6, 8, 10 },
        { 1, 3, 5, 0, 4, 6, 8, 10 },
        { 2, 7, 9, 1, 3, 5, 0, 4, 6, 8, 10 },
        { 2, 7, 9, 1, 3, 5, 0, 4, 6, 8, 10 },
    };
}
