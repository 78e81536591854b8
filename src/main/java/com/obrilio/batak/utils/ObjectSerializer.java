/*
 * Converts a Serializable object into a text string and back. Java serialization produces the
 * bytes, and each byte is written as two letters from 'a' to 'p', high nibble first. Failures are
 * swallowed: deserialize then returns null and serialize returns null, while a null object
 * serializes to an empty string.
 */
package com.obrilio.batak.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	public static byte[] decodeBytes(String inString) {
		// The input must have an even length, and every character must lie between 'a' and 'p'.
		// For example, "bc" gives (1<<4)+2 = 0x12.
		byte[] result = new byte[inString.length() / 2];
		for (int i = 0; i < inString.length(); i += 2) {
			char c = inString.charAt(i);

			result[i / 2] = (byte) ((c - 'a') << 4);
			c = inString.charAt(i + 1);
			result[i / 2] += (c - 'a');
		}
		return result;
	}

	public static Object deserialize(String inString) {
		if (inString == null || inString.length() == 0)
			return null;
		Object result = null;
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					decodeBytes(inString));
			ObjectInputStream os = new ObjectInputStream(byteStream);
			result = os.readObject();
		} catch (Exception e) {
		}
		return result;
	}

	public static String encodeBytes(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			byte b = buf[i];
			// Masking with 0xf after the shift drops the sign bits, so the byte -1 (0xff) becomes
			// "pp".
			sb.append((char) (((b >> 4) & 0xf) + 'a'));
			sb.append((char) (((b) & 0xf) + 'a'));
		}
		return sb.toString();
	}

	public static String serialize(Serializable obj) {
		if (obj == null)
			return "";
		try {
			ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
			ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
			objStream.writeObject(obj);
			objStream.close();
			return encodeBytes(serialObj.toByteArray());
		} catch (Exception e) {
		}
		return null;
	}

}
