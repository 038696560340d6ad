/*
 * Filter stream whose only change is skip, which loops over the wrapped stream's skip.
 */
package com.evrotix.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * skip 一直跳到 n 字节或流结束，BitmapFactory 解码网络流时需要
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			// A skip of zero does not mean end of stream, so one byte is read to tell: -1 ends the
			// loop, otherwise that byte counts as skipped.
			if (s == 0) {
				if (in.read() < 0) {
					break;
				}
				s = 1;
			}
			skipped += s;
		}
		return skipped;
	}
}
