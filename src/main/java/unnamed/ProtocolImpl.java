package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP session. It connects on its own thread, reads whole packets (header and body, see
 * PackageHeader) and hands each to the receiver, and writes what onData gets, in order, on a
 * thread of its own. Status goes to the listener by code (see SessionListener).
 */
public class ProtocolImpl extends Session implements Runnable {
	private volatile Socket socket;
	private volatile boolean closed;
	private OutputStream output;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	@Override
	public void connect() {
		// anything but 7 (closed), so that closing the manager's session disconnects it
		status = 8;
		startTimeout();
		new Thread(this, "ProtocolImpl").start();
	}

	@Override
	public void run() {
		DataInputStream input;
		try {
			Socket s = new Socket();
			socket = s;
			s.connect(new InetSocketAddress(getName(), getPort()));
			input = new DataInputStream(s.getInputStream());
			output = s.getOutputStream();
		} catch (IOException e) {
			if (!closed) {
				cancelTimeout();
				setStatus(5);
			}
			return;
		}
		cancelTimeout();
		if (closed)
			return;
		setStatus(4);
		try {
			while (!closed) {
				byte[] packet = readPacket(input);
				receiver.receive(packet, 0, packet.length, 1);
				setStatus(12);
			}
		} catch (IOException e) {
			if (!closed)
				setStatus(10);
		}
	}

	private static byte[] readPacket(DataInputStream input) throws IOException {
		byte[] head = new byte[PackageHeader.HEADER_SIZE];
		input.readFully(head);
		PackageHeader header = PackageHeader.parse(head, 0, head.length);
		if (header == null)
			throw new IOException("bad package header");
		byte[] packet = new byte[head.length + header.getDataLength()];
		System.arraycopy(head, 0, packet, 0, head.length);
		input.readFully(packet, head.length, packet.length - head.length);
		return packet;
	}

	@Override
	public void onData(final byte[] data) {
		if (closed)
			return;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				send(data);
			}
		});
	}

	private void send(byte[] data) {
		if (closed)
			return;
		try {
			output.write(data);
			output.flush();
		} catch (Exception e) {
			if (!closed)
				setStatus(9);
			return;
		}
		setStatus(11);
	}

	@Override
	public void disconnect() {
		closed = true;
		cancelTimeout();
		timer.cancel();
		sender.shutdown();
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		setStatus(7);
	}
}
