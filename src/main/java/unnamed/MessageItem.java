package unnamed;

/**
 * Importance below 10 counts toward PushManager's low-importance cap. For type 1, the content
 * carries extra text after a NUL character.
 */
public class MessageItem {
	private long time;
	private int type;
	private int importance;
	private String content;
	private String secondaryText;

	private MessageItem() {
		// do nothing
	}

	/**
	 * 获取时间
	 * 
	 * @return 时间
	 */
	public long getTime() {
		return time;
	}

	/**
	 * 获取类型
	 * 
	 * @return 类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取重要度
	 * 
	 * @return 重要度
	 */
	public int getImportance() {
		return importance;
	}

	/**
	 * 获取推送内容
	 * 
	 * @return 推送内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 获取辅助文本
	 * 
	 * @return 辅助文本
	 */
	public String getSecondaryText() {
		return secondaryText;
	}
}
