package unnamed;

import java.util.List;

/**
 * One page of a news list plus two extra lists from the caller. The constructor always overwrites
 * the pageIndex and total defaults. name stays null until setName is called.
 */
public class NewsListResult {

	/**
	 * 保存列表页自己的内容
	 */
	private List items = null;

	private List firstList;

	private List secondList;

	private int pageIndex = -1;

	private String name;

	private int total = 0;

	public NewsListResult(List newsListItems, List firstList,
			List secondList, int pageIndex, int total) {
		super();
		this.pageIndex = pageIndex;
		this.items = newsListItems;
		this.firstList = firstList;
		this.secondList = secondList;
		this.total = total;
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
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @return the items
	 */
	public List getItems() {
		return items;
	}

	/**
	 * @return the firstList
	 */
	public List getFirstList() {
		return firstList;
	}

	/**
	 * @return the secondList
	 */
	public List getSecondList() {
		return secondList;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

}
