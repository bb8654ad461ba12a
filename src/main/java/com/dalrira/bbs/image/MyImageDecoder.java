package com.dalrira.bbs.image;

import com.nostra15.universalimageloader.core.decode.BaseImageDecoder;

/**
 * 图片加载器使用的解码器（AsynLoadImages 的配置中设置）。
 *
 * @param loggingEnabled 是否输出解码日志
 */
public class MyImageDecoder extends BaseImageDecoder {

	public MyImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
