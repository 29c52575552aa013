/*
 * Hashes text with a named MessageDigest algorithm and returns the digest as lowercase hex, with
 * SHA-1 and MD5 shortcuts; digestHex feeds convertToHex.
 */
package nl.obrorex.codex.security.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

	private static String convertToHex(byte[] data) {

		StringBuilder string_builder = new StringBuilder();

		for (byte b : data) {

			// Two passes per byte, high nibble then low, so 0xAB gives "ab"; the mask keeps sign
			// extension of negative bytes out of the value.
			int half_byte = (b >>> 4) & 0x0F;
			int two_halfs = 0;

			do {

				// Adding 48 maps 0-9 to ASCII '0'-'9', and 10-15 minus 10 plus 97 maps to 'a'-'f'.
				string_builder.append(0 <= half_byte && half_byte <= 9 ? (char) (half_byte + 48) : (char) (half_byte - 10 + 97));
				half_byte = b & 0x0F;

			} while (two_halfs++ < 1);
		}

		return string_builder.toString();
	}

	public static String sha1Hex(String text) throws NoSuchAlgorithmException {
		return digestHex(text, "SHA-1");
	}

	public static String md5Hex(String text) throws NoSuchAlgorithmException {
		return digestHex(text, "MD5");
	}

	public static String digestHex(String text, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest message_digest = MessageDigest.getInstance(algorithm);
		// getBytes() with no charset uses the platform default encoding, so non-ASCII text can
		// hash differently between platforms.
		byte[] bytes = text.getBytes();
		message_digest.update(bytes, 0, bytes.length);
		byte[] hash = message_digest.digest();
		return convertToHex(hash);
	}
}
