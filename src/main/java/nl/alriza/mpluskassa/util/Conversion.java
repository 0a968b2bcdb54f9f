package nl.alriza.mpluskassa.util;

public final class Conversion {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two uppercase hex digits per byte, most significant first; { 0x04, (byte) 0xA1 } gives "04A1".
	 */
	public static String ByteArrayToHexString(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			hex[i * 2] = HEX_DIGITS[v >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * Reads pairs of hex digits in either case; "04a1" gives { 0x04, (byte) 0xA1 }. The length must
	 * be even.
	 */
	public static byte[] HexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
