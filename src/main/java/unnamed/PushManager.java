/*
 * Singleton that receives push packets and stores accepted messages in the push_message table of
 * the database given to setDatabase. receive filters each packet by class, protocol version, type
 * and count. It then refreshes the stored counts and passes only the first inner packet to
 * handleMessagePacket, which applies the low-importance cap and inserts one row. HeartbeatTask
 * calls refreshDayWindow and sendPacket on a timer to prune old rows. Limits come from the
 * Properties config and fall back to defaults when it is null. Every database step is skipped
 * while no open database is set.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Calendar;
import java.util.Properties;
import java.util.Timer;

public class PushManager implements PushReceiver {
	private static PushManager instance;

	/**
	 * 推送配置
	 */
	private Properties config;//配置
	/**
	 * 消息总数量
	 */
	private int totalCount;
	/**
	 * 非重要消息（重要度小于10）数量
	 */
	private int lowImportanceCount;

	/**
	 * 推送消息保留时间
	 */
	private long dayStart;// 推送消息起始时间
	/**
	 * dayStart and dayEnd both start at 0, so the first call to refreshDayWindow always recomputes
	 * them.
	 */
	private long dayEnd;// 推送消息结束时间
	private int keepDays = 1; // 推送消息保留天数

	/**
	 * 数据库
	 */
	private SQLiteDatabase database;
	/**
	 * 定时器
	 */
	private final Timer timer = new Timer();
	/**
	 * 通知监听器
	 */
	private PushListener listener;

	private static final long vibratePattern[] = { 1000, 1000, };
	private static final Uri soundUri = Uri.parse("android.resource://app.example/raw/push_sound");

	private PushManager() {
		// do nothing
	}

	/**
	 * 获取单例
	 * 
	 * @return 单例
	 */
	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	void refreshDayWindow(long now) {
		// 时间不在时间窗内时，以保留天数前的零点为起始、当天结束为终止重新计算，并删除更早的消息
		if (now < dayStart || now > dayEnd) {
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - keepDays);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dayStart = cal.getTimeInMillis();
			cal.setTimeInMillis(now);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 99);
			dayEnd = cal.getTimeInMillis();

			deleteMessagesBefore(dayStart);
		}
	}

	void sendPacket(byte[] data) {
		CommunicationHub.sendBytes(8888, 65280, 65536, data, 0, data.length, true);
	}

	private void handleMessagePacket(MessagePacket packet) {
		final MessageList list = packet.getMessages();
		if (list == null || list.getCount() <= 0) {
			return;
		}

		final MessageItem messageItem = list.getItem(0);
		if (messageItem == null || messageItem.getContent() == null) {
			return;
		}

		// Messages below importance 10 are dropped once the low-importance count read in receive
		// reaches importance9_count, which defaults to 50.
		if (messageItem.getImportance() < 10) {
			final long maxLowImportanceCount = getLongConfig("importance9_count", 50);
			if (lowImportanceCount >= maxLowImportanceCount) {
				Logger.debug("PushService", "receive importance1~9 count is full");
				return;
			}
		}

		String secondaryText = messageItem.getSecondaryText();
		String content = messageItem.getContent();
		String extraText = "";
		long time = messageItem.getTime();
		switch (messageItem.getType()) {
		// Example: content "alert\0detail" becomes "alert". Type-1 content without a NUL character
		// is kept whole.
		case 1:// 内容与附加文本以 \0 分隔
			final String[] parts = content.split("\0");
			if (parts != null && parts.length >= 2) {
				content = parts[0];
				extraText = parts[1];
			}
			break;
		default:
			break;
		}

		if (isDatabaseOpen()) {
			String sql = "INSERT INTO push_message (content, importance, type, time) VALUES (?, ?, ?, ?)";
			database.execSQL(sql, new Object[] { content, Integer.valueOf(messageItem.getImportance()),
					Integer.valueOf(messageItem.getType()), Long.valueOf(time) });
		}
	}

	// 比较版本号的高四位
	private boolean isVersionCompatible(int packetVersion, int localVersion) {
		// Adding 0x100 forces a nine-digit binary string for versions 0 to 255, so characters 1 to
		// 4 are the upper four bits of the byte. Reading them as decimal keeps their order: 0x21
		// gives "0010", read as 10, and 0x11 gives "0001", read as 1. So a packet of version 0x21
		// is rejected when the local version is 0x11. The lower four bits are never compared.
		String packetBits = Integer.toBinaryString(0x100 + packetVersion);
		String localBits = Integer.toBinaryString(0x100 + localVersion);
		packetBits = packetBits.substring(1, 5);
		localBits = localBits.substring(1, 5);
		int packetHigh = Integer.parseInt(packetBits);
		int localHigh = Integer.parseInt(localBits);

		return packetHigh <= localHigh;
	}

	private int getProtocolVersion() {
		String version = getConfig("version", "1.1");
		String[] parts = version.split("\\.");
		// "major.minor" becomes major times 16 plus minor, so the default "1.1" gives 17 (0x11).
		// The value must contain a dot with an integer on each side.
		return (Integer.parseInt(parts[0]) << 4) + Integer.parseInt(parts[1]);
	}

	private Cursor queryMessage(int rowId) {
		Cursor cursor = null;
		if (isDatabaseOpen()) {
			// The caller must close the returned cursor, which is null when no database is open.
			String sql = "SELECT content, stockcode, seq, importance, type, flag, time,pushid FROM push_message WHERE _id = " + rowId;
			cursor = database.rawQuery(sql, null);
		}
		return cursor;
	}

	private void deleteMessagesBefore(long before) {
		if (isDatabaseOpen()) {
			String sql = "DELETE FROM push_message WHERE time < '" + before + "'";
			database.execSQL(sql);
		}
	}

	private int countMessagesBelow(int importance) {
		int count = 0;

		// Returns 0 when the database is missing or the query yields no row; the cursor is closed
		// on both paths.
		if (isDatabaseOpen()) {
			String sql = "SELECT COUNT(_id) FROM push_message WHERE importance < " + importance;
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}

		return count;
	}

	private boolean isDatabaseOpen() {
		boolean open;

		if (database == null || !database.isOpen()) {
			Logger.warn("PushService", "push database is null or closed");
			open = false;
		} else {
			open = true;
		}

		return open;
	}

	private int countMessages() {
		int count = 0;

		if (isDatabaseOpen()) {
			String sql = "SELECT COUNT(_id) FROM push_message";
			Cursor cursor = database.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}

		return count;
	}

	/** 读取配置 java.util.Properties */
	public long getLongConfig(String key, long def) {
		long value = def;
		if (config != null) {
			String text = config.getProperty(key);
			try {
				// Integer.parseInt throws NumberFormatException for a missing key (null), for
				// non-numeric text and for values outside the int range, and each of these returns
				// def.
				value = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				value = def;
			}
		}
		return value;
	}

	/**
	 * 获取消息
	 * 
	 * @param rowId
	 *            消息编号
	 * @return rowId对应消息
	 */
	public PushMessage getMessage(int rowId) {
		PushMessage message;
		Cursor cursor = queryMessage(rowId);
		if (cursor != null) {
			// Column indexes follow the SELECT list in queryMessage. A missing row or missing
			// database gives null.
			if (cursor.moveToFirst()) {
				message = new PushMessage(this);
				message.rowId = rowId;
				message.content = cursor.getString(0);
				message.stockCode = cursor.getString(1);
				message.seq = cursor.getString(2);
				message.importance = cursor.getInt(3);
				message.type = cursor.getInt(4);
				message.flag = cursor.getInt(5);
				message.time = cursor.getString(6);
				message.pushId = cursor.getString(7);
			} else {
				message = null;
			}
			cursor.close();
		} else {
			message = null;
		}
		return message;
	}

	/** 读取配置 java.util.Properties */
	public String getConfig(String key, String def) {
		return config != null ? config.getProperty(key, def) : def;
	}

	/**
	 * 推送消息监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setListener(PushListener listener) {
		this.listener = listener;
	}

	/**
	 * 推送消息数据库
	 * 
	 * @param database
	 *            应用打开的 hexin.db
	 */
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void request() {
		// do nothing
	}

	@Override
	public void receive(Packet packet) {
		if (!(packet instanceof StuffPushStruct)) {
			Logger.warn("PushService", "not StuffPushStruct instance");
			return;
		}
		Logger.debug("PushService", "receive");

		StuffPushStruct stuffPushStruct = (StuffPushStruct) packet;

		if (!isVersionCompatible(stuffPushStruct.getVersion(), getProtocolVersion())) {
			Logger.debug("PushService", "current push version not support this sync message");
			return;
		}

		if (stuffPushStruct.getType() != 41) {
			Logger.debug("PushService", "not SYNC data");
			return;
		}

		if (stuffPushStruct.getCount() <= 0) {
			return;
		}

		// The counts are read from the table before the total cap is checked. total_count defaults
		// to 100, and once it is reached the packet is dropped without touching the table.
		totalCount = countMessages();
		if (totalCount > 0) {
			lowImportanceCount = countMessagesBelow(10);
		} else {
			lowImportanceCount = 0;
		}

		if (totalCount >= getLongConfig("total_count", 100)) {
			Logger.debug("PushService", "receive total count is full");
		} else {
			// Only the first inner packet is handled.
			handleMessagePacket(stuffPushStruct.getPacket(0));
		}

	}
}
