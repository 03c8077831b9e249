/*
 * Base type for every agent metric: it holds the packed four-character ID and gives subclasses
 * helpers for writing zero-terminated strings into the serialization buffer.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A metric: a four-character id and a payload that the subclass writes. IQClient serializes a
 * metric into a fresh big-endian buffer that starts at 0, so serialize returns the payload length
 * as out.position(). Two metrics are equal when their ids are; hashCode is left to subclasses.
 */
public abstract class Metric {

	private final int mId;

	protected Metric(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Writes the payload at the buffer's position and returns the position afterwards.
	 */
	public abstract int serialize(ByteBuffer out) throws BufferOverflowException;

	/**
	 * Packs four ASCII characters, first character in the top byte: "UI01" gives 0x55493031.
	 */
	public static int idFromString(String tag) {
		int id = 0;
		for (int i = 0; i < 4; i++) {
			// Only the low byte of each character is kept; a tag shorter than four characters
			// throws StringIndexOutOfBoundsException.
			id = (id << 8) | (tag.charAt(i) & 0xFF);
		}
		return id;
	}

	public static String idToString(int id) {
		char[] tag = new char[4];
		for (int i = 0; i < 4; i++) {
			// Reverses idFromString byte by byte, so 0x55493031 gives back "UI01".
			tag[i] = (char) ((id >>> (24 - 8 * i)) & 0xFF);
		}
		return new String(tag);
	}

	/**
	 * Writes the string's UTF-8 bytes and a terminating zero. Null writes only the terminator.
	 */
	protected static void szStringOut(ByteBuffer out, String s) throws BufferOverflowException {
		if (s != null) {
			// An empty string writes the same single zero byte as null.
			out.put(s.getBytes(StandardCharsets.UTF_8));
		}
		out.put((byte) 0);
	}

	/**
	 * As szStringOut, then zero bytes until the position is a multiple of 4.
	 */
	protected static void szStringOutPadToWord(ByteBuffer out, String s) throws BufferOverflowException {
		szStringOut(out, s);
		// Padding counts from the buffer start: "abc" written at position 4 ends at 8 and needs
		// none, but written at 5 it ends at 9 and is padded to 12.
		while (out.position() % 4 != 0) {
			out.put((byte) 0);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Metric && ((Metric) other).mId == mId;
	}
}
