/*
 * Plays single steps of the walk on boards set up square by square, with the frame thread asleep
 * so frames(n) advances the walk by exactly n painted frames. Before each test, newGame goes back
 * to the main menu, starts a game, paints one countdown frame and forces phase 52. Tests write
 * square values into tiles and place the walker with walkFrom. They then read its row, column and
 * mode, game.state and game.phase, pixels, and the view's saved records.
 */
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest extends Phone {

    /**
     * Reassigned by newGame, so tests that call newGame several times index the latest game's
     * board.
     */
    static Tile[][] tiles;

    @BeforeClass
    public static void start() throws Exception {
        launch(Integer.MAX_VALUE);
        paintToMainMenu();
    }

    /** New Game, one countdown frame, then the walk begins as the countdown ends. */
    @Before
    public void newGame() {
        backToMainMenu();
        keys(SELECT);
        frames(1);
        // Setting the phase skips the rest of the countdown, so the next frame already walks.
        game.phase = 52;
        tiles = GameLoop.board.tiles;
    }

    static void walkFrom(int row, int col, int mode) {
        // The walk tests show that mode picks the direction: mode 3 from row 2, col 2 steps onto
        // row 3, col 2.
        game.startCursor.loadFrom(GameLoop.board, row, col);
        game.startCursor.mode = mode;
    }

    static void walkWhile(int phase) {
        // The 200-frame cap ends the loop if the phase never changes; leaving state 5 also ends
        // it.
        for (int i = 0; i < 200 && game.state == 5 && game.phase == phase; i++) {
            frames(1);
        }
    }

    /** White and black squares that lead up and right, onto the destination from below. */
    static void zigzag() {
        // Each entry is row, col and value, with values alternating 0 and 1 along the path.
        int[][] path = {{0, 3, 0}, {1, 3, 1}, {1, 4, 0}, {2, 4, 1}, {2, 5, 0}, {3, 5, 1}, {3, 6, 0}, {4, 6, 1}};
        for (int i = 0; i < path.length; i++) {
            tiles[path[i][0]][path[i][1]].value = path[i][2];
        }
    }

    @Test
    public void newBoardKeepsEveryFixedSquareOfItsPattern() {
        Board b = GameLoop.board;
        // Entries of -1 are not checked. Pattern rows run against the board's second index from
        // the end, so pattern[0][0] is compared with tiles[0][rows - 1].
        int[][][] patterns = {b.patternA, b.patternB, b.patternC, b.patternD, b.patternE, b.patternF, b.patternG, b.patternH, b.patternI, b.patternJ};
        for (int i = 0; i < 10; i++) {
            newGame();
            int[][] pattern = patterns[b.patternIndex];
            for (int r = 0; r < b.rows; r++) {
                for (int c = 0; c < b.columns; c++) {
                    if (pattern[r][c] != -1) {
                        assertEquals("pattern " + b.patternIndex, pattern[r][c], tiles[c][b.rows - 1 - r].value);
                    }
                }
            }
        }
    }

    @Test
    public void whiteTurnsRightBlackTurnsLeft() {
        // The first step lands on white 3,2 by frame 2 and turns mode to 1. The column changes
        // only at frame 10, eight frames later, on black 3,1, which turns mode back to 3.
        walkFrom(2, 2, 3);
        tiles[3][2].value = 0;
        tiles[3][1].value = 1;
        frames(2);
        assertEquals(3, game.startCursor.row);
        assertEquals(1, game.startCursor.mode);
        frames(6);
        assertEquals(2, game.startCursor.col); // a step takes eight frames
        frames(2);
        assertEquals(1, game.startCursor.col);
        assertEquals(3, game.startCursor.mode);
    }

    @Test
    public void leavingTheMapOrEnteringTheCornerEndsTheGame() {
        // Each entry is row, col and mode. The first four step off an edge of the 7 by 8 board,
        // and the last two both step onto row 5, col 6 from different sides.
        int[][] walks = {{6, 3, 3}, {0, 3, 2}, {3, 0, 1}, {2, 7, 0}, {4, 6, 3}, {5, 5, 0}};
        for (int i = 0; i < walks.length; i++) {
            newGame();
            walkFrom(walks[i][0], walks[i][1], walks[i][2]);
            frames(2);
            assertEquals("walk " + i, 10, game.state);
        }
    }

    @Test
    public void dogMovesThePlayerToARandomSquare() {
        walkFrom(2, 2, 3);
        // Value 2 starts phase 53. When it ends, the walker is on some square with row at most 4
        // and column at most 5.
        tiles[3][2].value = 2;
        frames(2);
        assertEquals(53, game.phase);
        walkWhile(53);
        assertEquals(52, game.phase);
        assertTrue(game.startCursor.row <= 4 && game.startCursor.col <= 5);
    }

    @Test
    public void uglyGirlAndTrapEndTheGameEachWithItsSound() throws Exception {
        // Value 3 leads to phase 55 and value 5 to phase 56; both end in state 10. Each sound
        // closes the previous Player, and the fourth run, with sound off, keeps the third run's
        // Player.
        int[] squares = {3, 5, 5, 3};
        int[] phases = {55, 56, 56, 55};
        Player last = null;
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                backToMainMenu();
                keys(UP, UP, UP, SELECT, DOWN, SELECT); // Setup: sound off
            }
            newGame();
            walkFrom(2, 2, 3);
            tiles[3][2].value = squares[i];
            frames(2);
            assertEquals(phases[i], game.phase);
            walkWhile(phases[i]);
            assertEquals(10, game.state);
            Player player = (Player) field(view, "currentPlayer");
            if (i == 3) {
                assertSame(last, player); // sound off: no player is created
            } else if (last != null) {
                assertNotSame(last, player);
                assertEquals(Player.CLOSED, last.getState());
            }
            last = player;
        }
        // Sound is turned back on because later tests share this launch.
        view.setSoundOff(false);
    }

    @Test
    public void springJumpsOverOneSquare() {
        walkFrom(2, 2, 3);
        tiles[3][2].value = 7;
        tiles[5][2].value = 0;
        frames(9);
        assertEquals(5, game.startCursor.row);
    }

    @Test
    public void slideMakesTheStepsFaster() {
        walkFrom(2, 2, 3);
        // After value 6, the next step comes at frame 7 rather than frame 10.
        tiles[3][2].value = 6;
        tiles[4][2].value = 0;
        frames(6);
        assertEquals(3, game.startCursor.row);
        frames(1);
        assertEquals(4, game.startCursor.row);
    }

    @Test
    public void heartWidensTheGreenZone() {
        walkFrom(2, 2, 3);
        // The pixel at 145,194 turns green only in frame 2, when the walker is already on the
        // square.
        tiles[3][2].value = 8;
        frames(1);
        assertNotEquals(0x00FF00, pixel(145, 194));
        frames(1);
        assertEquals(0x00FF00, pixel(145, 194));
    }

    @Test
    public void switchSwapsEveryBlackAndWhiteSquare() {
        walkFrom(2, 2, 3);
        tiles[3][2].value = 4;
        // A snapshot taken before the step lets the asserts check that 0 and 1 swap while every
        // other value, the switch's 4 included, stays.
        int[][] before = new int[7][8];
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                before[r][c] = tiles[r][c].value;
            }
        }
        frames(8);
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                int b = before[r][c];
                assertEquals(b == 0 ? 1 : b == 1 ? 0 : b, tiles[r][c].value);
            }
        }
    }

    @Test
    public void destinationOutsideTheGreenZoneContinuesToGameOver() {
        zigzag();
        walkFrom(1, 3, 0);
        walkWhile(52);
        assertEquals(54, game.phase);
        frames(2);
        keys(RIGHT_SOFT);
        assertEquals(10, game.state);
    }

    @Test
    public void winningCountsSavesAndShowsALevelPiece() {
        view.saveLevels(view.levelOrder, (byte) 0);
        view.loadRecords();
        game.state = 9;
        frames(1);
        assertEquals(0xD0F0FF, pixel(22, 26)); // "No level has been completed."
        newGame();
        zigzag();
        // The same zigzag entered from 0,2 instead of 1,3 ends in phase 57 instead of 54.
        walkFrom(0, 2, 0);
        walkWhile(52);
        assertEquals(57, game.phase);
        assertEquals(1, view.completedLevels);
        // Zeroing the field and then reloading shows the count came from the record store.
        view.completedLevels = 0;
        view.loadRecords();
        assertEquals(1, view.completedLevels);
        GameLoop.board.loadLevel();
        assertEquals(1, GameLoop.board.level);
        keys(DOWN, SELECT);
        assertEquals(3, game.state);
        keys(UP, UP, SELECT);
        assertEquals(9, game.state);
        frames(1);
        int piece = view.levelOrder[1];
        // Piece n is drawn in a 44 by 52 cell at column n / 4 and row n % 4; piece 5 is checked at
        // 66,78.
        assertEquals(0xFF8080, pixel(piece / 4 * 44 + 22, piece % 4 * 52 + 26));
    }

    @Test
    public void nextLevelScreenChoosesNextLevelOrMainMenu() {
        game.phase = 57;
        view.nextLevelSelected = true;
        keys(UP);
        assertFalse(view.nextLevelSelected);
        // DOWN, SELECT leads to state 5 here but to state 3 below, so DOWN moves between the two
        // choices.
        keys(DOWN, SELECT);
        assertEquals(5, game.state);
        assertEquals(51, game.phase);
        assertEquals(0, tiles[0][0].value);
        game.phase = 57;
        keys(DOWN, SELECT);
        assertEquals(3, game.state);
        keys(SELECT);
        assertEquals(51, game.phase);
    }

    @Test
    public void gameOverScreenRestartsOrQuits() {
        // From 6,3 with mode 3 the first step leaves the board, so one frame already shows state
        // 10.
        walkFrom(6, 3, 3);
        frames(1);
        assertEquals(10, game.state);
        keys(UP, DOWN, SELECT);
        assertEquals(5, game.state);
        assertEquals(51, game.phase);
        assertEquals(0, game.startCursor.row);
        // Setting state 10 by hand reopens the screen after the restart.
        game.state = 10;
        keys(DOWN, SELECT);
        assertEquals(13, game.state);
    }
}
