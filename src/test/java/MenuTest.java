/*
 * Drives the menus of one shared launch while the frame thread sleeps, so each key is handled at
 * once through keyPressed and frames are painted only when a test asks. Class setup paints until
 * the main menu (state 3) shows. Before each test, both menu cursors are reset, so every key
 * sequence starts from the first main-menu item, wherever the previous test left off.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest extends Phone {

    @BeforeClass
    public static void start() throws Exception {
        launch(Integer.MAX_VALUE);
        paintToMainMenu();
    }

    @Before
    public void mainMenu() {
        // Runs before each test, because all tests share one launch and leave the game in
        // different states.
        backToMainMenu();
    }

    @Test
    public void mainMenuWrapsAndOpensEachItem() {
        // UP from item 0 wraps to item 5, and NUM8 from there wraps back to 0, so the main menu
        // has six items.
        keys(UP);
        assertEquals(5, view.getMenuCursor());
        keys(Canvas.KEY_NUM8);
        assertEquals(0, view.getMenuCursor());
        // The cursor stays put when a screen returns, so DOWN reaches items 1 to 5 in turn: item 1
        // opens state 6 with NUM5, item 3 opens state 7 with LEFT_SOFT, and item 5 opens state 13.
        int[] opened = {6, 8, 7, 9, 13};
        int[] select = {Canvas.KEY_NUM5, SELECT, LEFT_SOFT, SELECT, SELECT};
        for (int i = 0; i < 5; i++) {
            keys(DOWN, select[i]);
            assertEquals(opened[i], game.state);
            // State 13 is left as it is; the next test's setup sets the state directly.
            if (i < 4) {
                keys(SELECT);
                assertEquals(3, game.state);
            }
        }
    }

    @Test
    public void newGameBoardAndFocusEditing() {
        keys(SELECT);
        assertEquals(5, game.state);
        assertEquals(51, game.phase);
        Tile[][] tiles = GameLoop.board.tiles;
        assertEquals(9, tiles[4][7].value);
        assertEquals(11, tiles[5][6].value);
        assertEquals(11, tiles[6][7].value);
        assertEquals(0, tiles[0][0].value);
        keys(Canvas.KEY_NUM6, Canvas.KEY_NUM2);
        assertEquals(1, game.focusCursor.row);
        assertEquals(1, game.focusCursor.col);
        tiles[1][1].value = 0;
        // The square is set to 0 first, so the asserts show that NUM5 turns it to 1 and LEFT_SOFT
        // turns it back.
        keys(Canvas.KEY_NUM5);
        assertEquals(1, tiles[1][1].value);
        keys(LEFT_SOFT);
        assertEquals(0, tiles[1][1].value);
        // With the frame thread asleep, keys draw nothing, so one frame is painted before the
        // pixel is read.
        frames(1);
        assertEquals(0xFF0000, pixel(tiles[1][1].x - 4, tiles[1][1].y - 4)); // the focus frame
        // loadFrom puts the cursor straight on a square; the asserts show that RIGHT from 4,6
        // keeps row 4 and UP from 5,5 keeps column 5.
        game.focusCursor.loadFrom(GameLoop.board, 4, 6);
        keys(RIGHT);
        assertEquals(4, game.focusCursor.row);
        game.focusCursor.loadFrom(GameLoop.board, 5, 5);
        keys(UP);
        assertEquals(5, game.focusCursor.col);
        keys(LEFT, DOWN);
        assertEquals(4, game.focusCursor.row);
        assertEquals(4, game.focusCursor.col);
    }

    @Test
    public void pauseMenuItemsReturnToIt() {
        // RIGHT_SOFT in a game opens the pause menu (state 4), and RIGHT_SOFT again resumes in
        // phase 52, not the countdown phase 51.
        keys(SELECT, RIGHT_SOFT);
        assertEquals(4, game.state);
        keys(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertEquals(52, game.phase);
        keys(RIGHT_SOFT, DOWN, SELECT);
        assertEquals(52, game.phase); // Resume Game
        // The pause cursor is kept between openings, so this second DOWN reaches item 2, which
        // opens Setup (state 7).
        keys(RIGHT_SOFT, DOWN, SELECT);
        assertEquals(7, game.state);
        keys(SELECT, DOWN, SELECT);
        assertEquals(9, game.state);
        keys(SELECT);
        assertEquals(4, game.state);
        // Three UPs from item 3 reach item 0.
        keys(UP, UP, UP, SELECT);
        assertEquals(5, game.state);
        assertEquals(51, game.phase); // New Game
        // UP from item 0 wraps to item 4, the same item backToMainMenu selects.
        keys(RIGHT_SOFT, UP, SELECT);
        assertEquals(3, game.state);
        assertEquals(51, game.phase);
        // The main-menu cursor is 0 here, so three UPs wrap to item 3.
        keys(UP, UP, UP, SELECT);
        assertEquals(7, game.state);
        keys(SELECT);
        assertEquals(3, game.state); // Setup opened from the main menu returns there
    }

    @Test
    public void gameInfoTurnsEightPagesWithWrap() {
        // UP on page 0 wraps to page 7, and DOWN from there wraps back to 0.
        keys(DOWN, SELECT, UP);
        assertEquals(7, view.infoPage);
        frames(1);
        assertEquals(0x000000, pixel(10, 50)); // the black square on the last page
        keys(DOWN);
        assertEquals(0, view.infoPage);
        // Seven NUM8 presses step from page 0 to 7 one page at a time. Leaving by SELECT resets
        // infoPage to 0.
        for (int i = 0; i < 7; i++) {
            keys(Canvas.KEY_NUM8);
        }
        assertEquals(7, view.infoPage);
        keys(Canvas.KEY_NUM2, SELECT);
        assertEquals(3, game.state);
        assertEquals(0, view.infoPage);
    }

    @Test
    public void keyInfoHasTwoPages() {
        keys(DOWN, DOWN, SELECT, DOWN);
        assertEquals(8, game.state);
        assertEquals(1, view.keyInfoPage);
        keys(UP);
        assertEquals(0, view.keyInfoPage);
        keys(SELECT);
        assertEquals(3, game.state);
    }

    @Test
    public void setupSwitchesSoundAndStopsTheMusic() {
        // The music is started first so the test can see that turning sound off in Setup stops the
        // Player.
        view.startBgMusic();
        keys(UP, UP, UP, SELECT, DOWN);
        assertEquals(7, game.state);
        assertTrue(view.isSoundOff());
        assertNotEquals(Player.STARTED, view.bgMusic.getState());
        keys(Canvas.KEY_NUM2);
        assertFalse(view.isSoundOff());
        keys(SELECT);
        assertEquals(3, game.state);
    }
}
