/*
 * Listens for a dialog's dismissal and does nothing when it comes.
 */
package unnamed;

import android.content.DialogInterface;

public class FontDialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
