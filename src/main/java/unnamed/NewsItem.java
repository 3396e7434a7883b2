package unnamed;

import com.evtanix.ui.component.NewsGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news entry. A new item counts as read, with pageIndex and pageSize set to -1.
 */
public class NewsItem {
	final NewsGroup group;
	
	private int index;

	private String seq;

	private String title;

	private String ctime;

	private String source;

	private String url;

	private String digest;

	private int  pageIndex;
	
	private int pageSize;

	private boolean read;
	private Date date;

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param seq
	 *            the seq to set
	 */
	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * @param read
	 *            the read to set
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return read;
	}

	/**
	 * @return the seq
	 */
	public String getSeq() {
		return seq;
	}

	/**
	 * @param ctime
	 *            the ctime to set
	 */
	public void setCtime(String ctime) {
		this.ctime = ctime;
		//把时间加入。
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			date =  format.parse(ctime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public NewsItem(NewsGroup newsGroup) {
		group = newsGroup;

		// Items count as read until setRead(false) is called.
		read = true;
		pageIndex =-1;
		pageSize =-1;
	}

	/**
	 * @return the ctime
	 */
	public String getCtime() {
		return ctime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param digest
	 *            the digest to set
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * @return the digest
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

}
