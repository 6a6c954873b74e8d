package com.zennofen.maoxian4wudi;

/**
 * Sound buffer that the native core fills with 16-bit PCM samples, as bytes.
 */
public class BufObj {
	public byte[] buf;

	public BufObj(int size) {
		buf = new byte[size];
	}
}
