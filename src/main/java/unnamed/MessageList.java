/*
 * Holds a count and a Vector of MessageItem objects; getItem returns null for any index outside 0
 * to count minus 1.
 */
package unnamed;

import java.util.Vector;

public class MessageList {
	protected int count;
	protected Vector items;

	public int getCount() {
		return count;
	}

	public MessageItem getItem(int index) {
		MessageItem item = null;
		if (index >= 0 && index < count) {
			item = (MessageItem) items.elementAt(index);
		}
		return item;
	}
}
