package com.cylario.utils;

import com.cylario.vo.FPTITrackingLogData;
import com.google.gson.Gson;
import com.paypal.here.util.json.JsonUtil;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Util class to support FPTI Implementation.
 * 
 *
 */
public class FPTIUtils {

	/**
	 * Generate a random globally unique identifier.
	 * 
	 * @return String containing GUID
	 */
	public static String generateGUID() {
		// Fills 32 nibbles, 16 bytes: 8 from the clock's low 32 bits, 3 from bits 32 to 43, 12
		// random, one 0, two holding 17, then 6 random; 8+3+12+1+2+6 = 32.
		SecureRandom random = new SecureRandom();
		byte[] randomBytes = new byte[9];
		random.nextBytes(randomBytes);

		long time = System.currentTimeMillis();

		long timeLowBits = time & 0xffffffffL;
		long timeHighBits = (time >> 32) & 0x0fff;

		long secondPart = toLong(randomBytes, 0, 6);
		long randomTail = toLong(randomBytes, 6, 3);

		byte[] decodedBytes = new byte[16];

		// the positions are nibble offsets into decodedBytes
		append(timeLowBits, 8, decodedBytes, 0);
		append(timeHighBits, 3, decodedBytes, 8);
		append(secondPart, 12, decodedBytes, 11);
		append(0, 1, decodedBytes, 23);
		append(17, 2, decodedBytes, 24);
		append(randomTail, 6, decodedBytes, 26);

		StringBuilder hex = new StringBuilder(32);
		for (byte d : decodedBytes) {
			hex.append(String.format("%02x", d & 0xff));
		}
		return hex.toString();

	}

	@SuppressWarnings("cast")
	private static void append(long bits, int nibbleCount, byte[] dest, int i) {
		// Writes the low nibbleCount nibbles of bits, most significant first, from nibble offset
		// i; an even offset overwrites its byte, so nibbles must be written in increasing order.
		byte b;
		for (int j = nibbleCount - 1; j >= 0; j--, i++) {
			b = (byte) ((bits >> 4 * j) & 0x0f);
			if (i % 2 == 0) {
				dest[i / 2] = (byte) (b << 4);
			} else {
				dest[i / 2] |= b;
			}
		}
	}

	/**
	 * Packs length bytes big-endian; & 0xff stops sign extension, e.g. bytes 0x01, 0xFF give
	 * 0x01FF. Beyond 8 bytes the earliest ones shift out.
	 */
	private static long toLong(byte[] b, int from, int length) {
		long value = 0;
		int end = from + length;
		for (int i = from; i < end; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/**
	 * Convert the FPTILogData class to a JSON String.  Provided as a util since the data members and Map
	 * structure make the serialization process non-trivial.
	 * 
	 * @param ld FPTITrackingLogData object
	 * @return String representing the representation of the object in JSON format.
	 */
	public static String convertLogDataToJSON(FPTITrackingLogData ld) throws IOException {
		
  	  // Field names in the output come from the @SerializedName annotations on the value classes.
  	  Gson gson = JsonUtil.createGson();
  	
  	  return gson.toJson(ld);
		
	}
	

}
