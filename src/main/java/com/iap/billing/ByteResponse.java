/*
 * Holds a string as bytes in a named charset (utf-8 by default), reports the byte count and
 * decodes back; an unsupported charset falls back to the platform default both ways.
 */
package com.iap.billing;

import java.io.UnsupportedEncodingException;

class ByteResponse implements ResponseContent {

	private byte[] bytes;
	private String charset;

	public ByteResponse(String contents) {
		this(contents, "utf-8");
	}

	public ByteResponse(String contents, String charset) {
		try {
			bytes = contents.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			bytes = contents.getBytes();
		}
		this.charset = charset;
	}

	@Override
	public long length() {
		return bytes.length;
	}

	@Override
	public String getString() {
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

}
