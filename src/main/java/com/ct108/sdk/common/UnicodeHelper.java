/*
 * Tells whether a byte array is well-formed UTF-8 by decoding it strictly and catching the
 * failure.
 */
package com.ct108.sdk.common;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class UnicodeHelper {

	/** Whether the bytes are well-formed UTF-8. */
	public static boolean isUTF8(byte[] bytes) {
		try {
			// REPORT makes the decoder throw instead of substituting for malformed or unmappable
			// bytes; an empty array decodes without error and counts as UTF-8.
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
