package com.dalvanex.cfs;

/**
 * 传输进度：已传输的字节数与总字节数
 */
public interface ProgressListener {

	public void transferred(long num, long total);
}
