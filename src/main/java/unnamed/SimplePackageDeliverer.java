/*
 * Parses each queued packet through a ConnectionManager and routes the resulting frame to a
 * registered client. Routing first looks up the frame's instance id in ClientRegistry. When no
 * client holds it, routing looks for the client whose last requested page matches the frame's page
 * id, then tries a fixed series of fallback page ids tied to particular page or frame ids. A frame
 * that finds no client is dropped.
 */
package unnamed;

public class SimplePackageDeliverer extends PackageDeliverer {

	private ConnectionManager parser;

	public SimplePackageDeliverer(ConnectionManager parser) {
		this.parser = parser;
	}

	@Override
	public Frame parsePackage(byte[] pack) {
		return this.parser.parsePackage(pack, 0, pack.length, 1);
	}

	@Override
	public void deliver(Frame frame) {
		if (frame == null) {
			return;
		}
		if ((frame instanceof InfoRecord)) {
			Logger.debug("SimplePackageDeliverer", " text " + ((InfoRecord) frame).getText() + ", instanceid "
					+ frame.getInstanceId());
		}

		Logger.debug("SimplePackageDeliverer", " frameid " + frame.getFrameId() + ", instanceid "
				+ frame.getInstanceId());
		MessageChannel client = ClientRegistry.getClient(frame.getInstanceId());
		if (client == null) {
			// Fallback by page: the client whose last recorded request, stored by
			// writeRequestPages, was for this page id.
			int instanceId = ClientRegistry.findIdByPageId(frame.getPageId());

			client = ClientRegistry.getClient(instanceId);

			// Unlike the later steps, this one runs whether or not a client was found, so for page
			// id 0 or instance id 65535 the client of page 1804 replaces any earlier match, even
			// with null.
			if ((frame.getPageId() == 0) || (frame.getInstanceId() == 65535)) {
				instanceId = ClientRegistry.findIdByPageId(1804);
				client = ClientRegistry.getClient(instanceId);
			}

			// Each remaining step runs only while no client has been found, so the first matching
			// rule wins; for example, a frame with page 1021 tries page 1020's client, then page
			// 1019's.
			if ((client == null) && (frame.getPageId() == 1020)) {
				instanceId = ClientRegistry.findIdByPageId(1019);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1021)) {
				instanceId = ClientRegistry.findIdByPageId(1020);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1021)) {
				instanceId = ClientRegistry.findIdByPageId(1019);
				client = ClientRegistry.getClient(instanceId);
			}

			// These steps key on the frame id instead of the page id: frame 2602 tries pages 1814,
			// 1021 and 1818 in turn, and frame 2012 tries 1818.
			if ((client == null) && (frame.getFrameId() == 2602)) {
				instanceId = ClientRegistry.findIdByPageId(1814);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getFrameId() == 2602)) {
				instanceId = ClientRegistry.findIdByPageId(1021);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getFrameId() == 2602)) {
				instanceId = ClientRegistry.findIdByPageId(1818);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getFrameId() == 2012)) {
				instanceId = ClientRegistry.findIdByPageId(1818);
				client = ClientRegistry.getClient(instanceId);
			}

			// Pages 1830 and 1826, and pages 1831 and 1828, fall back to each other in both
			// directions.
			if ((client == null) && (frame.getPageId() == 1830)) {
				instanceId = ClientRegistry.findIdByPageId(1826);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1831)) {
				instanceId = ClientRegistry.findIdByPageId(1828);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1826)) {
				instanceId = ClientRegistry.findIdByPageId(1830);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1828)) {
				instanceId = ClientRegistry.findIdByPageId(1831);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1808)) {
				instanceId = ClientRegistry.findIdByPageId(1818);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && ((frame.getPageId() == 1820) || (frame.getPageId() == 2682))) {
				instanceId = ClientRegistry.findIdByPageId(1804);
				client = ClientRegistry.getClient(instanceId);
			}

			if ((client == null) && (frame.getPageId() == 1821)) {
				instanceId = ClientRegistry.findIdByPageId(1805);
				client = ClientRegistry.getClient(instanceId);
			}

		}

		if (client != null)
			client.receive(frame);
	}
}
