package com.zalrelor.uac.android.api;

/**
 * 异步调用立即返回给调用者的对象；结果经由 OnResultListener 送达
 */
public interface ResultFuture<T> {
}
