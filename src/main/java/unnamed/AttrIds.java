package unnamed;

import com.evtanix.plat.android.gpad.R;

/**
 * The styleable attribute arrays the custom views read, indexed as declared in attrs.xml.
 */
public class AttrIds {
    public static final int[] BROWSER_STYLEABLE = R.styleable.Browser;
    public static final int[] COLUMN_DRAGABLE_TABLE = R.styleable.ColumnDragableTable;
    public static final int[] TOOL_BAR_STYLEABLE = R.styleable.ToolBar;
    public static final int[] newsGroup = R.styleable.NewsGroup;
}
