/*
 * Every write of the multipart request body reports progress to a listener. writeTo passes the
 * parent class a CountingOutputStream built over the real stream, with the entity's content length
 * as the total.
 */
package com.dalvanex.cfs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Reports the bytes written while writing the request body
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each write is counted only after the underlying write returns, so a failing write is
		// never reported. For example, a 3-byte write after 10 bytes already sent calls the
		// listener with (13, total).
		super.writeTo(new CountingOutputStream(outstream, getContentLength(), listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private final long total;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, long total, ProgressListener listener) {
			super(out);
			this.total = total;
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred, total);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred, total);
		}
	}
}
