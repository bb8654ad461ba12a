/*
 * Subclass of the library's ImageLoader that configures itself when constructed: a size-limited
 * disc cache, a weak memory cache, MyHttpClientImageDownloader for network fetches and
 * MyImageDecoder for decoding. It then offers display helpers for each kind of forum image. Each
 * init*LoadImage method builds a fresh DisplayImageOptions for one use: default, HTML placeholder,
 * avatar, block, advert, post content, special or share. Each Display, SynDisplay or load method
 * pairs one of those option sets with the inherited displayImage, loadImage or loadImageSync.
 * Because init runs in the constructor, an instance is ready for display calls as soon as it
 * exists.
 */
package com.dalrira.bbs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra15.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra15.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra15.universalimageloader.core.DisplayImageOptions;
import com.nostra15.universalimageloader.core.ImageLoader;
import com.nostra15.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.nostra15.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra15.universalimageloader.core.imageaware.ImageAware;
import com.nostra15.universalimageloader.utils.StorageUtils;
import com.dalrira.bbs.R;

import java.io.File;

public class AsynLoadImages extends ImageLoader {

	private ImageLoaderConfiguration mImageLoaderConfiguration;
	private final int MAXCOUNT = 1000;
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, the total-size cap passed to the disc cache in
	 * initSynLoadImage.
	 */
	private final int MAXSIZE = 100 * 1024 * 1024;
	/**
	 * Fade-in time in milliseconds, shared by every FadeInBitmapDisplayer built below.
	 */
	private final int DURATIONMILLIS = 500;
	private Context mContext;
	/**
	 * Relative path handed to StorageUtils.getOwnCacheDirectory in initSynLoadImage to locate the
	 * disc cache directory.
	 */
	public final static String CACHEDIR = "qiku_bbs/cache/images";
	/**
	 * 5 * 24 * 60 * 60 = 432,000, the number of seconds in five days.
	 */
	public final static long MAXAGE = 5 * 24 * 60 * 60;

	public AsynLoadImages(Context context) {
		super();
		this.mContext = context;
		// Configures the loader inside the constructor, so callers never hold an instance whose
		// inherited display methods lack a configuration.
		initSynLoadImage();
	}

