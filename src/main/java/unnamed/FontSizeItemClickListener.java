package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * A row of the font size dialog: its index is stored as "news_font_size" and the dialog closes.
 * An open Browser follows through its preference listener.
 */
public class FontSizeItemClickListener implements AdapterView.OnItemClickListener {
    final Activity activity;
    final AlertDialog dialog;

    public FontSizeItemClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.getSharedPreferences("_sp_font_size", Context.MODE_PRIVATE).edit()
                .putInt("news_font_size", position).commit();
        dialog.dismiss();
    }
}
