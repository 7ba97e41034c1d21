/*
 * Holds an 8-row by 7-column puzzle grid and a 7-by-8 array of Tile objects built from it.
 * Construction first reads a saved level from a record store. shuffle then copies one of ten fixed
 * layouts, fills its -1 cells with random values whose range depends on that level, and reverses
 * the row order. The constructor and restart build one Tile per cell at a pixel position taken
 * from its indexes, and toggleTiles swaps 0 and 1 on those tiles in place.
 */
import java.util.Random;

import javax.microedition.rms.RecordStore;

public class Board {

	/**
	 * Indexed [row][column]; a cell stays -1 after shuffle only when level lies outside 0 to 16.
	 */
	public int[][] grid;

	public final int rows;

	public final int columns;

	public int patternIndex;

	private Random random = new Random();

	private int counts[];

	private static Random rd;

	/**
	 * Indexed [column][row], the transpose of grid, since tiles[y][x] takes grid[x][y].
	 */
	public Tile[][] tiles = new Tile[7][8];

	RecordStore store;

	/**
	 * loadLevel sets this and shuffle reads it to choose the random range; restart does not reread
	 * it.
	 */
	int level;

	public  final int maxSteps = 10;

	public boolean solved;

	/**
	 * Layouts are written with the row that ends up on top first; -1 marks a cell to fill at
	 * random, and every layout puts 11 in the last two columns of its first two rows.
	 */
	int[][] patternA = { { -1, -1, -1, -1, 9, 11, 11 },
			{ -1, -1, 3, 0, 1, 11, 11 }, { -1, -1, 0, 1, -1, 4, -1 },
			{ -1, 6, 0, 4, 1, -1, -1 }, { -1, -1, -1, 1, 1, -1, -1 },
			{ -1, -1, -1, 0, 7, 0, -1 }, { -1, 1, 4, 7, 0, 0, 1 },
			{ 0, 1, -1, -1, 1, 4, 1 }, };

	int[][] patternB = { { -1, -1, -1, 0, 9, 11, 11 },
			{ -1, 0, 8, 1, 2, 11, 11 }, { -1, 0, 0, 2, 1, 1, -1 },
			{ -1, 4, 0, -1, 4, 5, -1 }, { -1, -1, -1, 1, 0, 7, -1 },
			{ -1, -1, -1, -1, -1, 0, 1 }, { -1, 1, 7, 3, 1, 0, 1 },
			{ 0, 1, -1, -1, 0, -1, -1 } };

	int[][] patternC = { { 0, 0, 3, -1, 9, 11, 11 }, { 0, 1, 0, 2, 5, 11, 11 },
			{ 0, 0, 4, -1, 7, -1, -1 }, { 8, -1, 0, 0, 0, -1, 4 },
			{ 2, -1, -1, 1, 0, 0, 1 }, { 7, -1, -1, -1, 1, 4, 0 },
			{ 0, 0, -1, -1, -1, -1, -1 }, { 0, 1, -1, -1, -1, -1, 1 } };

	int[][] patternD = { { -1, -1, 2, 0, 9, 11, 11 },
			{ -1, -1, 0, 1, -1, 11, 11 }, { -1, 3, 1, 4, 8, 1, 2 },
			{ -1, 1, 7, 5, 0, 0, 1 }, { -1, 0, 1, -1, 6, 0, -1 },
			{ -1, -1, 4, -1, 0, 0, 1 }, { -1, 0, 0, -1, -1, 1, 1 },
			{ 0, 1, -1, -1, -1, -1, -1 } };

	int[][] patternE = { { -1, -1, -1, -1, 9, 11, 11 },
			{ -1, -1, 3, 0, 1, 11, 11 }, { 2, -1, -1, 1, 4, 1, -1 },
			{ 0, 4, 1, -1, 6, 0, 1 }, { 0, 1, 1, 6, 0, 0, 1 },
			{ -1, 5, -1, -1, 0, -1, -1 }, { -1, 7, -1, -1, -1, -1, 1 },
			{ 0, 1, -1, -1, -1, -1, -1 }, };

