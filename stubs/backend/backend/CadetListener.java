// Stand-in for the Cadet desktop diagnostic tool that the metering agent's live tap streams to (UserSettings CadetEnable,
// CadetMode, CadetIP, CadetPort), which is not available here. It listens on a UDP port of 127.0.0.1 and reads each
// datagram as one kept metric record (int id, long timestamp in ms, int length, payload, big-endian). For the agent's
// passive mode it first sends a datagram to the agent's port, so the agent knows where to stream.
package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class CadetListener {

	private final DatagramSocket socket;

	private CadetListener() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		socket.setSoTimeout(5000);
	}

	public static CadetListener start() throws IOException {
		return new CadetListener();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Makes itself known to an agent that listens (passive mode) on the given port. */
	public void hello(int agentPort) throws IOException {
		socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName("127.0.0.1"), agentPort));
	}

	/** The next record the agent streams, waiting up to 5 s for it. */
	public MetricCollector.Record next() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		socket.receive(packet);
		return MetricCollector.parse(Arrays.copyOf(packet.getData(), packet.getLength())).get(0);
	}

	public void stop() {
		socket.close();
	}
}
