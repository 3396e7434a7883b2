package unnamed;

/**
 * A growable list of int ids (the command ids of a control's codes).
 */
public class IdList {
	private int[] ids = new int[4];
	private int size;

	public void add(int id) {
		if (size == ids.length) {
			int[] grown = new int[size * 2];
			System.arraycopy(ids, 0, grown, 0, size);
			ids = grown;
		}
		ids[size++] = id;
	}

	public void clear() {
		size = 0;
	}
}
