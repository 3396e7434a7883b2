package unnamed;

/**
 * 推送协议
 * 
 */
public class MessagePacket {
	private MessageList messages;

	private MessagePacket() {
		// do nothing
	}

	/**
	 * 获取消息
	 * 
	 * @return 消息
	 */
	public MessageList getMessages() {
		return messages;
	}

}
