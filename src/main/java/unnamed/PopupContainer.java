package unnamed;

import com.evtanix.ui.view.PopupView;

/**
 * A page shown as a popup; its view is placed by PageListener.positionPopup.
 */
public interface PopupContainer {
	PopupView getView();
}