	int[][] patternF = { { 0, 0, 0, 8, 9, 11, 11 }, { 0, 0, 1, 2, -1, 11, 11 },
			{ 0, 1, 3, -1, 2, -1, -1 }, { 0, 5, 7, 0, -1, -1, -1 },
			{ -1, -1, -1, 0, 4, 0, 5 }, { -1, -1, -1, -1, -1, 0, 1 },
			{ -1, 1, 0, -1, -1, 1, 1 }, { 0, 1, 0, 4, 7, 1, -1 } };

	int[][] patternG = { { -1, -1, -1, -1, 9, 11, 11 },
			{ -1, -1, 2, 0, 1, 11, 11 }, { -1, 5, -1, 1, 1, -1, -1 },
			{ -1, -1, 6, -1, 0, 1, 8 }, { -1, 1, 4, 0, 0, 0, -1 },
			{ 0, 1, -1, 7, 3, 1, -1 }, { 0, 0, -1, 2, 7, -1, 1 },
			{ 0, 1, -1, 1, 1, -1, -1 } };

	int[][] patternH = { { -1, -1, -1, 0, 9, 11, 11 },
			{ -1, -1, 0, 1, 2, 11, 11 }, { -1, 7, 0, 1, 2, -1, -1 },
			{ -1, -1, 1, 1, 1, 4, 1 }, { -1, -1, 0, 8, 0, 1, 3 },
			{ -1, -1, -1, 1, 0, -1, 7 }, { -1, 1, 0, 6, 4, 1, 1 },
			{ 0, 1, 1, 1, 1, 1, 1, -1 } };

	int[][] patternI = { { -1, 0, 0, -1, 9, 11, 11 },
			{ 0, 1, 4, 5, 6, 11, 11 }, { 0, 0, 1, 0, 0, 1, -1 },
			{ -1, 0, 1, 1, 0, 7, -1 }, { -1, -1, 1, 1, 0, 1, -1 },
			{ -1, -1, -1, 7, -1, 1, -1 }, { -1, 1, 0, 8, -1, -1, 1 },
			{ 0, 1, 1, 1, 1, -1, -1 } };

	int[][] patternJ = { { -1, -1, -1, 0, 9, 11, 11 },
			{ -1, -1, 3, 0, 1, 11, 11 }, { -1, -1, -1, -1, 0, 6, 1 },
			{ 2, -1, -1, 5,-1 , 0, 1},
			{ -1, 1, 0, 0,7, 0, -1 }, { -1, 7, 1, 0, -1, 1, -1, },
			{-1 , 4, -1, -1, -1, -1, 1},
			{ 0, 1,-1 , -1, -1, -1, -1 } };

	public boolean isSolved() {
		return solved;
	}

	public int[][] getGrid() {
		return grid;
	}

	public Board() {
		rows = 8;
		columns = 7;
		grid = null;
		patternIndex = 0;
		level = 0;

		// loadLevel must run before shuffle, because shuffle reads level to pick the random range.
		loadLevel();

		shuffle();
		counts = new int[12];
		rd = new Random();
		// Each tile sits 23 pixels right per column and 21 pixels up per row from (13, 158); for
		// example grid[2][3] becomes tiles[3][2] at (82, 116).
		for (int y = 0; y < columns; y++) {
			for (int x = 0; x < rows; x++) {
				tiles[y][x] = new Tile(13 + 23 * y, 158 - 21 * x, grid[x][y]);
			}
		}

		// The bottom-left tile is replaced by one with value 0, whatever the layout put there.
		tiles[0][0] = new Tile(13, 158, 0);
	}

