// A stand-in for the remote host server, written for this project's tests and manual runs.
// It is not the real server: it only speaks the protocol as the program's own client code
// writes and parses it.
package hoststandin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Builds the frames the stand-in sends back: system replies (HANDSHAKE, START), data replies with
 * the 33-byte header, list (LSE) replies and structured replies, and the fixed-width records that
 * go into them.
 */
final class Replies {

	/** Length of the text header: ten length digits, the encoding letter and three digits. */
	static final int TCPIP_HEADER = 14;
	/** Where the payload starts in a command frame and in a data reply. */
	static final int PAYLOAD = 33;
	/** Length of the list header in front of the first entry. */
	static final int LSE_HEADER = 11;

	/** Descriptor of a structured (return code and message) reply. */
	static final short DESC_STRUCTURED = 3;
	/** Descriptor of a plain data reply. */
	static final short DESC_DATA = 1;
	/** Descriptors of the two SPM list layouts. */
	static final short DESC_SPM_LIBS = 14;
	static final short DESC_SPM_DIRS = 15;

	/** Version byte sent at offset 26 of every data reply (version 2 carries the GMT offset and
	 * the expiry warning days). */
	static final byte REPLY_VERSION = 2;

	/** Offset of the message text in a structured reply, relative to the payload. */
	static final int STRUCTURED_TEXT = 12;

	private Replies() {
	}

	/**
	 * A reply to a system message (HANDSHAKE or START). The client reads it as text: the return
	 * code at [23,27), the reason code at [28,32) and the payload between the first two '|'.
	 */
	static byte[] system(String name, int rc, int rsn, String payload) {
		String body = String.format("%-9.9s%04d %04d |%s|", name, rc, rsn, payload);
		byte[] text = body.getBytes(Charset.forName("US-ASCII"));
		int length = TCPIP_HEADER + text.length + 1;
		ByteBuffer frame = ByteBuffer.allocate(length);
		frame.put(String.format("%010dA000", length).getBytes(Charset.forName("US-ASCII")));
		frame.put(text);
		// the trailing pad byte, which the client's reader drops
		frame.put((byte) 0);
		return frame.array();
	}

	/**
	 * A command reply: the 33-byte header, the payload and one trailing pad byte.
	 */
	static byte[] data(short descriptor, byte[] payload) {
		int length = PAYLOAD + payload.length + 1;
		ByteBuffer frame = ByteBuffer.allocate(length);
		frame.put(String.format("%010dB000", length).getBytes(Charset.forName("US-ASCII")));
		frame.put("CAZ ".getBytes(Charset.forName("US-ASCII")));
		frame.putShort(18, (short) 1);
		frame.put(22, (byte) 0x02);
		frame.put(23, (byte) 0x01);
		frame.putShort(24, descriptor);
		frame.put(26, REPLY_VERSION);
		frame.putInt(27, payload.length);
		frame.put(32, (byte) 0x13);
		frame.position(PAYLOAD);
		frame.put(payload);
		return frame.array();
	}

	/**
	 * A structured reply: flag byte, return code, reason code, message length, message offset and
	 * the message text (ASCII; the client turns NUL separators into line feeds).
	 */
	static byte[] structured(int rc, int rsn, String message) {
		byte[] text = message.getBytes(Charset.defaultCharset());
		ByteBuffer payload = ByteBuffer.allocate(STRUCTURED_TEXT + text.length);
		payload.put((byte) 1);
		payload.putInt(rc);
		payload.putInt(rsn);
		payload.putShort((short) text.length);
		payload.put((byte) STRUCTURED_TEXT);
		payload.put(text);
		return data(DESC_STRUCTURED, payload.array());
	}

	/**
	 * A list reply: the LSE header (version, entry count, entry length; length 0 for entries that
	 * carry their own length) followed by the entries.
	 */
	static byte[] list(short descriptor, int entryLength, List<byte[]> entries) {
		int size = LSE_HEADER;
		for (byte[] entry : entries) {
			size += entry.length;
		}
		ByteBuffer payload = ByteBuffer.allocate(size);
		payload.put(0, REPLY_VERSION);
		payload.putInt(2, entries.size());
		payload.putInt(6, entryLength);
		payload.position(LSE_HEADER);
		for (byte[] entry : entries) {
			payload.put(entry);
		}
		return data(descriptor, payload.array());
	}

	/**
	 * A variable-length list entry: its own length (prefix included) as a short, the version byte
	 * and the record.
	 */
	static byte[] variableEntry(byte version, byte[] record) {
		ByteBuffer entry = ByteBuffer.allocate(3 + record.length);
		entry.putShort((short) (3 + record.length));
		entry.put(version);
		entry.put(record);
		return entry.array();
	}

	/**
	 * A date stamp as the client reads it: the hexadecimal digits of the value spell
	 * yyyyMMddHHmmssSS (SS = hundredths of a second).
	 */
	static long stamp(LocalDateTime time) {
		String digits = String.format("%04d%02d%02d%02d%02d%02d%02d", time.getYear(), time.getMonthValue(),
				time.getDayOfMonth(), time.getHour(), time.getMinute(), time.getSecond(), time.getNano() / 10000000);
		return Long.parseLong(digits, 16);
	}

	/**
	 * A fixed-width record filled field by field at the offsets the client's parsers read. Text
	 * fields are blank-padded; "text" uses the platform charset (the client decodes these with
	 * new String(bytes)), "ebcdic" the host code page.
	 */
	static final class Record {

		final byte[] bytes;
		private final ByteBuffer buffer;
		private final Charset codePage;

		Record(int length, Charset codePage) {
			bytes = new byte[length];
			buffer = ByteBuffer.wrap(bytes);
			this.codePage = codePage;
		}

		Record text(int offset, int width, String value) {
			return put(offset, width, value, Charset.defaultCharset());
		}

		Record ebcdic(int offset, int width, String value) {
			return put(offset, width, value, codePage);
		}

		/** Fills a range with blanks, so that fields nobody writes read as empty text. */
		Record blanks(int offset, int width) {
			return text(offset, width, "");
		}

		Record int8(int offset, int value) {
			buffer.put(offset, (byte) value);
			return this;
		}

		Record int16(int offset, int value) {
			buffer.putShort(offset, (short) value);
			return this;
		}

		Record int32(int offset, int value) {
			buffer.putInt(offset, value);
			return this;
		}

		Record int64(int offset, long value) {
			buffer.putLong(offset, value);
			return this;
		}

		Record stamp(int offset, LocalDateTime time) {
			return int64(offset, time == null ? 0 : Replies.stamp(time));
		}

		private Record put(int offset, int width, String value, Charset charset) {
			byte[] blank = " ".getBytes(charset);
			for (int i = 0; i < width; i++) {
				bytes[offset + i] = blank[0];
			}
			// whole characters only, so that a multi-byte character is never cut in half
			String text = value == null ? "" : value;
			byte[] encoded = text.getBytes(charset);
			while (encoded.length > width) {
				text = text.substring(0, text.length() - 1);
				encoded = text.getBytes(charset);
			}
			System.arraycopy(encoded, 0, bytes, offset, encoded.length);
			return this;
		}
	}
}
