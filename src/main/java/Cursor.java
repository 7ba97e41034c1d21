/**
 * Holds a grid cell (row, col), the pixel coordinates (x, y) copied from that cell's board tile, a
 * mode and a selected flag. setPosition moves x and y without updating row and col.
 */
public class Cursor {
	public int x;
	public int y;
	public int row;
	public int col;
	public int mode;
	public boolean selected;
	public static int counter;

	static final int MODE_ZERO = 0;

	static final int MODE_ONE = 1;

	static final int MODE_TWO = 2;

	static final int MODE_THREE = 3;

	public Cursor(Board board, int r, int c) {
		selected = false;
		row = r;
		col = c;
		// Reads the tile at [r][c], so out-of-range indices throw ArrayIndexOutOfBoundsException.
		x = board.tiles[row][col].x;
		y = board.tiles[row][col].y;
		// counter is static, so creating any Cursor resets it for every instance.
		counter = 0;
		mode = MODE_ZERO;
		selected = false;
	}

	public Cursor(int cx, int cy) {
		selected = false;
		x = cx;
		y = cy;
		counter = 0;
		mode = MODE_ZERO;
		selected = false;
	}

	public Cursor() {
		selected = false;
		x = 0;
		y = 0;
		counter = 0;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPosition(int newx, int newy) {
		x = newx;
		y = newy;
	}

	public void loadFrom(Board b, int r, int c) {
		row = r;
		col = c;
		x = b.tiles[row][col].x;
		y = b.tiles[row][col].y;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

}
