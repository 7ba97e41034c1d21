/*
 * Runs the game: a background thread wakes every FRAME_DELAY milliseconds, ends the timed opening
 * phase of play and asks the GameScreen to repaint. handleKey maps each key press to menu moves or
 * board edits, depending on state and, during play, on phase. The constructor builds the shared
 * Board and the cursors. setView must be called before start or any key, because run and handleKey
 * both use the view right away. Setting state 13 makes the thread call quit, which shuts the
 * MIDlet down.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

public class GameLoop implements Runnable {
	 public  static int FRAME_DELAY = 200;
	 public Cursor startCursor;
	 public int moves;
	 public int state;
	 private GirlMIDlet midlet;
	 /**
	  * Static, so every GameLoop shares one board; restart replaces its tiles, not the Board
	  * itself.
	  */
	 public static  Board board;
	 private Thread thread;
	 private long startTime;
	 /**
	  * Set to 5 from the in-play menu so that states 6, 7 and 9 return to state 4 instead of 3;
	  * any key in state 3 clears it.
	  */
	 public int menuLevel;
	 public int stepLength;
	 /**
	  * Sub-state of play: 51 is a timed opening that run ends, 54 sends the next key to state 10,
	  * and 57 handles the next-level choice.
	  */
	 public int phase;
	 public Cursor dogCursor;
	 public Cursor continueCursor;
	 public Cursor selectCursor;
	 public Cursor moveCursor;
	 public Cursor undoCursor;
	 public Cursor resetCursor;
	 public Cursor trapCursor;
	 public Cursor girlCursor;
	 public Cursor focusCursor;
	 private GameScreen view;

	protected static final int STATE_EIGHT = 8;

	protected static final int MODE_NINE = 9;

	protected static final int PHASE_NINE = 9;


	protected static final int STATE_SEVEN = 7;

	protected static final int STATE_FIVE = 5;

	protected static final int STATE_THREE = 3;

	protected static final int PHASE_NEXT_LEVEL = 57;

	protected static final int STATE_55 = 55;

	protected static final int STATE_56 = 56;

	protected static final int STATE_52 = 52;

	protected static final int STATE_51 = 51;

	protected static final int PHASE_CONTINUE = 54;

	protected static final int STATE_53 = 53;

	protected static final int STATE_99 = 99;

	protected static final int STATE_14 = 14;

	protected static final int STATE_TEN = 10;

	protected static final int STATE_13 = 13;

	protected static final int STATE_TWELVE = 12;

	protected static final int STATE_11 = 11;

	protected static final int STATE_SIX = 6;

	protected static final int STATE_TWO = 2;

	protected static final int STATE_ONE = 1;

	protected static final int STATE_ZERO = 0;

	protected static final int STATE_THREE_B = 3;

	protected static final int STATE_FIVE_B = 5;

	protected static final int STATE_FOUR = 4;

	protected static final int STATE_SEVEN_B = 7;

	public int getState() {
		return state;
	}

	public int getMenuLevel() {
		return menuLevel;
	}

	/**
	 * Play starts at phase 51, and the thread made here only runs once start is called.
	 */
	public GameLoop() {
		stepLength = 7;
		menuLevel = 0;
		state = 0;
		startTime = 0L;
		moves = 0;
		state = 0;
		phase = 51;
		board = new Board();
		startCursor = new Cursor(board, 0, 0);
		startCursor.mode = 3;
		focusCursor = new Cursor(board, 0, 0);
		dogCursor = new Cursor();
		girlCursor = new Cursor();
		moveCursor = new Cursor();
		trapCursor = new Cursor();
		undoCursor = new Cursor();
		resetCursor = new Cursor();
		selectCursor = new Cursor();
		continueCursor = new Cursor();
		thread = new Thread(this);
	}


	/**
	 * Counts from the last resetTimer; until that is called, startTime is 0 and the raw clock
	 * value comes back.
	 */
	protected long elapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	protected void handleKey(int keyCode, int gameAction) {
		int cursorPos = 0;
		int cursorPos2 = 0;

		// Key 9 is ignored in every state.
		if (keyCode == Canvas.KEY_NUM9) {
			return;
		}

		switch (state) {
		case 2:
			if (keyCode != -11) {
				setState(3);

			}
			view.setRepaintNeeded(true);
			break;
		case 3:
			menuLevel = 0;
			cursorPos = view.getMenuCursor();

			// The six entries wrap: up from 0 goes to 5, down from 5 goes to 0.
			if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
				if (cursorPos == 0) {
					view.setMenuCursor(5);
				} else
					view.setMenuCursor(cursorPos - 1);
			}

			if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				if (cursorPos == 5) {
					view.setMenuCursor(0);
				} else
					view.setMenuCursor(cursorPos + 1);
			}

			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				// Entry 0 starts play with music stopped and secondsLeft at 5; entry 5 sets state
				// 13, which run answers by quitting.
				if (cursorPos == 0) {
					if (view.bgMusic.getState() == Player.STARTED) {
						view.stopBgMusic();
					}
					setState(5);
					view.secondsLeft = 5;

				} else if (cursorPos == 1) {
					setState(6);
				} else if (cursorPos == 2) {
					setState(8);
				} else if (cursorPos == 3) {
					setState(7);
				} else if (cursorPos == 4) {
					setState(9);
				} else if (cursorPos == 5) {
					setState(13);
				}
			}
			view.setRepaintNeeded(true);
			break;

		case 4:
			// -7 resumes play at phase 52, skipping the opening; the key is still checked against
			// the cursor moves below.
			if (keyCode == -7) {
				setState(5);
				phase = 52;

			}
			cursorPos2 = view.getPauseCursor();

			if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
				if (cursorPos2 == 0) {
					view.setPauseCursor(4);
				} else
					view.setPauseCursor(cursorPos2 - 1);
			}

			if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				if (cursorPos2 == 4) {
					view.setPauseCursor(0);
				} else
					view.setPauseCursor(cursorPos2 + 1);
			}

			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				// Entry 0 builds a new board and puts the focus back on tile [0][0], whose pixel
				// position is (13, 158); entry 4 does the same but goes to state 3 instead of
				// play.
				if (cursorPos2 == 0) {
					board.restart();
					startCursor.loadFrom(board, 0, 0);
					startCursor.mode = 3;
					moves = 0;
					setState(5);
					phase = 51;
					focusCursor.x = 13;
					focusCursor.y = 158;
					focusCursor.row = 0;
					focusCursor.col = 0;
					view.secondsLeft = 5;

				} else if (cursorPos2 == 1) {
					setState(5);
					phase = 52;
				} else if (cursorPos2 == 2) {
					menuLevel = 5;
					setState(7);
				} else if (cursorPos2 == 3) {
					menuLevel = 5;
					setState(9);
				} else if (cursorPos2 == 4) {
					board.restart();
					startCursor.loadFrom(board, 0, 0);
					startCursor.mode = 3;
					moves = 0;
					phase = 51;
					focusCursor.x = 13;
					focusCursor.y = 158;
					focusCursor.row = 0;
					focusCursor.col = 0;
					view.secondsLeft = 5;
					setState(3);

				}

			}

			view.setRepaintNeeded(true);
			break;

		case 6:
			if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
				// Pages run 0 to 7 and wrap both ways.
				if (view.infoPage >= 7) {
					view.infoPage = 0;
				} else
					view.infoPage++;
				view.setRepaintNeeded(true);
			}

			if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
				if (view.infoPage <= 0) {
					view.infoPage = 7;
				} else
					view.infoPage--;
				view.setRepaintNeeded(true);
			}

			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				view.infoPage = 0;
				if (menuLevel != 5) {
					state = 3;
				} else
					state = 4;
				view.setRepaintNeeded(true);
			}

			break;
		case 7:
			if ((keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.KEY_NUM2)
					|| (gameAction == Canvas.DOWN) || (gameAction == Canvas.UP)) {
				// Up or down toggles sound; turning it off also stops music that is playing.
				if (view.isSoundOff()) {
					view.setSoundOff(false);
				} else {

					if (view.bgMusic.getState() == Player.STARTED) {
						view.stopBgMusic();
					}
					view.setSoundOff(true);
				}
			}

			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				if (menuLevel != 5) {
					state = 3;
				} else
					state = 4;
			}
			view.setRepaintNeeded(true);
			break;
		case 8:
			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				state = 3;
				view.setRepaintNeeded(true);
			}
			// Raw key codes -2 and -1 pick help page 1 and page 0.
			if (keyCode == -2) {
				view.keyInfoPage = 1;
			}
			if (keyCode == -1) {
				view.keyInfoPage = 0;
			}
			view.setRepaintNeeded(true);
			break;
		case 9:
			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				if (menuLevel != 5) {
					state = 3;
				} else
					state = 4;
				view.setRepaintNeeded(true);
			}
			break;
		case 10:
			if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM2
					|| gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
				// Up or down flips the highlight; select then restarts play, or sets state 13 and
				// so quits.
				if (view.restartHighlighted) {
					view.restartHighlighted = false;
				} else
					view.restartHighlighted = true;
			}

			if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
					|| (keyCode == -6)) {
				if (view.restartHighlighted) {
					board.restart();
					startCursor.loadFrom(board, 0, 0);
					startCursor.mode = 3;
					moves = 0;
					setState(5);
					phase = 51;
					focusCursor.x = 13;
					focusCursor.y = 158;
					focusCursor.row = 0;
					focusCursor.col = 0;
					view.secondsLeft = 5;

				} else {
					setState(13);
				}
			}
			view.setRepaintNeeded(true);
			break;


		case 5:
				switch (phase) {

				// Any key leads to state 10, and returning here skips the tile handling below.
				case PHASE_CONTINUE:
					
					setState(10);
					view.setRepaintNeeded(true);
					return;

				case PHASE_NEXT_LEVEL:
					
					// Navigation keys flip the choice; a select key builds a new board either way,
					// then goes to state 3 unless next level was chosen. Level is not reread, so
					// the random range stays the same.
					if ((keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM8)
							|| (keyCode == -1)
							|| (keyCode == -2)) {
						if (view.nextLevelSelected == true) {
							view.nextLevelSelected = false;
						} else
							view.nextLevelSelected = true;
					}
					
					if ((keyCode == Canvas.KEY_NUM5)
							|| (keyCode == -5) || (keyCode == -6)) {
						board.restart();
						startCursor.loadFrom(board, 0, 0);
						startCursor.mode = 3;
						moves = 0;
						setState(5);
						phase = 51;
						view.secondsLeft = 5;
						focusCursor.x = 13;
						focusCursor.y = 158;
						focusCursor.row = 0;
						focusCursor.col = 0;
						if (view.nextLevelSelected == false) {
							setState(3);
						}
					}

					view.setRepaintNeeded(true);
					return;
				}

				// Other phases fall through to here; -7 opens the pause menu, yet the key is still
				// checked against the moves below.
				if (keyCode == -7) {
					state = 4;
				}

				// The pound key does nothing and leaves without asking for a repaint.
				if (keyCode == Canvas.KEY_POUND) {
					break;
				}

				// tiles are indexed [row][col]; row runs along the x axis, col along the y axis
				int cursorrow = focusCursor.row;
				int cursorcol = focusCursor.col;
				int tileValue = board.tiles[cursorrow][cursorcol].getValue();

				// Select flips the focused tile between 0 and 1; other values stay as they are.
				if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)
						|| (keyCode == -6)) {
					switch (tileValue) {
					case 1:
						board.tiles[cursorrow][cursorcol].setValue(0);
						break;

					case 0:
						board.tiles[cursorrow][cursorcol].setValue(1);
						break;
					}

				} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					// A lower second index is drawn 21 pixels lower on screen; moving down stops
					// at 0.
					if (cursorcol > 0) {
						focusCursor.loadFrom(board, cursorrow, cursorcol - 1);
					}
				}

				else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
					// Up stops at index 7; the two empty branches block moving from [5][5] or
					// [6][5] into column 6, tiles that every layout sets to 11.
					if (cursorcol < 7) {
						if ((cursorcol == board.columns - 2)
								&& (cursorrow == board.rows - 3)) {
						}

						else if ((cursorcol == board.columns - 2)
								&& (cursorrow == board.rows - 2)) {
						}

						else
							focusCursor.loadFrom(board, cursorrow, cursorcol + 1);
					}
				}

				else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					// Left stops at index 0.
					if (cursorrow > 0) {
						focusCursor.loadFrom(board, cursorrow - 1, cursorcol);
					}
				}

				else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					// Right stops at index 6, the last in the first dimension; from [4][6] or
					// [4][7] it is blocked, which keeps the focus out of the same 11 block.
					if (cursorrow < board.rows - 2) {
						if ((cursorcol == 6) && (cursorrow == board.rows - 4)) {
						} else if ((cursorcol == 7)
								&& (cursorrow == board.rows - 4)) {
						} else
							focusCursor.loadFrom(board, cursorrow + 1,
									cursorcol);
					}
				}

				view.setRepaintNeeded(true);

				break;

			}
	}


	/**
	 * Only the field is cleared; the running thread ends because run returns right after this
	 * call.
	 */
	private void quit() {
		if (thread != null)
			thread = null;
		 GirlMIDlet.shutdown();
	}

	protected void resetTimer() {
		startTime = System.currentTimeMillis();
	}

	public void run() {
		// ticks is never reset, so after a restart phase 51 ends at the next multiple of 40, which
		// can come sooner than 40 ticks.
		int ticks = 0;
		while (true) {
			pause(FRAME_DELAY);

			boolean needRepaint = view.isRepaintNeeded();
			int state = getState();

			if (state == 5 && phase == 51) {
				ticks++;
				view.tickCount = ticks;
				// At the starting FRAME_DELAY of 200, 40 ticks is about 8 seconds.
				if (ticks % 40 == 0) {
					phase = 52;
					view.setRepaintNeeded(true);
				}

			}


			if (state == 13) {
				quit();
				return;
			}
			if (needRepaint)
				view.repaint();
		}

	}


	/**
	 * An exception from sleep, such as an interrupt, is swallowed so the loop goes on.
	 */
	protected void pause(int timeout) {
		try {
			Thread.sleep(timeout);
			return;
		} catch (Exception exception) {
		}
	}

	private void setState(int newState) {
		state = newState;
	}


	public void setView(GameScreen v) {
		view = v;
	}

	/**
	 * A new thread is made only after quit has cleared the field; otherwise the one from the
	 * constructor is started.
	 */
	public void start() {
		if (thread == null)
			thread = new Thread(this);
		thread.start();
	}

}
