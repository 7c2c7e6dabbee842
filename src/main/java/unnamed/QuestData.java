/*
 * Holds fixed quest content: texts for story and bandit quests, plus numeric task and reward rows.
 * getText picks a text by quest type, row and column, and findTask returns a task row whose last
 * entry is a reward id that findReward resolves. Both finders return the stored row arrays, so
 * writing to a result changes the table.
 */
package unnamed;

public final class QuestData {

	byte titleColumn = 1;
	byte offerColumn = 2;
	byte taskColumn = 3;
	byte rewardColumn = 4;

	//剧情任务
	String storyTexts[][] = new String[][]{
			{"0",
			"突袭新野",
			"        东吴大军明晨预备突袭新野,如有人能取新野守将乐进的首级,赏白银500,并升为先锋将军.",
			"        小乔与东吴大军一起来到了襄阳,为了早日为夫君雪恨,小乔决意以乐进之首级,换取先锋将军一职……\n奖励:\n金钱:1000钱\n经验值:1000",
			"\n奖励:\n金钱:1000\n经验值:1000",
			},
			{"1",
			"卧龙诸葛",
			"        当上先锋将军的小乔,听说宛的粮草大营是孔明在守,于是便请大将军许其带2000精兵突袭,谁知李典早在那里设下埋伏.",
			"        杀死宛守将.\n奖励:\n金钱:1600钱\n经验值:2000",
			"\n奖励:\n金钱:1600\n经验值:2000",
			},
			{"2",
			"赵子龙",
			"        在宛一战,孔明逃至洛阳,小乔一路猛追,终于在洛阳将其截获,谁知,半路杀出个赵云.",
			"        击败赵子龙.\n奖励:\n金钱:3000钱\n经验值:2400",
			"\n奖励:\n金钱:3000\n经验值:2400",
			},
	};

	//土匪任务
	String banditTexts[][] = new String[][]{
			{"0",
			"讨伐黄巾余党",
			"        搜索城外的黄巾余党,速速将其剿灭.",
			"        搜索城外的黄巾余党,杀死10个黄巾余党\n奖励:\n金钱:300钱\n经验值:200",
			"\n奖励:\n金钱:300\n经验值:200",
			"黄巾余党",
			},
			{"1",
			"讨伐山贼",
			"        附近的山贼使百姓无法安居,将山贼剿灭,记得带10个山贼头巾为证.",
			"        附近的山贼使百姓无法安居,将山贼剿灭,获得山贼头巾10个\n奖励:\n金钱:500钱",
			"\n奖励:\n金钱:500",
			"山贼",
			},
			{"2",
			"讨伐绿林大盗",
			"        树林里该死的强盗非常猖獗,甚至抢夺我军的粮草,去将那帮乌合之众一网打尽.",
			"        树林里该死的强盗非常猖獗,杀死10个绿林大盗\n奖励:\n金钱:300钱\n经验值:500",
			"\n奖励:\n金钱:300\n经验值:500",
			"绿林大盗",
			},
			{"3",
			"突袭",
			"        夜袭敌军边防,杀死敌军所有的百夫长,给敌军造成重创(接受后直接进入战斗).",
			"     夜袭敌军边防,杀死敌军15名百夫长.\n奖励:\n金钱:700钱\n经验值:300",
			"\n奖励:\n金钱:700\n经验值:300",
			}
	};

	private int[][] rewardTable;
	private int[][] taskTable;
	private int[][] banditTaskTable;

	public QuestData() {
		// Each row starts with its reward id, and later numbers match the amounts in the quest
		// texts, e.g. row 1 holds 1600 and 2000. Row 4 stops after the money, like its text, so
		// readers must check the row length.
		rewardTable = new int[][] {
			//剧情任务
			{0, 0, 1000, 1, 1000},
			{1, 0, 1600, 1, 2000},
			{2, 0, 3000, 1, 2400},

			//土匪任务
			{3, 0, 300, 1, 200},
			{4, 0, 500},
			{5, 0, 300, 1, 500},
			{6, 0, 700, 1, 300},
		};

		// Task rows hold id, required count, a 1000-based code and the reward id; the bandit
		// counts 10 and 15 match the kill counts in their texts.
		taskTable = new int[][] {
			//剧情任务
			{0, 1, 1000, 0},
			{1, 1, 1001, 1},
			{2, 1, 1002, 2},
		};

		banditTaskTable = new int[][] {
			//土匪任务
			{3, 10, 1003, 3},
			{4, 10, 1004, 4},
			{5, 10, 1005, 5},
			{6, 15, 1006, 6},
		};
	}


	public final String getText(int questType, int index, int column) {
		if (index == -1) return "";

		switch (questType) {
			case 0:
				// Only the index is range-checked. Column 5 exists only in the first three bandit
				// rows.
				if (index > storyTexts.length - 1) {
					return "";
				}
				return storyTexts[index][column];
			// Any questType other than 0 reads the bandit texts.
			case 1: default:
				if (index > banditTexts.length - 1) {
					return "";
				}
				return banditTexts[index][column];
		}
	}

	public final int[] findReward(int rewardId) {
		for (int idx = 0; idx < rewardTable.length; idx++) {
			if (rewardId == rewardTable[idx][0]) {
				return rewardTable[idx];
			}
		}
		return null;
	}

	public final int[] findTask(int questType, int index) {
		// With no quest selected, an all-zero row of three entries comes back, shorter than the
		// table rows.
		if (index == -1) {
			return new int[3];
		}

		switch (questType) {
			case 0:
				for (int idx = 0; idx < taskTable.length; idx++) {
					if (index == taskTable[idx][0]) {
						return taskTable[idx];
					}
				}
				System.out.println("找不到任务所需品");
				return null;
			case 1:
				// Bandit tasks are indexed by position, not id: index 0 gives the row with id 3,
				// and indexes outside 0 to 3 throw ArrayIndexOutOfBoundsException.
				return banditTaskTable[index];

			case 2: default:
				return banditTaskTable[index];

		}
	}

}
