package com.zalrelor.uac.android.api;

/**
 * Object an asynchronous call returns to the caller at once; the result arrives through OnResultListener
 */
public interface ResultFuture<T> {
}