	public void shuffle() {

		grid = null;
		grid = new int[rows][columns];

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++)
				grid[r][c] = -1;
		}

		Random randomizer = new Random();
		// The remainder of a negative int is negative, so Math.abs keeps the index in 0 to 9.
		patternIndex = Math.abs(randomizer.nextInt() % 10);
    
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				switch (patternIndex) {
				case 0:
					grid[r][c] = patternA[r][c];
					break;
				case 1:
					grid[r][c] = patternB[r][c];
					break;
				case 2:
					grid[r][c] = patternC[r][c];
					break;
				case 3:
					grid[r][c] = patternD[r][c];
					break;
				case 4:
					grid[r][c] = patternE[r][c];
					break;
				case 5:
					grid[r][c] = patternF[r][c];
					break;
				case 6:
					grid[r][c] = patternG[r][c];
					break;
				case 7:
					grid[r][c] = patternH[r][c];
					break;
				case 8:
					grid[r][c] = patternI[r][c];
					break;
				case 9:
					grid[r][c] = patternJ[r][c];
					break;
				}

				// free cells are filled at random, depending on the stored level
				if (grid[r][c] == -1) {

					// Levels 0 to 8 draw n from 0 to 89: above 6 it becomes n % 2, so 45 gives 1,
					// while 0 to 6 are kept, so 3 stays 3; most free cells therefore get 0 or 1.
					if (level >= 0 && level <= 4) {
						int n = Math.abs(randomizer.nextInt() % 90);
						if (n > 6)
							grid[r][c] = n % 2;
						else
							grid[r][c] = n;
					}

					if (level >= 5 && level <= 8) {
						int n = Math.abs(randomizer.nextInt() % 90);
						if (n > 6)
							grid[r][c] = n % 2;
						else
							grid[r][c] = n;
					}

					// Levels 9 to 16 draw from 0 to 30 and keep 0 to 8, so values above 1 come up
					// more often; 20 gives 0.
					if (level >= 9 && level <= 12) {
						int n = Math.abs(randomizer.nextInt() % 31);
						if (n > 8)
							grid[r][c] = n % 2;
						else
							grid[r][c] = n;
					}

					if (level >= 13 && level <= 16) {
						int n = Math.abs(randomizer.nextInt() % 31);
						if (n > 8)
							grid[r][c] = n % 2;
						else
							grid[r][c] = n;
					}

				}

			}
		}

		// Reverses the row order, so a layout's first row becomes grid row 7, which the tiles draw
		// at the top of the screen.
		rotate();


	}

	/**
	 * Row i of the new array takes old row rows-1-i, so row 0 takes row 7; columns keep their
	 * order.
	 */
	public void rotate() {
		int[][] tmp = new int[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				tmp[i][j] = grid[(rows - i - 1)][j];
			}
		}
		grid = tmp;
	}

	public void touchAll() {
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
			}
		}
	}

	public void reset() {

	}

	public void loadLevel() {
		
		// If opening or reading fails, the exception is printed and level keeps its current value;
		// closing is still attempted.
		try {
			store = RecordStore.openRecordStore("RandomArrayAndCound", true);
			if (store.getNumRecords() != 0) {
				// the level is kept in byte 17 of the first record
				byte[] b = store.getRecord(1);
				level = b[17];
			} else {
				level = 0;
			}

			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	

	/**
	 * Draws a fresh layout and rebuilds every tile, discarding any values the player changed.
	 */
	public void restart() {
		shuffle();
		for (int y = 0; y < columns; y++) {
			for (int x = 0; x < rows; x++) {
				tiles[y][x] = new Tile(13 + 23 * y, 158 - 21 * x, grid[x][y]);
			}
		}

		tiles[0][0] = new Tile(13, 158, 0);

	}

	public void setSolved(boolean sol) {
		solved = sol;
	}

	public void setCell(int i, int j, int value) {
		grid[i][j] = value;
	}

	/**
	 * The value is saved before testing, so a tile just set to 1 is not turned back to 0 by the
	 * second test; values other than 0 and 1 are left alone.
	 */
	public void toggleTiles() {
		for (int y = 0; y < columns; y++) {
			for (int x = 0; x < rows; x++) {
				int tempValue = tiles[y][x].value;

				if (tempValue == 0)
					tiles[y][x].value = 1;
				if (tempValue == 1)
					tiles[y][x].value = 0;

			}
		}
	}

}
