package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: quest dialog (issue 4)
final class RecruitDialog {
    boolean closed;

    RecruitDialog(int type) {}
    void paint(Graphics g) {}
    void handleKeyPress(int k) {}
    void handleKeyRelease(int k) {}
}
