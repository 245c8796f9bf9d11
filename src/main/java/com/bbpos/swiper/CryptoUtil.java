/*
 * Converts between hex strings and byte arrays, pulls hex or ASCII text out of a byte range, and
 * decrypts data with triple DES in CBC mode. hexToBytes checks each character through
 * hexCharToNibble, and bytesToHexRange copies a slice and hands it to bytesToHex. No state is kept
 * between calls. Bad input gives null from the text helpers and an empty array from desDecrypt.
 */
package com.bbpos.swiper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil
{
	public static byte[] hexToBytes(String str)
	{
		if (str == null) {
			return null;
		} else {
			// Spaces are stripped first, so "0A 1B" parses as two bytes; an odd count of remaining
			// characters returns null.
			String s = str.replaceAll(" ", "");
			if (s.length() % 2 == 0) {
				byte[] output = new byte[s.length() / 2];
				for (int i = 0; i < s.length() / 2; i++) {
					char c1 = s.charAt(i * 2);
					char c2 = s.charAt(i * 2 + 1);
					byte halfByte1 = hexCharToNibble(c1);
					byte halfByte2 = hexCharToNibble(c2);
					if (halfByte1 < 0 || halfByte2 < 0) {
						return null;
					}
					// For "A5": (10 << 4) + 5 = 165, stored as the signed byte -91.
					output[i] = (byte) ((halfByte1 << 4) + halfByte2);
				}
				return output;
			} else {
				return null;
			}
		}
	}
	
	static byte[] desDecrypt(byte[] key, byte[] input)
	{

		try
		{
			if(key == null || key.length == 0) { return new byte[0]; }
			if(input == null || input.length == 0) { return new byte[0]; }

			byte[] data = null;
			if(input.length%8 == 0) { data = input; }
			else
			{
				// zero-pad to a multiple of the 8-byte block size
				int newDataLen = (int)Math.ceil(((double)input.length)/8)*8;
				// For 13 input bytes: ceil(13 / 8) * 8 = 16, so three trailing zero bytes are
				// added.
				data = new byte[newDataLen];
				System.arraycopy(input, 0, data, 0, input.length);
			}

			// build a 24-byte key from the 16-byte key (K1 K2 K1), zero iv and cipher
			byte[] keyValue = new byte[24];
			// The key must hold at least 16 bytes; only bytes 0 to 15 are read, and the first 8
			// are repeated as the third part.
			System.arraycopy(key, 0, keyValue, 0, 16);
			System.arraycopy(key, 0, keyValue, 16, 8);
			byte[] iv = new byte[8];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			SecretKeySpec secretKeySpecDec = new SecretKeySpec(keyValue, "DESede");
			Cipher cipherDec = Cipher.getInstance("DESede/CBC/NoPadding");
			cipherDec.init(Cipher.DECRYPT_MODE, secretKeySpecDec, ivSpec);

			// With NoPadding, the output length equals the padded input length, and any zero
			// padding stays in the result.
			return cipherDec.doFinal(data);
		}
		catch (InvalidKeyException e) { e.printStackTrace(); }
		catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
		catch (NoSuchPaddingException e) { e.printStackTrace(); }
		catch (IllegalBlockSizeException e) { e.printStackTrace(); }
		catch (BadPaddingException e) { e.printStackTrace(); }
		catch (InvalidAlgorithmParameterException e) { e.printStackTrace(); }

		// A caught exception is printed and gives the same empty array as null or empty input.
		return new byte[0];
	}
	
	private static byte hexCharToNibble(char hex)
	{	
		if (hex >= '0' && hex <= '9') {
			return (byte) (hex - '0');
		} else if (hex >= 'a' && hex <= 'f') {
			return (byte) (hex - 'a' + 10);
		} else if (hex >= 'A' && hex <= 'F') {
			return (byte) (hex - 'A' + 10);
		} else {
			// -1 marks a non-hex character, which makes hexToBytes reject the whole string.
			return -1;
		}
	}
	
	public static String bytesToHex(byte[] in)
	{
		if (in != null) {
			final StringBuilder builder = new StringBuilder(in.length);
			for(byte b : in) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps two lowercase ones:
				// 0x05 gives "105", then "05".
				builder.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
			}
			return builder.toString();
		} else {
			return null;
		}
	}
	
	public static String bytesToHexRange(byte[] data, int offset, int length)
	{
		String result = null;
		if (data != null && data.length != 0 && offset + length <= data.length) {
			byte[] temp = new byte[length];
			for (int i = offset; i < offset + length; i++) {
				temp[i-offset] = data[i];
			}
			return bytesToHex(temp);
		}
		return result;
	}
	
	public static String bytesToAsciiRange(byte[] data, int offset, int length) {
		String result = null;
		if (data != null && data.length != 0 && offset + length <= data.length) {
			result = new String();
			for (int i = offset; i < offset + length; i++) {
				// Bytes at or below zero are skipped, which includes NUL and every value from 0x80
				// up since byte is signed, so the result can be shorter than length.
				if (data[i] > 0){
					result += (char) data[i];
				}
			}
			return result;
		}
		return result;
		
	}
}
