/*
 * Entry point: the constructor stores this MIDlet in a static field and builds the GameView, and
 * startApp shows that view. The static exit and openWebsite calls go through the stored instance,
 * so they work only after construction and before exit clears it.
 */
package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class MainMIDlet extends MIDlet {

	// 类实例
	private static MainMIDlet instance;
	// 游戏视图
	private GameView canvas;

	/**
	 * 构造函数
	 */
	public MainMIDlet() {
		// 获取类自身实例
		instance = this;
		canvas = new GameView(this);
		Runtime.getRuntime().totalMemory();
	}

	/**
	 * 启动
	 */
	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * 暂停
	 */
	public void pauseApp() {
	}

	/**
	 * 销毁
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * 退出游戏
	 */
	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * 打开网站
	 */
	public static void openWebsite() {
		try {
			// A failed request is only printed, and the caller gets no signal.
			instance.platformRequest("http://portal.example/gamecms/go/jpgd");
			return;
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return;
		}
	}
}
