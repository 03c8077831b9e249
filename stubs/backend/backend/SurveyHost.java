// Stand-in for the https host of the agent's html5 survey bundles and its app whitelist (the URLs the collection
// server hands the agent in its events), which is not available here. A small working https server on 127.0.0.1 whose
// self-signed certificate is made at start with the JDK's keytool into a temp keystore. It serves the bytes it is given
// at each path and keeps the paths it was asked for. bundle() zips a survey's files as Html5Manager unpacks them (file
// entries only, as zip tools that store no directory entries make them); whitelist() writes a list as Whitelist reads it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SurveyHost {

	// The whitelist key is the SHA-256 of this passphrase (UTF-8), as the agent derives it from Whitelist.COPYRIGHT_INFO.
	private static final String WHITELIST_PASSPHRASE = "WHITELIST_KEY_PASSPHRASE_PLACEHOLDER";
	private static final String WHITELIST_ENTRY_CLASS = "com.ralvetor.mobile_performance.whitelist.WhitelistEntry";

	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private HttpsServer server;
	private X509Certificate certificate;

	public static SurveyHost start(int port) throws IOException, GeneralSecurityException, InterruptedException {
		SurveyHost host = new SurveyHost();
		Path dir = Files.createTempDirectory("surveyhost");
		Path keystore = dir.resolve("host.p12");
		char[] pass = "surveyhost".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "host", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.toString(),
				"-storepass", new String(pass), "-keypass", new String(pass))
				.redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + Files.readString(dir.resolve("keytool.log")));
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			store.load(in, pass);
		}
		host.certificate = (X509Certificate) store.getCertificate("host");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		host.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		host.server.setHttpsConfigurator(new HttpsConfigurator(tls));
		host.server.createContext("/", host::handle);
		host.server.start();
		return host;
	}

	/** The host's certificate, for a device to trust as a user CA. */
	public X509Certificate certificate() {
		return certificate;
	}

	public String url(String path) {
		return "https://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves the bytes at the path (e.g. "/surveys/s1.zip") from now on. */
	public synchronized void put(String path, byte[] body) {
		files.put(path, body);
	}

	/** The paths asked for, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		synchronized (this) {
			requests.add(path);
			body = files.get(path);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** A survey bundle: a zip of the given files (name, e.g. "start.html" or "pages/end.html", to text). */
	public static byte[] bundle(Map<String, String> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * A whitelist as the agent reads it: AES with the derived key over an object stream of the format version (1), the
	 * list's URL, an ArrayList of WhitelistEntry (package name, versionName, sorted signature strings)
	 * and the SHA-256 of the stream up to there. Each entry is {name, version, signature...}.
	 */
	public static byte[] whitelist(String url, List<String[]> entries) throws IOException, GeneralSecurityException {
		ArrayList<Entry> packages = new ArrayList<>();
		for (String[] e : entries) {
			String[] signatures = Arrays.copyOfRange(e, 2, e.length);
			Arrays.sort(signatures);
			packages.add(new Entry(e[0], e[1], signatures.length == 0 ? null : signatures));
		}
		byte[] key = MessageDigest.getInstance("SHA-256").digest(WHITELIST_PASSPHRASE.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new EntryRenamingStream(new DigestOutputStream(new CipherOutputStream(bytes, cipher), digest))) {
			out.writeInt(1);
			out.writeObject(url);
			out.writeObject(packages);
			out.writeObject(digest.digest());
		}
		return bytes.toByteArray();
	}

	/** The fields of the agent's WhitelistEntry (serialVersionUID 0). */
	private static class Entry implements Serializable {
		private static final long serialVersionUID = 0;
		private final String mName;
		private final String mVersion;
		private final String[] mSignatures;

		Entry(String name, String version, String[] signatures) {
			mName = name;
			mVersion = version;
			mSignatures = signatures;
		}
	}

	/** Writes Entry's class description under the agent's class name, as the agent's own stream would name it. */
	private static class EntryRenamingStream extends ObjectOutputStream {
		EntryRenamingStream(OutputStream out) throws IOException {
			super(out);
		}

		@Override
		protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
			if (desc.forClass() != Entry.class) {
				super.writeClassDescriptor(desc);
				return;
			}
			writeUTF(WHITELIST_ENTRY_CLASS);
			writeLong(desc.getSerialVersionUID());
			writeByte(ObjectStreamConstants.SC_SERIALIZABLE);
			writeShort(desc.getFields().length);
			for (ObjectStreamField field : desc.getFields()) {
				writeByte(field.getTypeCode());
				writeUTF(field.getName());
				if (!field.isPrimitive()) {
					writeObject(field.getTypeString());
				}
			}
		}
	}
}
