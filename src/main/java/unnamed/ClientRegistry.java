/*
 * Keeps a process-wide table that maps message channels to numeric instance ids, with a page id
 * for each entry, in three Vectors that share one index. Callers register a channel to get an id
 * and record the page it asked for through setPageId. They later look the channel up by id, or by
 * page id when a response arrives. clearAll (or reset) must run first, since it alone creates the
 * Vectors. Every method that touches them holds the shared lock so the three lists stay aligned,
 * and removed auto-range ids wait in freeIds to be handed out again before new ones.
 */
package unnamed;

import java.util.Vector;

public class ClientRegistry {

	/**
	 * instanceIds, clients and pageIds are parallel: index i in each describes the same
	 * registration, so every add or remove must touch all three.
	 */
	private static Vector instanceIds;
	private static Vector clients;
	private static Vector freeIds;
	private static Vector pageIds;
	/**
	 * Last auto id handed out; register increments it before use, so the first id is 10002.
	 */
	private static int nextId = 10001;

	private static final byte[] lock = new byte[0];

	/**
	 * Returns the existing id when the channel is already present, so repeat calls give the same
	 * id. Otherwise it reuses the oldest freed id or advances nextId, and it throws
	 * CapacityException once 10000 entries exist.
	 */
	public static int register(MessageChannel client) throws CapacityException {
		synchronized (lock) {
			int i = clients.indexOf(client);
			if (i >= 0) {
				return ((Integer) instanceIds.get(i)).intValue();
			}
			if (instanceIds.size() >= 10000) {
				throw new CapacityException("size > 10000 , need remove unused NetWrokClinet");
			}
			int id;
			if (!freeIds.isEmpty()) {
				id = ((Integer) freeIds.remove(0)).intValue();
			} else {
				// Wrap example: with nextId at 65534 the call returns 65535; the next call finds
				// 65535 not below the limit, resets to 10001 and returns 10001.
				if (nextId < 65535)
					nextId += 1;
				else {
					nextId = 10001;
				}
				id = nextId;
			}

			clients.add(client);
			instanceIds.add(Integer.valueOf(id));
			pageIds.add(Integer.valueOf(0));

			return id;
		}
	}

	/**
	 * Returns the removed channel, or null when the id is unknown. Ids 10001 and 65535, and bound
	 * ids below the auto range, are not put back into freeIds.
	 */
	public static MessageChannel removeClient(int instanceId) {
		synchronized (lock) {
			int i = instanceIds.indexOf(Integer.valueOf(instanceId));
			MessageChannel client = null;
			if (i >= 0) {
				instanceIds.remove(i);
				pageIds.remove(i);
				if ((instanceId > 10001) && (instanceId < 65535)) {
					freeIds.add(Integer.valueOf(instanceId));
				}
				client = (MessageChannel) clients.remove(i);
			}
			return client;
		}
	}

	public static void reset() {
		clearAll();
	}

	/**
	 * Records the page an instance last requested, which findIdByPageId later matches against;
	 * unknown ids are ignored.
	 */
	public static void setPageId(int instanceID, int pageId) {
		synchronized (lock) {
			int i = instanceIds.indexOf(Integer.valueOf(instanceID));
			if (i >= 0) {

				pageIds.set(i, pageId);
			}
		}
	}

	/**
	 * Ties a channel to a fixed id of at most 10001, below the auto range. An entry holding that
	 * id and an entry for the same channel are removed first, so each appears at most once, and
	 * the page id starts again at 0. Larger ids throw a checked Exception through sneakyThrow.
	 */
	public static void bindClient(MessageChannel client, int instanceId) {
		if (instanceId > 10001) {
			throw ClientRegistry.<RuntimeException>sneakyThrow(new Exception("instanceID must <= 10001"));
		}
		synchronized (lock) {
			int i = instanceIds.indexOf(Integer.valueOf(instanceId));
			if (i >= 0) {
				instanceIds.remove(i);
				clients.remove(i);
				pageIds.remove(i);
			}
			i = clients.indexOf(client);
			if (i >= 0) {
				instanceIds.remove(i);
				clients.remove(i);
				pageIds.remove(i);
			}

			clients.add(client);
			instanceIds.add(Integer.valueOf(instanceId));
			pageIds.add(Integer.valueOf(0));
		}
	}

	/**
	 * Returns the removed entry's id, or -1 when the channel was not registered; ids inside the
	 * auto range go back to freeIds.
	 */
	public static int unregister(MessageChannel client) {
		synchronized (lock) {
			int i = clients.indexOf(client);
			if (i >= 0) {
				clients.remove(i);
				pageIds.remove(i);

				int instanceId = ((Integer) instanceIds.remove(i)).intValue();
				if ((instanceId > 10001) && (instanceId < 65535)) {
					freeIds.add(Integer.valueOf(instanceId));
				}
				return instanceId;
			}
			return -1;
		}

	}

	public static MessageChannel getClient(int instanceId) {
		synchronized (lock) {
			int i = instanceIds.indexOf(Integer.valueOf(instanceId));
			MessageChannel client = null;
			if (i >= 0) {
				client = (MessageChannel) clients.get(i);
			}
			return client;
		}
	}

	/**
	 * Resets the id counter and empties the lists, creating them on the first call.
	 */
	public static void clearAll() {
		synchronized (lock) {
			nextId = 10001;
			if (instanceIds != null)
				instanceIds.clear();
			else {
				instanceIds = new Vector(20);
			}

			if (clients != null)
				clients.clear();
			else {
				clients = new Vector(20);
			}

			if (freeIds != null)
				freeIds.clear();
			else {
				freeIds = new Vector(20);
			}

			if (pageIds != null)
				pageIds.clear();
			else
				pageIds = new Vector(20);
		}
	}

	/**
	 * Returns the id of the first entry with this page id, or -1. New entries start at page 0, so
	 * a lookup of 0 finds the earliest-added entry that has not yet been given a page.
	 */
	public static int findIdByPageId(int pageId) {
		synchronized (lock) {
			int i = pageIds.indexOf(Integer.valueOf(pageId));
			int id;
			if (i >= 0) {
				id = ((Integer) instanceIds.get(i)).intValue();
			} else {

				id = -1;
			}

			return id;
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
