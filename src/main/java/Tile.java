/**
 * Holds one board cell: its pixel position (x, y) and an integer value, which the TYPE_ constants
 * name as codes 0 through 11. Position is fixed at construction; only the value changes.
 */
public class Tile {
	int value = 0;
	int x = 0;
	int y = 0;

	static final int TYPE_EIGHT = 8;

	static final int TYPE_NINE = 9;

	static final int TYPE_TEN = 10;

	static final int TYPE_ELEVEN = 11;

	static final int TYPE_TWO = 2;

	static final int TYPE_ONE = 1;

	static final int TYPE_FIVE = 5;

	static final int TYPE_SIX = 6;

	static final int TYPE_SEVEN = 7;

	static final int TYPE_FOUR = 4;

	static final int TYPE_ZERO = 0;

	static final int TYPE_THREE = 3;



	public Tile(int tx, int ty, int v) {
		x = tx;
		y = ty;
		value = v;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		value = v;
	}


}
