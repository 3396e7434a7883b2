package unnamed;

/**
 * The page a quote table should show next, with the stock (a sector on page 1283) it is about.
 */
public class AppSettings {
	private int pageId;
	private String stockCode;
	private String stockName;

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
}
