/*
 * Consumer loop of a PackageDeliverer: it waits on the queue, then polls, parses and delivers one
 * packet at a time, and it exits when it wakes to an empty queue, as stop arranges.
 */
package unnamed;

class DeliveryRunnable implements Runnable{
	final PackageDeliverer deliverer;

	DeliveryRunnable(PackageDeliverer deliverer) {
		this.deliverer = deliverer;
	}

	@Override
	public void run() {
		this.deliverer.stopped = false;
		while (!this.deliverer.stopped) {
			synchronized (this.deliverer.queue) {
				while ((this.deliverer.queue != null) && (this.deliverer.queue.isEmpty()) && !this.deliverer.stopped) {
					try {
						this.deliverer.queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (this.deliverer.queue == null || this.deliverer.queue.isEmpty()) {
				return;
			}
			Frame frame = null;
			synchronized (this.deliverer.queue) {
				frame = this.deliverer.parsePackage((byte[]) this.deliverer.queue.poll());
				if (frame != null) {
					Logger.info("AM_Speed", "despatch begin page Id = " + frame.getPageId() + " instanceid " + frame.getInstanceId());
				}
				// Parsing and delivery run while the queue lock is held, so receive calls block
				// until delivery finishes.
				this.deliverer.deliver(frame);
				Logger.info("AM_Speed", "despatch end");
			}
		}
	}
}
