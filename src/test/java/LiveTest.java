import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The frame thread runs the frames here, as on the phone. */
public class LiveTest extends Phone {

    /**
     * Forty countdown frames at launch(10)'s 10 ms delay must take at least 400 ms.
     */
    @Test
    public void countdownThenWalkThenGameOverScreenQuits() throws Exception {
        launch(10);
        waitFor(() -> game.state == 3);
        GameLoop.board.tiles[1][0].value = 3; // an ugly girl on the first square of the walk
        long start = System.currentTimeMillis();
        keys(SELECT);
        assertEquals(51, game.phase);
        waitFor(() -> game.phase != 51);
        assertTrue(System.currentTimeMillis() - start >= 40 * 10);
        assertEquals(40, view.tickCount);
        waitFor(() -> game.state == 10);
        assertEquals(1, game.startCursor.row);
        keys(DOWN, SELECT);
        // The second game-over item ends the MIDlet, so the current MIDlet changes.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
