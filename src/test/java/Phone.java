import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts GirlMIDlet in MicroEmulator's headless mode and gives it keys and frames as the phone does. */
abstract class Phone {
    /**
     * The soft keys are -6 (left) and -7 (right).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GirlMIDlet midlet;
    static GameScreen view;
    static GameLoop game;
    static Image screen;

    /** With frameDelay Integer.MAX_VALUE the frame thread sleeps, and the test paints each frame itself. */
    static void launch(int frameDelay) throws Exception {
        GameLoop.FRAME_DELAY = frameDelay;
        // With record stores kept in memory, saved levels do not carry over from one run to the
        // next.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GirlMIDlet"});
        midlet = (GirlMIDlet) MIDletBridge.getCurrentMIDlet();
        final Display display = Display.getDisplay(midlet);
        waitFor(() -> display.getCurrent() != null);
        view = (GameScreen) display.getCurrent();
        game = view.game;
        // An off-screen 176x220 image that the tests paint into and read pixels from.
        screen = Image.createImage(176, 220);
        waitFor(() -> game.state > 0); // the phone's own first paint shows the splash
    }

    static void paintToMainMenu() {
        while (game.state != 3) {
            frames(1);
        }
        frames(1);
    }

    /** The pause menu's Main Menu: a new board waits behind the main menu. */
    static void backToMainMenu() {
        // Setting state 4 opens the pause menu directly, and item 4 is Main Menu.
        game.state = 4;
        view.setPauseCursor(4);
        keys(SELECT);
        // The cursors are reset so each test's key presses start from the first item.
        view.setPauseCursor(0);
        view.setMenuCursor(0);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.paint(screen.getGraphics());
        }
    }

    static void keys(int... codes) {
        for (int code : codes) {
            view.keyPressed(code);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 10 seconds, polling every 5 ms; a timeout fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
