package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Quest dialog for one quest row of Inventory.quests (0 main, 1 side). An offered quest can be
 * accepted or declined, an active one shows its task and progress, a done one pays its reward;
 * then the main row offers the next story quest and the side row is freed.
 */
final class RecruitDialog {
    boolean closed;
    private int questType;
    private int questId;
    private QuestData questData = new QuestData();
    private Image frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
    private String[] confirmLabels = new String[]{"接受", "", "领取"};

    RecruitDialog(int questType) {
        this.questType = questType;
        this.pickQuest();
    }

    // 支线空闲时随机提供四个支线任务之一
    private void pickQuest() {
        this.questId = Inventory.quests[this.questType][0];
        if (this.questId == -1 && this.questType == 1) {
            this.questId = TrigTable.random(0, 3);
        }
    }

    // 0 提供中，1 进行中，2 已完成
    private int status() {
        return Inventory.quests[this.questType][0] == this.questId ? Inventory.quests[this.questType][1] : 0;
    }

    void paint(Graphics g) {
        int status = this.status();
        GraphicsUtil.drawFrame(g, this.frameImage, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
        GraphicsUtil.drawOutlinedText(g, this.questData.getText(this.questType, this.questId, 1), GameConfig.screenWidth / 2, 10, (byte)17, 16769416, 0);
        // 文字列 2 提供，3 任务，4 奖励
        String text = this.questData.getText(this.questType, this.questId, status + 2);
        if (status == 1) {
            text = text + "\n进度:" + Inventory.quests[this.questType][3] + "/" + Inventory.quests[this.questType][4];
        } else if (status == 2) {
            text = "任务完成" + text;
        }
        TextWrap.drawWrappedText(g, text, GameConfig.screenWidth - 30, 15, 35, GraphicsUtil.lineHeight + 2, (byte)20, 16777215, 0);
        GraphicsUtil.drawLeftRightText(g, 5, GameConfig.screenHeight - 5, 0, this.confirmLabels[status], status == 0 ? "拒绝" : "返回", 16777215, 0);
    }

    void handleKeyPress(int keyCode) {
        int status = this.status();
        if (keyCode == 18) {
            this.closed = true;
        } else if ((keyCode == 0 || keyCode == 9 || keyCode == 17) && status != 1) {
            // {编号, 所需数量, 目标, 奖励编号}
            int[] task = this.questData.findTask(this.questType, this.questId);
            if (status == 0) {
                Inventory.quests[this.questType] = new int[]{this.questId, 1, task[2], 0, task[1]};
                // 支线任务3接受后直接进入战斗（关卡7）
                if (this.questType == 1 && this.questId == 3) {
                    GameView.defaultMode = 7;
                    GameConfig.state = 27;
                }
            } else {
                // 奖励为 {类型, 数量} 对：0 金钱，1 经验
                int[] reward = this.questData.findReward(task[3]);
                for (int i = 1; i + 1 < reward.length; i += 2) {
                    if (reward[i] == 0) {
                        Inventory.addMoney(reward[i + 1]);
                    } else {
                        Inventory.addExp(reward[i + 1]);
                    }
                }
                Inventory.quests[this.questType] = new int[]{this.questType == 0 && this.questId < 2 ? this.questId + 1 : -1, 0, 0, 0, 0};
                this.pickQuest();
            }
        }
    }

    void handleKeyRelease(int keyCode) {
    }
}
