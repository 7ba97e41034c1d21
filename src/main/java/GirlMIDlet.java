/*
 * MIDlet entry point: startApp builds the GameLoop and GameScreen, links them in both directions,
 * starts the loop and shows the screen. pauseApp drops both references.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GirlMIDlet extends MIDlet {

	private GameLoop game ;
	private static GirlMIDlet instance;
	private GameScreen view = null;

	public GirlMIDlet() {
		game = null;
		instance = this;
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		if (view != null)
			view = null;
		if (game != null)
			game = null;
	}

	public static void shutdown() {
		instance.destroyApp(false);
		instance.notifyDestroyed();
		instance = null;
	}

	public void startApp() {
		// Because pauseApp nulls view, resuming after a pause creates and starts a fresh game.
		if (view == null) {
			game = new GameLoop();
			view = new GameScreen(game);
			game.setView(view);
			game.start();
			Display.getDisplay(this).setCurrent(view);
		}
	}
}
