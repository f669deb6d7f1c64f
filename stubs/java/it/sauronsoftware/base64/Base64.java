// Stand-in for the it.sauronsoftware.base64 Base64 helper: only the members the app calls
// (impls/ActiveDevice and the Upload* classes), handing on to java.util.Base64 with UTF-8 text.
// Standard alphabet, padded, no line breaks. Bad input throws IllegalArgumentException.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	// Whitespace (line breaks from a wrapping encoder) is ignored
	public static String decode(String text) {
		byte[] bytes = java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
