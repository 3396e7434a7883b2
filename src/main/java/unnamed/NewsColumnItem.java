package unnamed;

/**
 * Plain holder for one column row. getView writes its 1-based row number into position, which has
 * no getter here.
 */
public class NewsColumnItem {
	private String title;

	private String updateInfo;

	private int position;

	private String link;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the updateInfo
	 */
	public String getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * @param updateInfo
	 *            the updateInfo to set
	 */
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

}
