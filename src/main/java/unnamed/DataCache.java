package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evtanix.ui.component.Register;

/**
 * Values the communication layer looks up while it works: the colour of a table cell's code, the
 * pages whose requests go encrypted, and the configuration nodes read from the record assets.
 */
public class DataCache {
	/** Cell text colours by code: 0 plain, 1 up, 2 down, 3 unchanged. */
	private static final int[] CODE_COLORS = { 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFFC0C0C0 };
	/** Pages carrying a password: 1007 register, 2012 sign-in. */
	private static final int[] ENCRYPTED_PAGES = { Register.PAGEID, 2012 };

	private SparseIntArray colors;
	private SparseIntArray encryptedPages;
	private SparseArray records;

	public void init() {
		colors = new SparseIntArray();
		for (int i = 0; i < CODE_COLORS.length; i++) {
			colors.put(i, CODE_COLORS[i]);
		}
		encryptedPages = new SparseIntArray();
		for (int i = 0; i < ENCRYPTED_PAGES.length; i++) {
			encryptedPages.put(ENCRYPTED_PAGES[i], 1);
		}
		records = new SparseArray();
	}

	/**
	 * The text colour of a cell code (the code's low nibble); an unknown code is plain.
	 */
	public int getCodeColor(int code) {
		return colors.get(code, CODE_COLORS[0]);
	}

	/**
	 * Whether requests for the page go encrypted.
	 */
	public boolean isEncryptedPage(int pageId) {
		return encryptedPages.get(pageId) == 1;
	}

	/**
	 * The configuration node of the record asset named by the number, read once and then kept;
	 * null when the record is absent or unreadable.
	 */
	public EQBaseNode getConfigNode(int index) {
		EQBaseNode node = (EQBaseNode) records.get(index);
		if (node == null) {
			node = EQNodeFactory.getInstance().readNode(CommunicationHub.getRecord(index));
			records.put(index, node);
		}
		return node;
	}
}
