package com.dalvanex.cfs;

/**
 * Transfer progress: bytes transferred and total bytes
 */
public interface ProgressListener {

	public void transferred(long num, long total);
}
