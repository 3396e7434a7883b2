package unnamed;

import java.util.List;

/**
 * One page of a news list plus the seqs and times of its items. The constructor always overwrites
 * the pageIndex and position defaults. name stays null until setName is called.
 */
public class NewsListResult {

	/**
	 * 保存列表页自己的内容
	 */
	private List items = null;

	private List seqs;

	private List times;

	private int pageIndex = -1;

	private String name;

	private int position = 0;

	public NewsListResult(List newsListItems, List seqs,
			List times, int pageIndex, int position) {
		super();
		this.pageIndex = pageIndex;
		this.items = newsListItems;
		this.seqs = seqs;
		this.times = times;
		this.position = position;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return the items
	 */
	public List getItems() {
		return items;
	}

	/**
	 * @return the seqs
	 */
	public List getSeqs() {
		return seqs;
	}

	/**
	 * @return the times
	 */
	public List getTimes() {
		return times;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

}
