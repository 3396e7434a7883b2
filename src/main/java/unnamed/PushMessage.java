/*
 * One stored push row, filled column by column by PushManager.getMessage, and tied to that manager
 * through a final reference.
 */
package unnamed;

/**
 * 推送消息
 * 
 */
public class PushMessage {
	/**
	 * 库关联编号
	 */
	int rowId;
	/**
	 * 重要度
	 */
	int importance;
	String content;
	String stockCode;
	String seq;
	/**
	 * 类型
	 */
	int type;
	/**
	 * 标记
	 */
	int flag;
	/**
	 * 时间
	 */
	String time;
	/**
	 * 编号
	 */
	String pushId;

	/**
	 * 消息管理器
	 */
	final PushManager manager;

	PushMessage(PushManager manager) {
		this.manager = manager;
	}

	public int getFlag() {
		return flag;
	}
}
