/*
 * Draws every screen of a grid-walking puzzle game on a full-screen Nokia canvas, and while a
 * level is being played it also runs the per-frame game logic inside paint. The painting method
 * reads and writes the shared GameLoop state: state picks the screen, phase picks the in-level
 * step, and moves, stepLength, the board and several cursors are shared as well. Some screen
 * changes happen inside paint itself, such as splash to loading to title to menu, and the level's
 * end into game over, continue or next level. Key presses go straight to GameLoop.handleKey. The
 * construction order matters: records and the splash image load first, and the numbered images
 * load in chunks while the progress bar shows, before any screen that uses them. The level order
 * and the completed count are kept in a record store as one 18-byte record, and short MIDI clips
 * play through MMAPI players.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas {

    /**
     * Holds 17 bytes. shuffleLevels sets slot 0 to -1 and fills slots 1..16 with a random order of
     * the levels 0..15. All 17 bytes are stored as bytes 0..16 of the saved record.
     */
    public byte[] levelOrder;
    /**
     * Counts the completed levels. It is capped at 16 when a level is won and stored as byte 17 of
     * the record. paintCompletedLevels draws the slots 0 to this value, both ends included.
     */
    public byte completedLevels;
    public GameLoop game;

    /**
     * Created once in initCanvas with a loop count of 1. It is null if the resource could not be
     * played, and in that case startBgMusic and stopBgMusic only print the resulting exception.
     */
    public Player bgMusic;
    /**
     * Holds the effect clip started by playTrack. It is closed before a new clip replaces it, but
     * only after musicStarted shows that one exists.
     */
    private Player currentPlayer;
    /**
     * Holds the index of the last clip playTrack started, so that repeated calls for the same clip
     * do nothing. The playing phases set it to 99, which matches no clip, so the next playTrack
     * call restarts the sound.
     */
    private int currentTrack;
    boolean musicStarted;
    private boolean soundOff;

    private Image[] images;
    private Image offscreenImage;

    public RecordStore recordStore;

    /**
     * Starts at 7, so the first reaction frame passes the reactionFrames % 7 == 0 test and plays
     * its sound. After that the sound plays again only on every seventh reaction frame.
     */
    int reactionFrames;

    private int menuCursor;
    private int pauseCursor;
    /**
     * Phase 51 decrements secondsLeft on each frame where tickCount is a multiple of 8.
     */
    public int tickCount;
    public int secondsLeft;
    byte keyInfoPage;

    /**
     * Read through isRepaintNeeded. paint sets it to true for animated screens and to false for
     * static ones.
     */
    public boolean needsRepaint;
    public boolean restartHighlighted;
    public boolean nextLevelSelected;

    /**
     * Counts the image chunks loaded so far, from 0 to 10. It also gives the x position of the
     * current progress-bar block.
     */
    private int barFill;
    /**
     * Holds the x position of the charm-meter cursor. Phase 51 resets it to 43, each move adds 3,
     * and the goal tile checks it against the green limits.
     */
    private int meterPosition;
    /**
     * Holds the width in pixels of the green zone, which is drawn from x 75. A heart tile widens
     * it once, from 60 to 75.
     */
    private int meterWidth;
    private int girlCycles;
    private int hopCycles;
    /**
     * Takes a copy of game.moves at the start of each playing frame. A value of 0 means this frame
     * is a move frame.
     */
    private int turnIndex;
    private int blinkCounter;
    public int infoPage;
    /**
     * Set by a spring tile and used up by the next successful movePlayer step, which then covers
     * two squares.
     */
    public boolean jumpNext;
    /**
     * True only during the frame after paintJumpAnimation has drawn its last image. Phase 53 reads
     * it before the next animation call clears it.
     */
    private boolean hopReady;
    /**
     * Remembers that a heart widened the meter, which raises the upper scoring limit at the goal
     * from 127 to 142.
     */
    private boolean extendMeter;
    /**
     * Set on every move frame. Only the two turn tiles clear it, so the reaction for any other
     * tile runs again on each frame until the next move.
     */
    public boolean turnPending;

    public int centerX;
    public int centerY;
    public int screenHeight;
    public int screenWidth;

    private Cursor cursor;
    public Cursor playerActor;
    public Cursor trapActor;
    public Cursor goalActor;
    public Cursor heartActor;
    public Cursor exitActor;
    public Cursor slideActor;
    public Cursor spareActor;

    public static final int KEY_K = 'K';
    public static final int KEY_2 = '2';
    public static final int KEY_4 = '4';
    public static final int KEY_5 = '5';
    public static final int KEY_6 = '6';
    public static final int KEY_8 = '8';
    private static final int RED = 0x00FF0000;
    private static final int WHITE = 0x00FFFFFF;
    private static final int BLACK = 0x00000000;
    private static final int YELLOW = 0x00FFFF00;
    private static final int CREAM = 0x00FFF6A8;
    private static final int GREEN = 0x0000FF00;
    /**
     * In 0xRRGGBB form, 0xFF is pure blue.
     */
    private static final int BLUE = 0xFF;
    private static final int LONG_DELAY = 17;
    private static final String MIDI_MIME = "audio/midi";
    private static final String WAV_MIME = "audio/x-wav";
    /**
     * Gives the line spacing in pixels for the Game Info pages.
     */
    private static final int TEXT_OFFSET = 20;
    private static final int SPACING = 24;
    private static final int ICON_OFFSET = 33;
    private static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The order of these entries matches the menuCursor indices 0..5 that paintMainMenu checks.
     */
    private static final String[] MAIN_MENU_ITEMS = {"New Game", "Game Info", "Key Info", "Setup", "Completed Levels", "Quit"};
    private static final String[] PAUSE_MENU_ITEMS = {"New Game", "Resume Game", "Setup", "Completed Levels", "Main Menu"};
    /**
     * The info pages 0..5 each draw one of these arrays, line by line, at x 7, starting at y 41
     * and stepping 20 pixels per line.
     */
    private static final String[] INFO_GOAL_LINES = {"The aim of the game", "is to reach the top", "right green square", "while your charm level", "(represented by the", "bar on the bottom of", "the screen) is in the"};
    private static final String[] INFO_TIMER_LINES = {"optimal green zone.", "If you run out of time,", "or your charm level is", "not optimal, then the", "game will be over.", "", ""};
    private static final String[] INFO_MOVE_LINES = {"The character will", "move in the direction", "he is facing. ", "The game will be", "over when you run off", "the side of the map.", ""};
    private static final String[] INFO_TURN_LINES = {"Stepping onto a black", "square will force your", "character to turn left.", "Stepping onto a white ", "square will force your", "character to turn right.", ""};
    private static final String[] INFO_HAZARD_LINES = {"If you run into:", "-> An ugly girl, the", "game will end. ", "-> A spring, you will ",
            "jump over one square.", "-> A slide, the game ", "will increase in speed. "};
    private static final String[] INFO_ITEM_LINES = {"-> A dog, you will ", "randomly appear in ", "another square.", "-> A heart, your charm", "will increase.", "-> A hole, you will .", "", ""};
    private static final String[] INFO_DEST_LINES = {""};
    private static int instanceCount = 0;
    /**
     * Counts the frames spent in the loading and title states before they move on. It is reset to
     * 0 at each of those changes.
     */
    int frameCounter = 0;

    /**
     * Sets the default values, then calls loadRecords before initCanvas. Any exception that
     * initCanvas throws is printed and construction goes on, so the splash image or the off-screen
     * buffer may be left unset. The array of 42 images keeps slot 0 for the splash image and slots
     * 1..41 for the chunked images.
     */
    public GameScreen(GameLoop gameLoop) {
        jumpNext = false;
        meterPosition = 0;
        meterWidth = 60;
        girlCycles = 0;
        hopCycles = 0;
        hopReady = false;
        extendMeter = false;
        nextLevelSelected = true;
        infoPage = 0;
        needsRepaint = false;
        restartHighlighted = true;
        turnPending = false;
        blinkCounter = 0;
        tickCount = 0;
        secondsLeft = 5;
        images = new Image[42];
        musicStarted = false;
        soundOff = false;
        menuCursor = 0;
        barFill = 0;
        pauseCursor = 0;
        levelOrder = new byte[17];
        completedLevels = 0;
        keyInfoPage = 0;
        reactionFrames = 7;

        game = gameLoop;

        try {
            loadRecords();
            initCanvas();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Plays effect clip 0..8 unless sound is off or the same clip is already current. It closes
     * the previous clip, creates a MIDI player from the matching resource and starts it. Any
     * failure is swallowed, so a missing clip only means silence.
     */
    public void playTrack(int track) {
        if (!soundOff) {
            try {

                if (currentTrack == track) {
                } else {
                    if (musicStarted) {
                        currentPlayer.close();
                    }

                    // This is updated before the player is created, so even if creation fails,
                    // later calls for the same index do nothing until currentTrack changes.
                    currentTrack = track;
                    switch (track) {
                        case 0:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/win.mid"), MIDI_MIME);
                            break;
                        case 1:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/drop.mid"), MIDI_MIME);
                            break;
                        case 2:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/girl.mid"), MIDI_MIME);
                            break;
                        case 3:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/kk.mid"), MIDI_MIME);
                            break;
                        case 4:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/spring.mid"), MIDI_MIME);
                            break;
                        case 5:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/heart.mid"), MIDI_MIME);
                            break;
                        case 6:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/dog.mid"), MIDI_MIME);
                            break;
                        case 7:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/hb.mid"), MIDI_MIME);
                            break;
                        case 8:
                            currentPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/trap.mid"), MIDI_MIME);
                            break;
                    }

                    currentPlayer.start();
                    musicStarted = true;
                }
            } catch (Exception ioe) {
            }
        }
    }

    /**
     * Steps the player cursor one square, or two when jumpNext is set, in the direction given by
     * mode: 0 right, 1 left, 2 up, 3 down. It does this only while the cursor is selected. The
     * board has columns 0..7 and rows 0..6, and any step past an edge sets state 10 (game over).
     * For example, at col 6 moving right with jumpNext set, col + 2 = 8 > 7, so the game ends.
     */
    private void movePlayer() {
        // Get cursor
        Cursor current = game.startCursor;

        // Get board and current state
        boolean isSelected = current.isSelected();
        Board board = game.board;
        int row = current.row;
        int col = current.col;
        int direction = current.mode;

        if (isSelected) {
            switch (direction) {
                case 0:
                    // Moving right
                    if (col < 7) {
                        // On rows 5 and 6 a step right from column 6 ends the game, even though
                        // column 7 exists on the rows above.
                        if (row > 4 && col > 5) {
                            game.state = 10;
                        } else if (jumpNext) {
                            if (col + 2 > 7) {
                                game.state = 10;
                            } else {
                                // jumpNext is cleared only after a jump succeeds. A jump that
                                // would leave the board ends the game with the flag still set.
                                game.startCursor.loadFrom(board, row, col + 2);
                                jumpNext = false;
                            }
                        } else {
                            game.startCursor.loadFrom(board, row, col + 1);
                        }
                    } else {
                        game.state = 10;
                    }
                    break;

                case 1:
                    // Moving left
                    if (col > 0) {
                        if (jumpNext) {
                            if (col - 2 < 0) {
                                game.state = 10;
                            } else {
                                game.startCursor.loadFrom(board, row, col - 2);
                                jumpNext = false;
                            }
                        } else {
                            game.startCursor.loadFrom(board, row, col - 1);
                        }
                    } else {
                        game.state = 10;
                    }
                    break;

                case 2:
                    // Moving up
                    if (row > 0) {
                        if (jumpNext) {
                            if (row - 2 < 0) {
                                game.state = 10;
                            } else {
                                game.startCursor.loadFrom(board, row - 2, col);
                                jumpNext = false;
                            }
                        } else {
                            game.startCursor.loadFrom(board, row - 1, col);
                        }
                    } else {
                        game.state = 10;
                    }
                    break;

                case 3:
                    // Moving down
                    if (row < 6) {
                        // When moving down from row 4 at column 6 or 7, both branches set game
                        // over. There is no break here, so the step below still moves the cursor
                        // onto row 5.
                        if (row == 4 && col > 5) {
                            if (col == 7) {
                                game.state = 10;
                            } else {
                                game.state = 10;
                            }
                        }
                        if (jumpNext) {
                            if (row + 2 > 6) {
                                game.state = 10;
                            } else {
                                game.startCursor.loadFrom(board, row + 2, col);
                                jumpNext = false;
                            }
                        } else {
                            game.startCursor.loadFrom(board, row + 1, col);
                        }
                    } else {
                        game.state = 10;
                    }
                    break;
            }
        }
    }

    /**
     * Returns null on any failure. The loop count of 1 makes each start play the clip once.
     */
    private Player createPlayer(String resourcePath, String mimeType) {
        Player player = null;
        try {
            InputStream stream = this.getClass().getResourceAsStream(resourcePath);
            player = Manager.createPlayer(stream, mimeType);
            player.setLoopCount(1);
        } catch (Exception exception) {
            // Return null when the resource cannot be played
        }
        return player;
    }

    /**
     * Opens the store, creating it if needed, so that deleteRecordStore has a store to remove.
     * MIDP refuses to delete a store that is still open, which is why it is closed first. All
     * failures are ignored.
     */
    public void resetRecordStore() {
        // Open or create the record store, then delete it
        try {
            // The store name must match the one used in loadRecords and saveLevels.
            recordStore = RecordStore.openRecordStore("RandomArrayAndCound", true);
            recordStore.closeRecordStore();
            recordStore.deleteRecordStore("RandomArrayAndCound");
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows one of two pages of key help. A keyInfoPage of 0 selects the first page and any other
     * value selects the second.
     */
    private void paintKeyInfo(Graphics g) {
        clearScreen(g, WHITE);
        int centerX = 70;
        int startY = 45;
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        // This works out to x = 70 + 5 - 15 - 10 = 50.
        g.drawString("Key Information", centerX + 5 - 15 - 10, startY - 35, Graphics.TOP | Graphics.LEFT);
        if (keyInfoPage == 0) {
            g.drawString("LEFT SOFT KEY/KEY '5'", 10, 35, 0);
            g.drawString("-> CONFIRM/SELECT", 10, 50, 0);
            g.drawString("KEY '4'/KEY '6'", 10, 65, 0);
            g.drawString("-> MOVE CURSOR LEFT", 10, 80, 0);
            g.drawString("-> MOVE CURSOR RIGHT", 10, 95, 0);
        } else {
            g.drawString("KEY '8'/KEY '2'", 10, 35, 0);
            g.drawString("-> MOVE CURSOR UP", 10, 50, 0);
            g.drawString("-> MOVE CURSOR DOWN", 10, 65, 0);
            g.drawString("RIGHT SOFT KEY", 10, 80, 0);
            g.drawString("-> BRING UP MENU", 10, 95, 0);
        }
        g.translate(7, 0);
    }

    /**
     * Clears to cream and draws the frame. It then lays the empty-square image on a grid with a
     * 23-pixel column step and a 21-pixel row step, starting at (13, 11): grid rows 0-1 get 5
     * columns and rows 2-7 get 7. For example, grid row 3, column 4 lands at (105, 74).
     * paintBoardTiles later draws the real tiles over it.
     */
    private void paintBoard(Graphics g) {
        int i;
        int j;
        clearScreen(g, CREAM);
        g.drawImage(images[33], 0, 0, Graphics.TOP | Graphics.LEFT);
        for (i = 0; i < 4; i++) {
            g.drawImage(images[8], 27 + i * 23, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (i = 0; i < 7; i++) {
            g.drawImage(images[38], 1, 22 + i * 21, Graphics.TOP | Graphics.LEFT);
        }
        // This is the same spot at (132, 8) that paintNextLevel animates.
        g.drawImage(images[31], 132, 8, Graphics.TOP | Graphics.LEFT);
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                g.drawImage(images[9], 13 + j * 23, 11 + 21 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (i = 2; i < 8; i++) {
            for (j = 0; j < 7; j++) {
                g.drawImage(images[9], 13 + j * 23, 11 + 21 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * images[30] is a strip of facing frames. A 17×31 clip window sits at the cursor while the
     * strip is shifted left so that only the frame for the current mode shows. Mode 0 uses the
     * frame at 0 pixels, mode 1 at 34 (x + 3 minus x - 31), mode 2 at 19 and mode 3 at 56. The
     * clip is left set afterwards.
     */
    private void paintPlayer(Graphics g) {
        Cursor w = game.startCursor;
        switch (w.mode) {
            case 1:
                drawClipped(g, w.x + 3, w.y - 10, 17, 31, images[30], w.x - 31, w.y - 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                drawClipped(g, w.x + 5, w.y - 10, 17, 31, images[30], w.x - 14, w.y - 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                drawClipped(g, w.x + 6, w.y - 10, 17, 31, images[30], w.x - 50, w.y - 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 0:
                drawClipped(g, w.x + 3, w.y - 10, 17, 31, images[30], w.x + 3, w.y - 10, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Resets the clip to the full screen first, so a clip left by drawClipped or paintPlayer does
     * not limit the fill.
     */
    private void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Unlike drawImageClipped, this leaves the clip set for whatever is drawn next.
     */
    private void drawClipped(Graphics g, int clipX, int clipY, int clipW, int clipH, Image img, int x, int y, int anchor) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Draws one tile-sheet cell for each slot from 0 up to completedLevels, both ends included.
     * Slot 0 holds -1 after a shuffle, and paintLevelTile turns -1 into tileCol 0 and tileRow -1,
     * because Java's remainder keeps the sign. That puts its clip window above the screen.
     */
    private void paintCompletedLevels(Graphics g) {
        int i;
        clearScreen(g, BLACK);
        if (completedLevels == 0) {
            g.setColor(RED);
            g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString("No level has", 10, 85, Graphics.TOP | Graphics.LEFT);
            g.drawString("been completed.", 20, 115, Graphics.TOP | Graphics.LEFT);
        }
        // This loop also runs when completedLevels is 0, drawing slot 0 under the message.
        for (i = 0; i <= completedLevels; i++) {
            paintLevelTile(g, levelOrder[i]);
        }
    }

    /**
     * Plays the three hop images by moving the shared static Cursor.counter through 0, 1, 2 and
     * then back to 0. Each finished cycle adds to hopCycles and sets hopReady for the next frame.
     * After the third cycle, hopCycles is above 2, so it resets and sets phase 52 to resume
     * walking.
     */
    private void paintJumpAnimation(Graphics g) {
        Cursor j = game.dogCursor;
        hopReady = false;
        switch (Cursor.counter) { // animation
            case 0:
                g.drawImage(images[20], j.x - 5, j.y - 18, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 1:
                g.drawImage(images[21], j.x - 5, j.y - 18, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 2:
                g.drawImage(images[22], j.x - 5, j.y - 18, Graphics.TOP | Graphics.LEFT);
                Cursor.counter -= 2;
                hopCycles++;
                hopReady = true;
                break;
        }
        if (hopCycles > 2) {
            hopCycles = 0;
            game.phase = 52;
        }
    }

    /**
     * Treats images[41] as a sheet of 4-row columns of 44×52 cells, spaced 45×53 apart. The cell
     * is drawn on a 44×52 screen grid. For example, index 6 gives column 1, row 2, the screen
     * position (44, 104) and the sheet source (45, 106).
     */
    private void paintLevelTile(Graphics g, int index) {
        int tileCol = index / 4;
        int tileRow = index % 4;
        drawImageClipped(g, tileCol * 44, tileRow * 52, images[41], tileCol * 45, tileRow * 53, 44, 52, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills the green zone from x 75 to 75 + meterWidth at y 190, so a width of 60 covers 75..135.
     * It then draws the cursor image at the given x, clamped to 154.
     */
    private void paintMeter(Graphics g, int position) {
        // Size of the meter
        g.setColor(GREEN);
        g.fillRect(75, 190, this.meterWidth, 8);
        // Position of the cursor
        if (position > 154) {
            position = 154;
        }
        g.drawImage(images[35], position, 178, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Runs a 16-frame cycle on Cursor.counter (0..15) and then subtracts 15 to go back to 0.
     * Frames 0-3 use images 23/24, frames 4-9 alternate 25/26, frames 10-11 use 27 and frames
     * 12-15 alternate 28/29. "Continue" is drawn only on even frames, so it blinks. The continue
     * cursor is pinned at (70, 73), and this method never changes phase or state.
     */
    private void paintContinue(Graphics g) {
        Cursor c = game.continueCursor;
        c.x = 70;
        c.y = 73;
        switch (Cursor.counter) {
            case 0:
                g.drawImage(images[23], c.x, c.y, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.drawImage(images[24], c.x, c.y, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 2:
                g.drawImage(images[24], c.x, c.y, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(images[24], c.x, c.y, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 4:
                g.drawImage(images[25], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                g.drawImage(images[26], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 6:
                g.drawImage(images[25], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 7:
                g.drawImage(images[26], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 8:
                g.drawImage(images[25], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 9:
                g.drawImage(images[26], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 10:
                g.drawImage(images[27], c.x, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 11:
                g.drawImage(images[27], c.x, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 12:
                g.drawImage(images[28], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 13:
                g.drawImage(images[29], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 14:
                g.drawImage(images[28], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                g.drawString("Continue", 70, 123, Graphics.TOP | Graphics.LEFT);
                break;

            case 15:
                g.drawImage(images[29], c.x - 3, c.y - 3, Graphics.TOP | Graphics.LEFT);
                Cursor.counter -= 15;
                break;
        }
    }

    /**
     * Draws the two options at y 45 and y 70 and puts the marker image at x 25 beside whichever
     * one restartHighlighted selects.
     */
    private void paintGameOver(Graphics g) {
        clearScreen(g, BLACK);
        int centerX = 70;
        int startY = 45;
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        if (restartHighlighted) {
            g.drawImage(images[8], centerX - 25 - 20, startY, Graphics.TOP | Graphics.LEFT);
            g.drawString("Restart Game", centerX - 20, startY, Graphics.TOP | Graphics.LEFT);
            g.drawString("Game Over", centerX - 20, startY + 25, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("Restart Game", centerX - 20, startY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[8], (centerX - 25) - 20, startY + 25, Graphics.TOP | Graphics.LEFT);
            g.drawString("Game Over", centerX - 20, startY + 25, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(images[36], 30, startY + 60, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * infoPage picks one of eight pages. Pages 0-5 draw a text array, page 6 draws the goal-tile
     * and right-turn legend, and page 7 draws the left-turn, random-jump and game-over legend. Any
     * other value draws only the heading. The legend images are the same indices that
     * paintBoardTiles uses for those tile values.
     */
    private void paintGameInfo(Graphics g) {
        clearScreen(g, WHITE);
        int centerX = 70;
        int startY = 45;
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        g.drawString("Game Info", centerX + 0, startY - 35, Graphics.TOP | Graphics.LEFT);
        int i;
        switch (infoPage) {
            case 0:
                for (i = 0; i < INFO_GOAL_LINES.length; i++) {
                    g.drawString(INFO_GOAL_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                for (i = 0; i < INFO_TIMER_LINES.length; i++) {
                    g.drawString(INFO_TIMER_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                for (i = 0; i < INFO_MOVE_LINES.length; i++) {
                    g.drawString(INFO_MOVE_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                for (i = 0; i < INFO_TURN_LINES.length; i++) {
                    g.drawString(INFO_TURN_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                for (i = 0; i < INFO_HAZARD_LINES.length; i++) {
                    g.drawString(INFO_HAZARD_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                for (i = 0; i < INFO_ITEM_LINES.length; i++) {
                    g.drawString(INFO_ITEM_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 6:
                // INFO_DEST_LINES has one entry, so this body runs exactly once and draws the
                // whole legend.
                for (i = 0; i < INFO_DEST_LINES.length; i++) {
                    g.drawString(INFO_DEST_LINES[i], centerX - 25 - 15 - 12 - 11, startY + (i * TEXT_OFFSET) - 3 - 1, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(images[40], centerX - 25 - 15 - 12 - 11, startY + 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Destination Square.", centerX + 20 - 45 - 6, startY + 3 + 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(images[9], centerX - 25 - 15 - 12 - 11, startY + 55, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Turn Right", centerX + 20 - 45 - 6, startY + 25 + 3 + 30, Graphics.TOP | Graphics.LEFT);
                    g.drawString("90 degrees angle.", centerX + 20 - 45 - 6, startY + 25 + 3 + 50, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 7:
                g.drawImage(images[39], centerX - 25 - 15 - 12 - 11, startY + 50 - 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("Turn Left", centerX + 20 - 50, startY + 50 + 3 - 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("90 degrees angle.", centerX + 20 - 50, startY + 50 + 3 - 50 + TEXT_OFFSET, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], centerX - 25 - 15 - 12 - 11, startY + 75 - 50 + TEXT_OFFSET, Graphics.TOP | Graphics.LEFT);
                g.drawString("Jump to random", centerX + 20 - 50, startY + 75 + 3 - 50 + TEXT_OFFSET, Graphics.TOP | Graphics.LEFT);
                g.drawString("square.", centerX + 20 - 50, startY + 75 + 3 - 50 + 40, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[2], centerX - 25 - 15 - 12 - 11, startY + 100 - 10, Graphics.TOP | Graphics.LEFT);
                g.drawString("Game Over.", centerX + 20 - 50, startY + 100 + 3 - 50 + 40, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void paintTitle(Graphics g) {
        clearScreen(g, WHITE);
        g.drawImage(images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Requests clip 0 on every frame, and playTrack ignores the repeats. The counter goes 0 to 1
     * to 2 and after that alternates between 1 and 2. On each frame at 2 the marker rises by
     * another 4 pixels, from y 18 up to y -14, and then blinkCounter returns to 0. The option
     * marker sits at y 93 for Next Level or y 113 for Game Over.
     */
    private void paintNextLevel(Graphics g) {
        playTrack(0);
        switch (Cursor.counter) {
            case 0:
                g.drawImage(images[23], 132, 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 1:
                g.drawImage(images[32], 132, 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 2:
                g.drawImage(images[32], 132, 8, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[8], 142, 18 - blinkCounter * 4, Graphics.TOP | Graphics.LEFT);
                Cursor.counter--;
                if (blinkCounter > 7) {
                    blinkCounter = 0;
                } else {
                    blinkCounter++;
                }
                break;
        }
        if (nextLevelSelected) {
            g.drawImage(images[8], 35, 93, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(images[8], 35, 113, Graphics.TOP | Graphics.LEFT);
        }

        setRepaintNeeded(true);
        g.drawString("Next Level", 60, 93, Graphics.TOP | Graphics.LEFT);
        g.drawString("Game Over", 60, 113, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Outlines a 120-pixel bar at (25, 159) and fills only the 12-pixel block for the current
     * chunk. For example, barFill 3 gives x 61..72, and ten chunks span the full 120 pixels.
     */
    private void paintProgressBar(Graphics g) {
        int i = 160;
        int length = 120;

        //Outline
        g.setColor(BLACK);
        g.drawRect(25, i - 1, length, 21);

        //Fill in front bar
        g.setColor(BLUE);
        g.fillRect(25 + (barFill * 12), i, 12, 20);
    }

    /**
     * Draws the six items 25 pixels apart starting at y 38. The marker image sits at x 10 beside
     * the item that matches menuCursor.
     */
    private void paintMainMenu(Graphics g) {
        int i;
        int centerX = 70;
        int startY = 45;
        clearScreen(g, WHITE);
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        for (i = 0; i < 6; i++) {
            if (getMenuCursor() == i) {
                g.drawString(MAIN_MENU_ITEMS[i], centerX - 34, startY + (i * 25) - 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[8], centerX - 20 - 40, startY + 1 + (i * 25) - 7, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(MAIN_MENU_ITEMS[i], centerX - 34, startY + (i * 25) - 7, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The first index runs over rows 0..6 and the second over columns 0..7, in the same order
     * paint uses for tiles[row][col]. Each tile value from 0 to 9 picks an image, and some are
     * nudged by a pixel or a few pixels. A value outside 0..9 draws nothing.
     */
    public void paintBoardTiles(Graphics g) {
        int x;
        int y;
        Board board = game.board;
        Tile[][] boardTiles = board.tiles;
        for (x = 0; x < 7; x++) {
            for (y = 0; y < 8; y++) {
                switch (boardTiles[x][y].value) {
                    case 0:
                        g.drawImage(images[9], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawImage(images[39], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(images[4], boardTiles[x][y].x, boardTiles[x][y].y + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawImage(images[2], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        g.drawImage(images[6], boardTiles[x][y].x + 1, boardTiles[x][y].y + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        g.drawImage(images[7], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        g.drawImage(images[5], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 7:
                        g.drawImage(images[3], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        g.drawImage(images[8], boardTiles[x][y].x + 3, boardTiles[x][y].y + 4, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 9:
                        g.drawImage(images[40], boardTiles[x][y].x, boardTiles[x][y].y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws the five pause items 25 pixels apart from y 45, with the marker at x 10 beside the
     * item that matches pauseCursor.
     */
    private void paintPauseMenu(Graphics g) {
        int i;
        int centerX = 70;
        int startY = 45;
        clearScreen(g, WHITE);
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        for (i = 0; i < 5; i++) {
            if (getPauseCursor() == i) {
                g.drawString(PAUSE_MENU_ITEMS[i], centerX - 40, startY + (i * 25), Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[8], centerX - 20 - 40, startY + 1 + (i * 25), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(PAUSE_MENU_ITEMS[i], centerX - 40, startY + (i * 25), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the player last so the sprite sits on top. paintPlayer leaves its clip in place, which
     * nothing after it in the frame draws under.
     */
    public void paintGame(Graphics g) {
        paintMeter(g, this.meterPosition);
        paintBoardTiles(g);
        paintFocusCursor(g);
        paintPlayer(g);
    }

    /**
     * Shifts the image by 4 pixels up and to the left so it frames the square at the cursor.
     */
    private void paintFocusCursor(Graphics g) {
        Cursor c = game.focusCursor;
        g.drawImage(images[11], c.x - 4, c.y - 4, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Does not clear the screen, so it draws over whatever the last frame left. The marker sits
     * beside "off" at y 100 when sound is off, and beside "on" at y 75 otherwise.
     */
    private void paintSoundSetup(Graphics g) {
        int centerX = 70;
        int startY = 45;
        g.drawImage(images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(BLUE);
        g.drawString("Sound Setup", centerX + 5 - 20, startY - 25, Graphics.TOP | Graphics.LEFT);
        if (soundOff) {
            g.drawImage(images[8], centerX - 5 - 15, startY + 25 + 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("on", centerX + 15 - 15, startY + 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("off", centerX + 15 - 15, startY + 25 + 30, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawString("on", centerX + 15 - 15, startY + 30, Graphics.TOP | Graphics.LEFT);
        g.drawString("off", centerX + 15 - 15, startY + 25 + 30, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[8], centerX - 5 - 15, startY + 30, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * images[0] is loaded in initCanvas, so this screen can show before any chunk loads.
     */
    private void paintSplash(Graphics g) {
        clearScreen(g, WHITE);
        g.drawImage(images[0], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the hole tile and then six trap frames. The last frame resets the shared counter to 0
     * and sets state 10.
     */
    private void paintTrap(Graphics g) {
        Cursor n = game.trapCursor;
        g.drawImage(images[7], n.x, n.y, Graphics.TOP | Graphics.LEFT);
        switch (Cursor.counter) {
            case 0:
                g.drawImage(images[12], n.x, n.y - 18, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 1:
                g.drawImage(images[13], n.x - 3, n.y - 18, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 2:
                g.drawImage(images[14], n.x, n.y - 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 3:
                g.drawImage(images[15], n.x - 2, n.y - 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 4:
                g.drawImage(images[16], n.x - 2, n.y - 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 5:
                g.drawImage(images[17], n.x - 2, n.y - 8, Graphics.TOP | Graphics.LEFT);
                Cursor.counter = 0;
                game.state = 10;
                break;
        }
    }

    /**
     * Alternates two images. Each return to frame 0 adds to girlCycles, and after three cycles the
     * game moves to state 10.
     */
    private void paintGirl(Graphics g) {
        Cursor s = game.girlCursor;
        switch (Cursor.counter) {
            case 0:
                g.drawImage(images[18], s.x - 12, s.y - 10, Graphics.TOP | Graphics.LEFT);
                Cursor.counter++;
                break;

            case 1:
                g.drawImage(images[19], s.x - 12, s.y - 10, Graphics.TOP | Graphics.LEFT);
                Cursor.counter--;
                girlCycles++;
                break;
        }
        if (girlCycles > 2) {
            girlCycles = 0;
            game.state = 10;
        }
    }

    public boolean isRepaintNeeded() {
        return needsRepaint;
    }

    public int getMenuCursor() {
        return menuCursor;
    }

    public int getPauseCursor() {
        return pauseCursor;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    /**
     * Reshuffles only when completedLevels % 17 is 0, which in practice means 0, since the count
     * is capped at 16. It draws numbers 0..15 and keeps each one only the first time it appears,
     * marking it -1 in takenNums. Repeated draws are thrown away, so the loop ends once all 16
     * slots are filled.
     */
    public void shuffleLevels() {
        if (completedLevels % 17 == 0) {
            // Slot 0 is a marker; slots 1..16 get a random order of the levels 0..15
            levelOrder[0] = -1;
            completedLevels = 0;
            byte[] takenNums = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

            int count = 1;
            Random rnd = new Random();
            while (count < 17) {
                // The remainder of nextInt can be negative. Math.abs folds it into 0..15, and it
                // is never 16.
                byte nextOne = (byte) Math.abs(rnd.nextInt() % 16);
                if (takenNums[nextOne] != -1) {
                    levelOrder[count] = nextOne;
                    takenNums[nextOne] = -1;
                    count++;
                }
            }
        }
    }

    /**
     * Records the screen size and its centre, creates the background clip and loads the splash
     * image. An off-screen image is made only when the platform does not double-buffer, and paint
     * then draws into it and copies it out.
     */
    private void initCanvas() throws Exception {

        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        this.centerX = screenWidth / 2;
        this.centerY = screenHeight / 2;

        this.menuCursor = 0;
        this.barFill = 0;

        bgMusic = this.createPlayer("/res/bgSound.mid", MIDI_MIME);

        try {
            this.images[0] = Image.createImage("/res/qq.png");
        } catch (Exception i) {
            i.printStackTrace();
        }

        if (!isDoubleBuffered()) {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
        }
    }

    /**
     * Passes both the raw key code and its mapped game action, so GameLoop can tell digit keys
     * apart from directions.
     */
    protected void keyPressed(int keyCode) {

        int gameAction = getGameAction(keyCode);
        game.handleKey(keyCode, gameAction);
    }

    // Loads one chunk of the numbered images
    private Image[] loadImageRange(int count, int chunk) {
        int startIndex;
        int i;
        int endIndex;
        try {
            startIndex = 1 + chunk * count;
            i = startIndex;
            endIndex = (chunk + 1) * count + 1;
            while (i < endIndex) {
                if (i < 42) {
                    this.images[i] = Image.createImage(new StringBuffer().append("/res/img").append(i).append(".png").toString());
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Picks the screen from game.state and draws into the off-screen image when one exists. In the
     * playing state it also runs the frame's game logic before drawing.
     */
    protected void paint(Graphics screenGraphics) {

        int gameState = game.getState();
        Graphics g = screenGraphics;

        if (offscreenImage != null) {
            g = offscreenImage.getGraphics();
        }

        int col;
        int cellValue;
        int direction;
        switch (gameState) {
            case 0: { // splash
                paintSplash(g);
                game.state = 1;
                setRepaintNeeded(true);
                break;
            }
            // Each frame draws one bar block, loads one chunk and advances barFill. frameCounter
            // keeps rising as well, so on the 11th frame it is 11 and barFill is 10, and the state
            // moves to the title. That frame paints nothing new.
            case 1: // loading images
                frameCounter++;
                if (frameCounter >= 5 && barFill >= 10) {
                    frameCounter = 0;
                    game.state = 2;
                    break;
                } else if (barFill < 10) {
                    paintProgressBar(g);
                    loadImageRange(5, barFill);
                    barFill++;
                    setRepaintNeeded(true);
                }
                break;

            // Calls startBgMusic on every frame and moves to the main menu once frameCounter
            // passes 20, which takes 21 frames.
            case 2: // title
                startBgMusic();
                frameCounter++;
                if (frameCounter > 20) {
                    frameCounter = 0;
                    game.state = 3;
                }
                paintTitle(g);
                setRepaintNeeded(true);
                break;

            case 3: {
                paintMainMenu(g);
                setRepaintNeeded(false);
                break;
            }

            case 4: {
                paintPauseMenu(g);
                setRepaintNeeded(false);
                break;
            }

            // Takes a snapshot of the player's row, column, facing and the tile under it before
            // anything moves. Reactions therefore use the square the player stood on when the
            // frame began.
            case 5: { // playing

                int phase = game.phase;
                Cursor c = game.startCursor;
                int row = c.row;
                col = c.col;
                turnIndex = game.moves;
                cellValue = game.board.tiles[row][col].value;
                direction = c.mode;

                paintBoard(g);

                Board playBoard = game.board;

                switch (phase) {
                    // Runs the pre-level countdown and puts every per-level value back to its
                    // start: meter cursor 43, width 60, a step length of 7 frames, and cleared
                    // jump and animation counters. Setting currentTrack to 99 lets the first sound
                    // of the level play.
                    case 51: {
                        int col2 = g.getColor();
                        g.setColor(RED);
                        if (tickCount % 8 == 0) {
                            secondsLeft--;
                        }
                        g.drawString(new StringBuffer().append(secondsLeft).append(" second ").toString(), 80, 190, Graphics.TOP | Graphics.LEFT);
                        g.setColor(col2);
                        paintBoardTiles(g);
                        paintFocusCursor(g);
                        this.meterPosition = 43;
                        this.meterWidth = 60;
                        this.jumpNext = false;
                        game.stepLength = 7;
                        this.girlCycles = 0;
                        this.hopCycles = 0;
                        Cursor.counter = 0;
                        this.hopReady = false;
                        this.currentTrack = 99;
                        // The player is drawn with the mode 3 frame offset (56 pixels) whatever
                        // its mode is.
                        drawClipped(g, c.x + 6, c.y - 10, 17, 31, images[30], c.x - 50, c.y - 10, Graphics.TOP | Graphics.LEFT);
                        if (game.moves == 0) {
                            game.startCursor.setSelected(false);
                        }
                        break;

                    }

                    // Moves the player only when the frame counter turnIndex is 0. On later
                    // frames, while turnPending is set, it reacts to the tile captured at frame
                    // start. Because the reaction waits until after the move frame, cellValue then
                    // describes the new square.
                    case 52:
                        if (turnIndex == 0) {
                            game.startCursor.setSelected(true);
                            movePlayer();
                            meterPosition += 3;
                            turnPending = true;
                        } else if (turnPending) {
                            // React to the tile the player is standing on
                            switch (cellValue) {
                                case 0:
                                    // Turns clockwise on screen: right becomes down, down becomes
                                    // left, left becomes up and up becomes right.
                                    switch (direction) {
                                        case 0:
                                            game.startCursor.mode = 3;
                                            break;
                                        case 1:
                                            game.startCursor.mode = 2;
                                            break;
                                        case 2:
                                            game.startCursor.mode = 0;
                                            break;
                                        case 3:
                                            game.startCursor.mode = 1;
                                            break;
                                    }
                                    turnPending = false;
                                    break;

                                case 1:
                                    // Turns anticlockwise on screen: right becomes up, up becomes
                                    // left, left becomes down and down becomes right.
                                    switch (direction) {
                                        case 0:
                                            game.startCursor.mode = 2;
                                            break;
                                        case 1:
                                            game.startCursor.mode = 3;
                                            break;
                                        case 2:
                                            game.startCursor.mode = 1;
                                            break;
                                        case 3:
                                            game.startCursor.mode = 0;
                                            break;
                                    }
                                    turnPending = false;
                                    break;
                                case 2:
                                    game.phase = 53;
                                    setRepaintNeeded(true);
                                    break;

                                case 3:
                                    game.phase = 55;
                                    setRepaintNeeded(true);
                                    break;
                                case 4: {
                                    if (reactionFrames % 7 == 0) {
                                        this.currentTrack = 99;
                                        this.playTrack(3);
                                    }
                                    reactionFrames++;
                                    // This runs on every frame until the next move, since this
                                    // case leaves turnPending set.
                                    game.board.toggleTiles();
                                    break;
                                }
                                case 5:
                                    game.phase = 56;
                                    setRepaintNeeded(true);
                                    break;
                                case 6: {
                                    if (reactionFrames % 7 == 0) {
                                        this.currentTrack = 99;
                                        this.playTrack(7);
                                    }
                                    reactionFrames++;
                                    // The shorter cycle stays in effect until phase 51 sets it
                                    // back to 7.
                                    game.stepLength = 5;
                                    break;
                                }
                                case 7: {
                                    if (reactionFrames % 7 == 0) {
                                        this.currentTrack = 99;
                                        this.playTrack(4);
                                    }
                                    reactionFrames++;
                                    jumpNext = true;
                                    break;
                                }

                                case 8: {
                                    if (reactionFrames % 7 == 0) {
                                        this.currentTrack = 99;
                                        this.playTrack(5);
                                    }
                                    reactionFrames++;
                                    // The test lets this run only once per level: 60 + 15 = 75
                                    // ends it.
                                    if (this.meterWidth < 75) {
                                        this.meterWidth += 15;
                                        extendMeter = true;
                                    }
                                    break;
                                }

                                case 9: {
                                    nextLevelSelected = true;
                                    int top = 0;

                                    // Each move adds 3 to a start of 43, so 8 moves reach the
                                    // lower limit of 67, while 29 moves give 130. That is a loss
                                    // without a heart and a win with one, since the upper limit is
                                    // then 142.
                                    if (extendMeter) {
                                        top = 142;
                                    } else {
                                        top = 127;
                                    }
                                    extendMeter = false;

                                    // The level counts only if the meter cursor is inside the green zone
                                    if (meterPosition < 67 || meterPosition > top) {
                                        game.phase = GameLoop.PHASE_CONTINUE;
                                    } else {
                                        completedLevels++;

                                        // The cap keeps the count at 16 or less, the highest slot
                                        // index paintCompletedLevels may read.
                                        if (completedLevels > 15) {
                                            completedLevels = 16;
                                        }

                                        saveLevels(levelOrder, completedLevels);
                                        game.phase = GameLoop.PHASE_NEXT_LEVEL;
                                    }
                                    setRepaintNeeded(true);
                                    break;
                                }

                                case 11:
                                    game.state = 10;
                                    break;
                            }
                        }

                        // Counts frames between moves. With stepLength 7, moves goes 0, 1, ..., 7
                        // and then back to 0, so the player steps every 8 frames, or every 6
                        // frames when a slide sets it to 5.
                        if (turnIndex < game.stepLength) {
                            game.moves++;
                        } else {
                            game.moves = game.moves - game.stepLength;
                        }
                        // Painted after the logic, so the frame shows the updated position and
                        // facing.
                        paintGame(g);
                        break;

                    case 53:
                    {
                        if (reactionFrames % 7 == 0) {
                            this.currentTrack = 99;
                            this.playTrack(6);
                        }
                        reactionFrames++;
                        row = 0;
                        col = 0;
                        // hopReady still holds the value from the previous frame here, because
                        // paintJumpAnimation clears it later. A relocation therefore happens on
                        // the frame after the first and the second hop cycles, and the third cycle
                        // returns to phase 52 instead.
                        if (this.hopCycles == 0 || !this.hopReady) {
                            row = c.row;
                            col = c.col;
                        } else {
                            Random bRnd = new Random();
                            // Rows come out 0..6 and are folded so that 5 and 6 become 2. Columns
                            // come out 0..7 and 6 and 7 become 2, so the player lands in rows 0-4,
                            // columns 0-5.
                            row = Math.abs(bRnd.nextInt() % 7);
                            if (row > 4) {
                                row = 2;
                            }
                            col = Math.abs(bRnd.nextInt() % 8);
                            if (col > 5) {
                                col = 2;
                            }

                            // Only the player cursor's row and column are written here. The dog
                            // sprite position comes from loading dogCursor at that square.
                            c.row = row;
                            c.col = col;
                        }

                        game.dogCursor.loadFrom(playBoard, row, col);
                        this.paintJumpAnimation(g);
                        break;
                    }

                    case GameLoop.PHASE_CONTINUE:
                        // playTrack ignores the repeats after the first frame, because the track
                        // index stays 1.
                        this.playTrack(1);
                        game.selectCursor.loadFrom(playBoard, c.row, c.col);
                        this.paintContinue(g);
                        break;

                    case GameLoop.PHASE_NEXT_LEVEL:
                        this.paintNextLevel(g);
                        break;

                    case 56:
                        this.playTrack(8);
                        game.trapCursor.loadFrom(playBoard, c.row, c.col);
                        this.paintTrap(g);
                        break;

                    case 55:
                        this.playTrack(2);
                        game.girlCursor.loadFrom(playBoard, c.row, c.col);
                        this.paintGirl(g);
                        break;
                }
                break;
            }

            case 10:
            {
                paintGameOver(g);
                setRepaintNeeded(false);
                break;
            }

            case 6: {
                paintGameInfo(g);
                setRepaintNeeded(false);
                break;
            }

            case 7: {
                paintSoundSetup(g);
                setRepaintNeeded(false);
                break;
            }

            case 8: {
                paintKeyInfo(g);
                setRepaintNeeded(false);
                break;
            }

            case 9:
                paintCompletedLevels(g);
                setRepaintNeeded(false);
                break;
        }

        // This is true only when an off-screen image was used, and then the finished frame is
        // copied to the screen in one draw.
        if (g != screenGraphics) {
            screenGraphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void startBgMusic() {
        try {
            bgMusic.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1, whose first 17 bytes are the level order and whose byte 17 is the completed
     * count. An empty store or any exception, such as a record shorter than 18 bytes, leads to
     * shuffleLevels. That reshuffles only when the count is still 0. The finally block always
     * tries to close the store and ignores a failure.
     */
    public void loadRecords() {
        // Load the level order and the completed count from the record store
        try {
            recordStore = RecordStore.openRecordStore("RandomArrayAndCound", true);
            if (recordStore.getNumRecords() != 0) {
                byte[] readInBack = recordStore.getRecord(1);
                int i = 0;
                while (i < 17) {
                    levelOrder[i] = readInBack[i];
                    i++;
                }
                completedLevels = readInBack[17];
            } else {
                completedLevels = 0;
                shuffleLevels();
            }
        } catch (Exception e) {
            shuffleLevels();
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clips to clipWidth×clipHeight at (x, y) and shifts the image by (trimX, trimY), so that the
     * part of the image starting at that offset shows at (x, y). The clip is then reset to the
     * full canvas.
     */
    public void drawImageClipped(Graphics g, int x, int y, Image img, int trimX, int trimY, int clipWidth, int clipHeight, int anchor) {
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(img, x - trimX, y - trimY, anchor);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    public void setRepaintNeeded(boolean needRepaint) {
        this.needsRepaint = needRepaint;
    }

    public void setMenuCursor(int index) {
        menuCursor = index;
    }

    public void setPauseCursor(int index) {
        pauseCursor = index;
    }

    public void setSoundOff(boolean off) {
        soundOff = off;
    }

    public void stopBgMusic() {
        try {
            bgMusic.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the store and recreates it, so the single record gets ID 1, the first ID MIDP
     * assigns in a new store and the one loadRecords reads. The payload is 17 level bytes followed
     * by the count. The method returns true only if both the add and the close succeed.
     */
    public boolean saveLevels(byte[] values, byte completedMarker) {
        boolean success = false;
        int i = 0;
        byte[] payload = new byte[18];
        // Wipe previous saves before writing
        resetRecordStore();

        i = 0;
        while (i < 17) {
            payload[i] = values[i];
            i++;
        }
        payload[17] = completedMarker;

        try {
            recordStore = RecordStore.openRecordStore("RandomArrayAndCound", true);
            recordStore.addRecord(payload, 0, payload.length);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }
        return success;
    }
}
