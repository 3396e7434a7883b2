package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One item of a toolbar: its text with an optional icon above it. Icon, text colour and background
 * follow the item's selected state.
 */
public class ToolBarItem extends TextView {

    public ToolBarItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param resId drawable shown above the text
     */
    public void setIcon(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
