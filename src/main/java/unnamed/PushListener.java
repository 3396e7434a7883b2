package unnamed;

/**
 * 推送消息监听器
 */
public interface PushListener {
}
