package unnamed;

/**
 * The activity that puts the controller's pages on screen (Hexin).
 */
public interface PageListener {
	void showPage(PageView pageView);

	/**
	 * Places a page that is a PopupContainer for the current orientation.
	 */
	void positionPopup(PageView pageView);
}
