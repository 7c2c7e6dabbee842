package unnamed;

// 结束画面：GameView 直接绘制文字，创建此对象即允许按键返回
final class GameOverScreen {
}
