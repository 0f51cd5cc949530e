/*
 * The MIDlet shows GameCanvas.instance at start, and its constructor stores itself in _me so that
 * the static quit() can destroy it and exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet.
 */
public class GameMIDlet extends MIDlet {
	static GameMIDlet _me;

	public GameMIDlet() {
		super();
		_me = this;
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(GameCanvas.instance);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		_me.destroyApp(true);
		_me.notifyDestroyed();
		_me = null;
	}
}

// vim: sw=4 ts=4 noet
