package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.evtanix.ui.component.Browser;

/**
 * Gives Browser the focus when it is touched, so the page's input fields can take text. The
 * touch itself goes on to the view.
 */
public class BrowserTouchListener implements View.OnTouchListener {
    final Browser browser;

    public BrowserTouchListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!browser.hasFocus()) {
                    browser.requestFocus();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
