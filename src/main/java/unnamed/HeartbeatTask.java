/*
 * Each timer run refreshes PushManager's retention window, deleting expired rows, and then sends
 * payload; both fields must be set before the task is scheduled.
 */
package unnamed;

import java.util.TimerTask;

/** 推送保活协议 */
class HeartbeatTask extends TimerTask {
	/**
	 * 协议体
	 */
	byte[] payload;

	/**
	 * 推送消息管理
	 */
	PushManager manager;

	/**
	 * 定时执行发送心跳
	 */
	@Override
	public void run() {
		Logger.debug("PushService", "send Heartbeat READY");
		manager.refreshDayWindow(System.currentTimeMillis());
		manager.sendPacket(payload);
	}
}
