package unnamed;

import com.evtanix.plat.android.gpad.R;

/**
 * The items of the quote toolbar, in the order BottomLeftToolBar.postEvent maps them to pages:
 * 1265 indexes, 1264 the A-share quotes, 1282 the ranking, 1283 the sectors.
 */
public class ToolBarModel {
    private static final String[] ITEM_TEXTS = {"指数", "沪深", "排行", "板块"};
    private static final int[] ICONS = {R.drawable.toolbar_icon_index, R.drawable.toolbar_icon_quote,
            R.drawable.toolbar_icon_rank, R.drawable.toolbar_icon_sector};

    /** The item of the page the table starts with (1264). */
    private int selectedIndex = 1;

    public int getCount() {
        return ITEM_TEXTS.length;
    }

    public String getItemText(int index) {
        return ITEM_TEXTS[index];
    }

    public Integer getIconRes(int index) {
        return Integer.valueOf(ICONS[index]);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
