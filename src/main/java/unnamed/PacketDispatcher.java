package unnamed;

import com.evtanix.plat.android.gpad.Hexin;

/**
 * Hands a UI packet to the main activity's controller, on the UI thread: UiEvent shows a frame,
 * NavigateBackRequest goes back, DataMessage reaches the components it names on the current page.
 */
public class PacketDispatcher implements Runnable {
	private Packet packet;

	private PacketDispatcher(Packet packet) {
		this.packet = packet;
	}

	/**
	 * Runs at once when called on the UI thread, else is posted to it.
	 */
	public static void dispatch(Packet packet) {
		Hexin.controller.getActivity().runOnUiThread(new PacketDispatcher(packet));
	}

	@Override
	public void run() {
		ActivityController controller = Hexin.controller;
		if (packet instanceof UiEvent) {
			controller.showFrame(((UiEvent) packet).getFrameId());
		} else if (packet instanceof NavigateBackRequest) {
			controller.goBack();
		} else if (packet instanceof DataMessage) {
			DataMessage message = (DataMessage) packet;
			RequestData data = message.getData();
			// A page to open (a 1283 row opens 1290) is shown first, then its components get
			// the data.
			if (data.getType() == RequestData.OPEN_PAGE && data.getValue() instanceof AppSettings) {
				controller.showFrame(((AppSettings) data.getValue()).getPageId());
			}
			controller.deliver(data);
			// No reply comes for a DataMessage, so its registration is dropped once delivered.
			ClientRegistry.removeClient(message.getRequestId());
		}
	}
}
