package unnamed;

import com.evtanix.ui.view.PopupView;

/**
 * A page whose content view is a PopupView (the sort panel, 1291), placed by
 * PageListener.positionPopup.
 */
public class PopupPage extends PageView implements PopupContainer {

	public PopupPage(int frameId, PopupView view) {
		super(frameId, view);
	}

	@Override
	public PopupView getView() {
		return (PopupView) getContentView();
	}
}
