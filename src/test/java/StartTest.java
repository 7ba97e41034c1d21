/*
 * Launches the MIDlet with the frame thread asleep and paints frame by frame through the loading
 * bar and title into the main menu.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends Phone {

    @Test
    public void splashLoadingBarTitleThenMainMenuWithEveryImage() throws Exception {
        launch(Integer.MAX_VALUE);
        assertEquals(1, game.state);
        // Each frame fills one blue chunk 12 pixels wide at y 170, from x 31 up to x 139.
        for (int chunk = 0; chunk < 10; chunk++) {
            assertNotEquals(0x0000FF, pixel(31 + chunk * 12, 170));
            frames(1);
            assertEquals("chunk " + chunk, 0x0000FF, pixel(31 + chunk * 12, 170));
        }
        frames(1);
        assertEquals(2, game.state);
        frames(1);
        assertEquals(0xFFC0E0, pixel(88, 110)); // the title
        frames(21);
        assertEquals(3, game.state);
        frames(1);
        assertEquals(0xD0F0FF, pixel(170, 200)); // the menu background
        Image[] images = (Image[]) field(view, "images");
        for (int i = 0; i < 42; i++) {
            assertNotNull("image " + i, images[i]);
        }
    }
}
