package com.cyvaza.service.socket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The push socket's framing. After the plain-text live request the server answers with a header
 * (lines up to an empty one) and one line: "OK" or "Redirect:<host>". From then on both sides send
 * frames of a 4-byte big-endian length and that many bytes of UTF-8 JSON {"cmd":..,"data":..}.
 */
public class ProtocolFactory {

	private static final ProtocolFactory instance = new ProtocolFactory();

	public static ProtocolFactory getInstance() {
		return instance;
	}

	/**
	 * Reads one frame and returns its protocol, or null when no frame came within the socket's
	 * read timeout or its cmd has no protocol class.
	 */
	public Protocol parseData(DataInputStream dis) throws IOException {
		int first;
		try {
			first = dis.read();
		} catch (SocketTimeoutException e) {
			return null;
		}
		if (first < 0) {
			throw new EOFException("push socket closed");
		}
		byte[] head = new byte[4];
		head[0] = (byte) first;
		readFully(dis, head, 1);
		int length = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16)
				| ((head[2] & 0xff) << 8) | (head[3] & 0xff);
		byte[] data = new byte[length];
		readFully(dis, data, 0);
		Protocol protocol;
		try {
			protocol = create(new JSONObject(new String(data, "UTF-8")).getString("cmd"));
		} catch (JSONException e) {
			return null;
		}
		if (protocol != null) {
			protocol.parseBinary(data);
		}
		return protocol;
	}

	/** A frame that has begun is read to its end, however long the server takes. */
	private static void readFully(DataInputStream dis, byte[] buf, int off) throws IOException {
		while (off < buf.length) {
			int n;
			try {
				n = dis.read(buf, off, buf.length - off);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (n < 0) {
				throw new EOFException("push socket closed");
			}
			off += n;
		}
	}

	Protocol create(String cmd) {
		if ("101".equals(cmd)) {
			return new ReceiveEmailProtocol();
		} else if ("103".equals(cmd)) {
			return new LookingMeProtocol();
		} else if ("122".equals(cmd)) {
			return new RedirectProtocol();
		} else if ("54".equals(cmd)) {
			return new ServerConnectAcknowledgementProtocol();
		} else if ("14".equals(cmd)) {
			return new HeartbeatProtocol();
		}
		return null;
	}

	/** Reads the reply's header: lines up to the first empty one. */
	public static void readHeader(DataInputStream dis) throws IOException {
		String line;
		do {
			line = readLine(dis);
		} while (line != null && line.length() > 0);
	}

	/** The line after the header: "OK", or "Redirect:<host>"; null when the server closed. */
	public static String checkBeginData(DataInputStream dis) throws IOException {
		return readLine(dis);
	}

	/** One line ending in LF (a CR before it dropped); the bytes after it stay in the stream. */
	static String readLine(DataInputStream dis) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = dis.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("UTF-8");
	}

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}
}