	private void initSynLoadImage() {
		 File cacheDir =
		 StorageUtils.getOwnCacheDirectory(mContext, CACHEDIR);
		// Disc cache files are named by an MD5 hash of the image URI, and the cache is capped at
		// MAXSIZE bytes in total.
		TotalSizeLimitedDiscCache discCache = new TotalSizeLimitedDiscCache(
				cacheDir, new Md5FileNameGenerator(), MAXSIZE);
		// Memory side: a WeakMemoryCache and only one cached size per image
		// (denyCacheImageMultipleSizesInMemory). The memory cache size is 10 * 1024 * 1024 =
		// 10,485,760 bytes, and up to six load threads run at once.
		mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				mContext).discCache(discCache)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
				 .imageDownloader(new MyHttpClientImageDownloader(mContext))
				.threadPoolSize(6).memoryCacheSize(10 * 1024 * 1024)
				.writeDebugLogs().imageDecoder(new MyImageDecoder(false)).
				build();
		init(mImageLoaderConfiguration);
	}

	// 默认选项：RGB_565，内存和磁盘缓存
	public DisplayImageOptions initDefaultSynLoadImage() {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. That halves bitmap
		// memory but gives up alpha and some colour depth.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return mImageOptions;
	}

	/**
	 * The caller's drawable goes in through setHtmlDrawable, with EXACTLY scaling. Unlike most
	 * other option sets, this one sets no fade-in displayer and no loading or failure
	 * placeholders.
	 */
	public DisplayImageOptions initHtmlSynLoadImage(Drawable drawable) {
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.setHtmlDrawable(drawable)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		return mImageOptions;
	}

	// 用户头像使用
	public DisplayImageOptions initRoundedLoadImage() {
		// Avatars show the default head image both while loading and on failure, fade in over
		// DURATIONMILLIS, and are scaled with EXACTLY_STRETCHED.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.coolyou_head_default)
				.showImageOnFail(R.drawable.coolyou_head_default)
				.displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		return mImageOptions;
	}

	// 积木使用
	public DisplayImageOptions initBlockLoadImage() {
		// Same fade-in as the avatar options, but with the block placeholder and
		// IN_SAMPLE_POWER_OF_2 scaling instead of EXACTLY_STRETCHED.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.coolyou_block_default_img)
				.showImageOnFail(R.drawable.coolyou_block_default_img)
				.displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		return mImageOptions;
	}

	// 广告图片的初始化
	public DisplayImageOptions initAdvertLoadImage() {
		// Same as the block options but without any loading or failure placeholder.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		return mImageOptions;
	}

	// 贴子内容图片，imageRes 为 -1 时使用默认占位图
	public DisplayImageOptions initContentImageLoadImage(int imageRes) {
		int res;
		// Only -1 selects the built-in post placeholder; any other value, including 0, is used as
		// the resource id. For example, DisplayContentImage(uri, aware) passes -1 and gets
		// R.drawable.coolyou_post_image_default.
		if (imageRes != -1) {
			res = imageRes;
		} else {
			res = R.drawable.coolyou_post_image_default;
		}
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).showImageOnLoading(res)
				.showImageOnFail(res).displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false)).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		return mImageOptions;
	}

	public DisplayImageOptions initSpecialImageLoadImage() {
		// Builds the same settings as initAdvertLoadImage, for use by DisplaySpecialImage.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false)).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		return mImageOptions;
	}

	public DisplayImageOptions initFalseSpecialImageLoadImage() {
		// Differs from initSpecialImageLoadImage only in scaling EXACTLY instead of
		// IN_SAMPLE_POWER_OF_2.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(
						new FadeInBitmapDisplayer(DURATIONMILLIS, true, true,
								false)).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		return mImageOptions;
	}

	public DisplayImageOptions initWeiXinSharedSynLoadImage() {
		// No displayer or placeholder, and EXACTLY scaling; loadShareImage uses these options for
		// a synchronous fetch.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		return mImageOptions;
	}

	/**
	 * 使用默认选项显示图片
	 * @param uri
	 * @param mImageView
	 */
	public void SynDisplayImage(String uri, ImageView mImageView) {
		// Every call builds a new options object; none is kept on the instance.
		DisplayImageOptions mImageOptions = initDefaultSynLoadImage();
		displayImage(uri, mImageView, mImageOptions);
	}

	/**
	 * 使用默认选项加载图片
	 * @param uri
	 * @param listener
	 */
	public Bitmap SynDisplayImage(String uri, ImageLoadingListener listener) {

		DisplayImageOptions mImageOptions = initDefaultSynLoadImage();
		// Loads without a target view, so the outcome reaches the caller through the listener.
		return loadImage(uri, mImageOptions, listener);
	}

	/**
	 * 使用HTML占位图显示图片
	 * @param uri
	 * @param mImageAware
	 * @param drawable
	 * @param listener
	 */
	public Bitmap SynDisplayImage(String uri, ImageAware mImageAware, Drawable drawable,ImageLoadingListener listener) {

		DisplayImageOptions mImageOptions = initHtmlSynLoadImage(drawable);
		return displayImage(uri, mImageAware, mImageOptions, listener);

	}

	/**
	 * 使用默认选项显示图片
	 * @param uri
	 * @param mImageAware
	 * @param listener
	 */
	public Bitmap SynDisplayImage(String uri, ImageAware mImageAware, ImageLoadingListener listener) {

		DisplayImageOptions mImageOptions = initDefaultSynLoadImage();
		return displayImage(uri, mImageAware, mImageOptions, listener);

	}


	/**
	 * 用户头像使用
	 * @param uri
	 * @param mImageAware
	 */
	public Bitmap SynDisplayImage(String uri, ImageAware mImageAware) {

		// Despite sharing the SynDisplayImage name, this two-argument overload is the avatar path.
		// It uses the fade-in options with the default head placeholder, not the default RGB_565
		// options.
		DisplayImageOptions mImageOptions = initRoundedLoadImage();

		return displayImage(uri, mImageAware, mImageOptions);
	}

	// ========================================Display贴子图片
	// =============================================

	/**
	 * 使用默认占位图显示贴子图片
	 * @param uri
	 * @param mImageAware
	 */
	public Bitmap DisplayContentImage(String uri, ImageAware mImageAware) {
		// -1 is the sentinel that initContentImageLoadImage maps to the default post placeholder.
		return DisplayContentImage( uri, mImageAware, -1);  //resID
	}

	/**
	 * 显示贴子图片，imageRes 为加载中和失败时的占位图
	 */
	public Bitmap DisplayContentImage(String uri, ImageAware mImageAware,
			int imageRes) {
		DisplayImageOptions mImageOptions = initContentImageLoadImage(imageRes);
		return displayImage(uri, mImageAware, mImageOptions);
	}

	public Bitmap DisplaySpecialImage(String uri, ImageAware mImageAware,
			ImageLoadingListener listener) {
		DisplayImageOptions mImageOptions = initSpecialImageLoadImage();
		return displayImage(uri, mImageAware, mImageOptions, listener);
	}

	public Bitmap DisplayFalseSpecialImage(String uri, ImageAware mImageAware,
										   ImageLoadingListener listener){
		DisplayImageOptions mImageOptions = initFalseSpecialImageLoadImage();
		return displayImage(uri, mImageAware, mImageOptions, listener);
	}

	// 广告图片
	public Bitmap DisplayAdvertImage(String uri, ImageAware mImageAware,
			ImageLoadingListener listener) {
		DisplayImageOptions mImageOptions = initAdvertLoadImage();
		return displayImage(uri, mImageAware, mImageOptions, listener);
	}
	/*=================================weixin分享====================================================*/
	//加载微信分享图片
	public Bitmap loadShareImage(String uri){
		DisplayImageOptions mImageOptions = initWeiXinSharedSynLoadImage();
		// Synchronous load: the calling thread waits for the bitmap instead of getting it through
		// a callback.
		return loadImageSync(uri, mImageOptions);
	}

	/*==================================================积木===========================================*/
	/*
	 * 加载积木图片
	 */
	public Bitmap SynDisplayBlockImage(String uri, ImageAware mImageAware) {

		DisplayImageOptions mImageOptions = initBlockLoadImage();
		// Uses the block placeholder and power-of-two scaling from initBlockLoadImage.
		return displayImage(uri, mImageAware, mImageOptions);
	}


}
