/*
 * Buffers packets for a worker thread: receive copies each slice into the queue and wakes the
 * worker, start launches a DeliveryRunnable that calls the subclass's parsePackage and deliver,
 * and stop clears the queue so the worker exits.
 */
package unnamed;

import java.util.LinkedList;

public abstract class PackageDeliverer implements DataReceiver {

	volatile boolean stopped = true;
	LinkedList queue = new LinkedList();

	public abstract Frame parsePackage(byte[] pack);

	public void stop() {
		this.stopped = true;
		synchronized (queue) {
			queue.clear();
			queue.notify();
		}
	}

	public abstract void deliver(Frame frame);

	@Override
	public void receive(byte[] pack, int off, int len, int protocolType) {
		if ((pack != null) && (len != 0)) {
			try {
				synchronized (queue) {
					// At 100 queued packets new ones are dropped; the exception is caught and
					// printed below.
					if (queue.size() >= 100) {
						throw new CapacityException("PackageDeliverer QueueFullException");
					}
					byte[] target = new byte[len];
					System.arraycopy(pack, off, target, 0, len);
					queue.add(target);
					queue.notify();
				}
			} catch (CapacityException e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		new Thread(new DeliveryRunnable(this)).start();
	}
}
