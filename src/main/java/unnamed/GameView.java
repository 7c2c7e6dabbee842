/*
 * Runs the game's full-screen canvas. A background thread requests repaints at a fixed rate, and
 * each paint draws the screen object for the shared GameConfig.state into an off-screen image,
 * then copies that image to the display. Screen objects are created on the first paint in their
 * state. When the state changes, the object of the state being left is dropped, and some release
 * their images first. Key presses and releases are routed by the same state to whichever screen
 * object exists, and these handlers, like StoryScreen.exitIfFinished, move between screens by
 * setting GameConfig.state. hideNotify parks the game in state 10 and stops the loop and music;
 * showNotify starts a new loop thread and resumes music.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;

//主游戏画布类（集中管理游戏的所有状态和功能。） 
public final class GameView extends Canvas implements Runnable {
    // 创建 BattleScreen 时使用的参数
    static int defaultMode;
    
    /**
     * Compared with GameConfig.state on every paint. When the two differ, the object for this
     * value is released before this value is updated, so it always names the screen drawn last.
     */
    private int currentState = GameConfig.state;   // 当前游戏状态
    
    // 屏幕对象
    private SplashScreen splashScreen;
    private MainMenu mainMenu;        // 主菜单
    private IntroScreen introScreen;
    private HelpScreen helpScreen;      //帮助说明
    private VolumeMenu settingsScreen;    // 音量设置
    private ExitScreen exitScreen;
    private GameMenuScreen gameMenuScreen;
    private CityMapScreen cityMapScreen;
    private GameOverScreen gameOverScreen;     // 结束画面
    private BattleScreen battleScreen;
    private StoryScreen storyScreen;
    private LogoScreen logoScreen;
    /**
     * Screen-sized off-screen image that every screen draws into through bufferGraphics; paint
     * copies it to the display as its final step.
     */
    private Image backBuffer;
    private Graphics bufferGraphics;


    /**
     * Restored into GameConfig.state by any key press while in state 10.
     */
    private byte savedState;                // 被打断时保存的状态
    // 当前帧循环线程
    private volatile Thread loopThread;

    /**
     * Sets full-screen mode and starts the loop thread. It then allocates the back buffer that
     * paint draws into and initialises Inventory. The loop keeps running only while
     * GameConfig.running is true and its thread is the one held in loopThread.
     */
    public GameView(MainMIDlet midlet) {
        setFullScreenMode(true);
        loopThread = new Thread(this);
        loopThread.start();
        backBuffer = Image.createImage(GameConfig.screenWidth,GameConfig.screenHeight);
        bufferGraphics = backBuffer.getGraphics();
        Inventory.init();
    }

    /**
     * Each call prepares the buffer, switches screens if the state changed, draws the current
     * screen into the buffer and then copies the buffer to the display.
     */
    protected final void paint(Graphics graphics) {
        // 双缓冲绘制
        bufferGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The small system font is set on every frame, so each screen starts with the same font
        // whatever the previous frame left behind.
        bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // 状态切换清理（释放旧资源）
        if (currentState != GameConfig.state && GameConfig.state != 10) {
            // Reached only when the state changed to something other than 10. Entering 10 goes
            // through the else branch, so currentState becomes 10 and nothing is released; leaving
            // 10 matches no case below. For example, 27 → 10 → 27 keeps the same battleScreen
            // through a pause.
            byte state = GameConfig.state;

            // States with no case here, such as 8, 44 or the game menu, keep their objects, so
            // returning to them reuses the existing instance.
            switch (currentState) {
                case 0:
                    if (splashScreen != null) {
                        splashScreen = null;
                    }
                    break;
                case 1:
                    if (mainMenu != null) {
                        mainMenu.release();
                        mainMenu = null;
                    }
                    break;
                case 16:
                    if (introScreen != null) {
                    	System.gc();
                        introScreen = null;
                    }
                    break;
                case 23:
                    if (cityMapScreen != null) {
                    	cityMapScreen.releaseImages();
                    	cityMapScreen = null;
                    	
                    }
                    break;
                case 5:  // 音量设置画面
                    if (settingsScreen != null) {

                        settingsScreen = null;
                    }
                    break;
                case 22:
                    if (storyScreen != null) {
                        storyScreen = null;
                    }
                    break;
                case 27:
                    if (battleScreen != null) {
                    	// resetWave runs before the reference is dropped, and the next entry to
                    	// state 27 builds a new BattleScreen.
                    	battleScreen.resetWave();
                        battleScreen = null;
                    }
                    break;
                // States 6 and 7 share one helpScreen, so moving directly between them releases
                // it, and the next paint recreates it with the other flag.
                case 6:
                case 7:
                    if (helpScreen != null) {
                        helpScreen.releaseImages();
                        helpScreen = null;
                    }
                    break;
                case 9: // 游戏失败画面
                    if (gameOverScreen != null) {
                        gameOverScreen = null;
                    }
                    break;
            }

            currentState = state;
        } else {
            currentState = GameConfig.state;
        }

        // 根据状态绘制画面
        switch (currentState) {
            case 0:
            	if (splashScreen == null) splashScreen = new SplashScreen();
                splashScreen.paint(bufferGraphics);
                break;
            case 1:
            	if (mainMenu == null) mainMenu = new MainMenu();
                mainMenu.paint(bufferGraphics);
                break;
            case 5: // 音量设置画面
            	if (settingsScreen == null) settingsScreen = new VolumeMenu();
                settingsScreen.paint(bufferGraphics);
                break;
            case 6:
            	if (helpScreen == null) helpScreen = new HelpScreen(true, 0);
                helpScreen.paint(bufferGraphics);
                break;
            case 7:
                if (helpScreen == null) helpScreen = new HelpScreen(false, 0);
                helpScreen.paint(bufferGraphics);
                break;
            case 8: // 退出界面
                if (exitScreen == null) exitScreen = new ExitScreen();
                exitScreen.paint(bufferGraphics);
                break;
            case 9: // 游戏失败画面	
                if (gameOverScreen == null) gameOverScreen = new GameOverScreen();
                // The game-over screen is drawn directly here. The gameOverScreen object only
                // records that this state was painted, and keyPressed checks it before returning
                // to the menu.
                Graphics g = bufferGraphics;
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("阵亡", GameConfig.screenWidth / 2, 20, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("按任意键返回", GameConfig.screenWidth / 2, GameConfig.screenHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 10: // 游戏暂停
            	// The pause overlay covers the whole buffer, so nothing of the paused screen
            	// shows. No object is created for state 10.
            	Graphics p = bufferGraphics;
                p.setColor(0);
                p.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                p.setColor(0xFFFFFF);
                p.drawString("暂停中", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                p.drawString("按任意键继续", GameConfig.screenWidth / 2, GameConfig.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
                break;
            case 16:
                if (introScreen == null) introScreen = new IntroScreen();
                introScreen.paint(bufferGraphics);
                break;
            case 22:
                if (storyScreen == null) storyScreen = new StoryScreen();
                storyScreen.renderStory(bufferGraphics);
                break;
            case 23:
            	if (cityMapScreen == null) cityMapScreen = new CityMapScreen();
                // While the map is not exiting, any leftover game menu is released. Once exiting
                // is set, the menu is created and painted over the map on every frame until its
                // slideOutDone flag clears exiting, and the following frame releases it.
                if(cityMapScreen.exiting == false&&gameMenuScreen!= null){
             	   gameMenuScreen.releaseImages();
             	   gameMenuScreen = null;
                    }
                cityMapScreen.renderScreen(bufferGraphics);
                if(cityMapScreen !=null && cityMapScreen.exiting ){
                	if(gameMenuScreen == null) gameMenuScreen = new GameMenuScreen();
                	gameMenuScreen.paint(bufferGraphics);
                    if(gameMenuScreen.slideOutDone){
                      cityMapScreen.exiting = false;
                     }
            	  }
                
                break;
            case 27:
                // defaultMode is read only when the battle screen is created, so changing it
                // affects only the next battle.
                if (battleScreen == null) battleScreen = new BattleScreen(defaultMode);
                battleScreen.paint(bufferGraphics);
                break;
            case 44:{
                if (logoScreen == null) logoScreen = new LogoScreen();
               	logoScreen.paint(bufferGraphics);
            }
            break;
                
        }

        // The buffer reaches the display only after all drawing is done, so a half-drawn frame is
        // never shown.
        graphics.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);                            
    }

    /**
     * Dispatches on GameConfig.state rather than currentState. A key that arrives after a state
     * change but before the next paint finds the new screen's object still null and is ignored.
     * mapKey turns the raw code into the game's command number.
     */
    public final void keyPressed(int keyCode) {
        switch (GameConfig.state) {
            case 0:
                if(splashScreen!= null) splashScreen.onKey(GameConfig.mapKey(keyCode));
            case 8:  // 退出界面按键处理
                if(exitScreen!= null){
                	 int command = GameConfig.mapKey(keyCode);
                     System.out.println(command); 
                // Command 17 calls MainMIDlet.openWebsite before exiting, command 18 exits
                // directly, and any other command leaves the exit screen as it is.
                if (command == 17) {
                   MainMIDlet.openWebsite();

                    MainMIDlet.exit();
                    
                } else if (command == 18) {
                	
                    MainMIDlet.exit();
                    
                }
                  }
                break;
            case 1:
                if (mainMenu != null) {
                	mainMenu.handleKeyPress(GameConfig.mapKey(keyCode));
                }
                break;
            case 16:
                if (introScreen != null) {
                	introScreen.handleKeyPress(GameConfig.mapKey(keyCode));
                }
                break;
            case 2:
            // State 2 shares the scene's key handling, although paint draws the scene only in
            // 23.
            case 23:
            	if(cityMapScreen != null){
            		cityMapScreen.handleKey(GameConfig.mapKey(keyCode));
            		// The menu gets key presses only while the map is exiting, that is, while the
            		// menu is painted over it.
            		if(cityMapScreen.exiting && gameMenuScreen != null){
            			gameMenuScreen.handleKey(GameConfig.mapKey(keyCode));
            		}
            	}
                break;
            case 22:
                if (storyScreen != null) {
                    // The mapped command does not matter: any key ends the story, but only after
                    // exitIfFinished finds it finished.
                    GameConfig.mapKey(keyCode);
                    storyScreen.exitIfFinished();
                }
                break;
            case 5:  // 音量设置画面
                if (settingsScreen != null) {
                    settingsScreen.handleKeyPress(GameConfig.mapKey(keyCode));
                }
                break;
            case 27:
                if (battleScreen != null) {
                	battleScreen.keyPressed( GameConfig.mapKey(keyCode));
                }
                break;
            case 6:
            case 7:
                if (helpScreen != null) {
                    helpScreen.handleKey(GameConfig.mapKey(keyCode));
                }
                break;
            case 9:  // 游戏失败画面
                if (gameOverScreen != null) {
                	GameConfig.mapKey(keyCode);
                    // Any key returns to state 1, and the next paint releases this screen.
                    GameConfig.state = 1;
                }
                break;
                
            case 10: // 游戏暂停状态
            	// Any key resumes play. The saved state comes back, and the next paint moves out
            	// of 10 without releasing the paused screen.
            	GameConfig.state = savedState;
                break;
        }
    }

    /**
     * Unlike keyPressed, releases in states 2 and 23 reach the game menu whenever it exists, not
     * only while the map is exiting. Releases in states 8, 9, 10 and 22 are not handled.
     */
    public final void keyReleased(int keyCode) {
        switch (GameConfig.state) {
            case 1:
                if (mainMenu != null) {
                    mainMenu.handleKeyRelease(GameConfig.mapKey(keyCode));
                }
                break;
            case 16:
                if (introScreen != null) {
                    introScreen.handleKeyRelease(GameConfig.mapKey(keyCode));
                }
                break;
            case 5:  // 音量设置画面
                if (settingsScreen != null) {
                    settingsScreen.handleKeyRelease(GameConfig.mapKey(keyCode));
                }
                break;
            case 2:
            case 23:
            	if(cityMapScreen != null){
            		cityMapScreen.handleKeyRelease(GameConfig.mapKey(keyCode));
            		
            	}
            	if(gameMenuScreen != null) {
              	  gameMenuScreen.forwardKey(GameConfig.mapKey(keyCode));
                }
                break;
            case 27:
                if (battleScreen != null) {
                	battleScreen.keyReleased(GameConfig.mapKey(keyCode));
                }
                break;
            case 6:
            case 7:
                if (helpScreen != null) {
                    helpScreen.handleKeyReleased(GameConfig.mapKey(keyCode));
                }
                break;
        }
    }

    // 屏幕失焦（最小化/切换应用）
    public final void hideNotify() {
        // Saved before being overwritten with 10, so keyPressed can restore it. A second hide
        // while paused keeps the state saved by the first.
        if (GameConfig.state != 10) {
            savedState = GameConfig.state;
        }
        GameConfig.state = 10;
        // Clearing running ends the current run loop; showNotify starts a new thread, and the old
        // loop ends at its next check even if running is set again meanwhile.
        GameConfig.running = false;
        MidiPlayer.stop();
    }

    // 屏幕获焦（返回游戏）
    public final void showNotify() {
        // running must be true before the new thread starts, or its loop would end at once.
        GameConfig.running = true;
        loopThread = new Thread(this);
        loopThread.start();
        MidiPlayer.resume();
    }

    // 游戏主循环（固定帧率）
    public final void run() {
        long startTime = System.currentTimeMillis();
        long frameEnd = 0;

        // running is checked once per frame, so a loop can finish one more frame after hideNotify.
        // Only the thread last started runs, so a loop started earlier ends at its next check.
        while (GameConfig.running && loopThread == Thread.currentThread()) {
            // 帧率控制
            long frameStart = System.currentTimeMillis();
            // repaint only queues a paint request, which the UI thread serves, so the time
            // measured here covers the request and not the drawing.
            repaint();

            long elapsed = System.currentTimeMillis();
            // Sleeps away the rest of the frame; a frame that ran long is not made up. For
            // example, with frameDelay 50 and 12 ms spent, it sleeps 38 ms.
            if (elapsed - frameStart < GameConfig.frameDelay) {
                try {
                    Thread.sleep(GameConfig.frameDelay - (elapsed - frameStart));
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short, and the loop goes on to the next
                    // frame.
                    e.printStackTrace();
                }
            }
        }
    }
}
