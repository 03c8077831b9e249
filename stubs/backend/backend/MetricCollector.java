// Stand-in for the metering agent's metric collection server (the agent's UploadURL user setting), which is not
// available here. It takes the agent's uploads (POST, body = the kept records: int id, long timestamp in ms, int length,
// then that many payload bytes, big-endian) and keeps every record it received, in order, for the run.
// Its reply to an upload that it took carries the commands queued since the last one, once each, in order, big-endian:
// an event is byte 1, int type, int param; a metric query is byte 2, int metric id; each then has an int length and
// that many extra bytes. An empty reply has no commands.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class MetricCollector {

	/** One received metric: its 4-character id, timestamp (ms) and payload. */
	public static class Record {
		public final String id;
		public final long timestamp;
		public final byte[] payload;

		Record(String id, long timestamp, byte[] payload) {
			this.id = id;
			this.timestamp = timestamp;
			this.payload = payload;
		}
	}

	private final List<Record> records = new ArrayList<>();
	private final ByteArrayOutputStream queued = new ByteArrayOutputStream();
	private HttpServer server;

	public static MetricCollector start(int port) throws IOException {
		MetricCollector collector = new MetricCollector();
		collector.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		collector.server.createContext("/", collector::handle);
		collector.server.start();
		return collector;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<Record> records() {
		return new ArrayList<>(records);
	}

	/** Queues an event (type, param, extra bytes) for the agent, sent in the reply to its next upload. */
	public synchronized void queueEvent(int type, int param, byte[] extra) {
		queue(1, type, param, extra);
	}

	/** Queues a query of the metric (its id, extra bytes) for the agent, sent in the reply to its next upload. */
	public synchronized void queueQuery(int metricId, byte[] extra) {
		queue(2, metricId, null, extra);
	}

	private void queue(int kind, int id, Integer param, byte[] extra) {
		DataOutputStream out = new DataOutputStream(queued);
		try {
			out.writeByte(kind);
			out.writeInt(id);
			if (param != null) {
				out.writeInt(param);
			}
			out.writeInt(extra.length);
			out.write(extra);
		} catch (IOException e) {
			throw new IllegalStateException(e); // a byte array stream does not fail
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] reply = new byte[0];
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
		} else {
			try (InputStream body = exchange.getRequestBody()) {
				List<Record> upload = parse(body.readAllBytes());
				synchronized (this) {
					records.addAll(upload);
					reply = queued.toByteArray();
					queued.reset();
				}
			} catch (IOException | RuntimeException e) {
				status = 400; // a cut-off or malformed upload is refused whole
			}
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	static List<Record> parse(byte[] body) throws IOException {
		List<Record> upload = new ArrayList<>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		while (in.available() > 0) {
			int id = in.readInt();
			long timestamp = in.readLong();
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			char[] name = {(char) (id >>> 24), (char) ((id >>> 16) & 0xFF), (char) ((id >>> 8) & 0xFF), (char) (id & 0xFF)};
			upload.add(new Record(new String(name), timestamp, payload));
		}
		return upload;
	}
}
