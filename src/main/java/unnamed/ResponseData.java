package unnamed;

import java.util.Vector;

/**
 * 响应数据, filled by NewsXmlParser.parseResponse.
 */
public class ResponseData {
	/**
	 * 根标签.
	 */
	public String rootTag;

	/**
	 * code and msg of the ret tag.
	 */
	public String resultCode;

	public String resultMsg;

	/**
	 * Text of the last item tag.
	 */
	public String resultInfo;

	/**
	 * One HashMap of attributes per item tag.
	 */
	public Vector resultItems;
}
