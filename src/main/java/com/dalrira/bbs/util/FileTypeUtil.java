/*
 * Static helpers for a forum client: image type checks, shrinking pictures into JPEG copies,
 * device and app version strings, cookie and session values read from SharedPreferences, network
 * checks, toasts, the soft keyboard and external-storage paths. The two compression methods share
 * one pipeline. They read the picture's bounds only, fully decode it through getAvaiableBitmap
 * (which retries with less memory), optionally scale it with a Matrix through getScaledBitmapEx,
 * then write it with saveBitmapToFile and return the copy's path or the original. Package info and
 * the current post and block ids are kept in static fields shared by every caller.
 */
package com.dalrira.bbs.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra15.universalimageloader.utils.L;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.BitmapBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileTypeUtil {

	/**
	 * Holds both bare extensions and MIME types in lower case. Only key presence is checked, so
	 * the 0 values carry no meaning.
	 */
	private static Map<String, Integer> imageFileMap = new HashMap<String, Integer>();// 图片类型map

	static {

		imageFileMap.put("png", 0);
		imageFileMap.put("jpg", 0);
		imageFileMap.put("jpeg", 0);
		imageFileMap.put("gif", 0);
		imageFileMap.put("bmp", 0);
		imageFileMap.put("wbmp", 0);

		imageFileMap.put("image/jpeg", 0);
		imageFileMap.put("image/gif", 0);
		imageFileMap.put("image/jpg", 0);
		imageFileMap.put("image/png", 0);
		imageFileMap.put("image/x-ms-bmp", 0);

	}

	public static final String DATA_TYPE_GIF = "image/gif";
	public static final String DATA_TYPE_PNG = "image/png";
	public static final String DATA_TYPE_JPG = "image/jpg";
	public static final String DATA_TYPE_JPEG = "image/jpeg";
	public static final String DATA_TYPE_MSBMP = "image/x-ms-bmp";
	public static final String STR_BLANK = " ";
	public static final int MAXLENGTH = 160;
	public static PackageManager mPackageManager = null;
	public static PackageInfo mPackageInfo = null;
	private static String mCurrentPostId = null;

	private static String mCurrentBlockFid = null;

	/**
	 * compressCondition
	 */
	private static int STANDARD = 640; // 最短边

	/**
	 * Limits for getCompressedPath: a square image above HIGHT is scaled to HIGHT, and a
	 * non-square one is scaled only when its shorter side exceeds WIDTH.
	 */
	private static int HIGHT = 1920;
	private static int WIDTH = 1080;
	public static int cookieCount = 10;

	/**
	 * get file name suffix in lower case
	 * 
	 * @param name
	 *            file name
	 * @return the file name suffix
	 */
	public static String getSuffix(String name) {
		// Stays empty when there is no dot, when the dot is the first character (".nomedia") or
		// when it is the last ("name."). Otherwise the text after the last dot is lowercased, so
		// "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz".
		String suffix = "";
		if (name != null) {
			int i = name.lastIndexOf(".");

			int fileNameSize = name.length();
			if (i != -1 && i != 0 && i != fileNameSize - 1) {
				suffix = name.substring(i + 1, fileNameSize).toLowerCase();
			}
		}
		return suffix;
	}

	public static boolean isImageEx(String dataType) {
		boolean flag = false;
		if (isNotEmpty(dataType)) {
			String dataTp = dataType.toLowerCase();
			int index = dataTp.lastIndexOf("?");
			if (index != -1) {
				String tp = dataTp.substring(0, index);
				index = tp.lastIndexOf(".");
				if (index != -1) {
					String suffix = tp.substring(index + 1);
					flag = imageFileMap.containsKey(suffix);
				}
			} else {
				index = dataTp.lastIndexOf(".");
				if (index != -1) {
					String suffix = dataTp.substring(index + 1);
					flag = imageFileMap.containsKey(suffix);
				}
			}
		}
		return flag;
	}

	// 判断后缀或MIME类型是否为图片
	public static boolean isImage(String dataType) {
		// Needs a bare extension or a MIME type, since the whole lowercased string must be a key.
		// "PNG" and "image/png" match, but "a.png" does not.
		boolean flag = false;
		if (isNotEmpty(dataType)) {
			flag = imageFileMap.containsKey(dataType.toLowerCase());
		}
		return flag;
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isNotEmpty(String str) {

		return !isEmpty(str);

	}

	
	/**
	 * Returns the input path when nothing is done, "" for an empty path, or the path of a new JPEG
	 * copy. Only a bounds decode is done first, so large files are rejected or measured without
	 * loading their pixels.
	 */
	public static String getCompressedPath(Context ctx, String fileNamePath,
			String newFileNamePath) {
		String currPath = fileNamePath;
		if (TextUtils.isEmpty(fileNamePath)) {
			return "";
		}

		File file = new File(fileNamePath);
		if (file == null || !file.exists()) {
			return currPath;
		}

		Bitmap bitBmp = null;
		boolean hasCompress = false;

		Options options = new Options();
		// With inJustDecodeBounds the decode fills only outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(fileNamePath, options);
		int oriWidth = options.outWidth;
		int oriHeight = options.outHeight;
		Log.d("getCompressedPathByPath:", "oriWidth:" + oriWidth + "oriHeight:"
				+ oriHeight);
		// Square images: up to 1920 on a side they are returned unchanged, and larger ones are
		// scaled so the decoded width becomes 1920. For example, 3840x3840 gives a factor of 0.5.
		if (oriWidth == oriHeight) {
			if (oriWidth <= HIGHT) {
				return currPath;
			}
			BitmapBean bmpBean = getAvaiableBitmap(fileNamePath, oriWidth,
					oriHeight);
			if (bmpBean != null) {
				Bitmap firstBitmap = bmpBean.bitmap;
				int newWidth = bmpBean.width;
				int newHeight = bmpBean.height;
				// The numerator is an int but the divisor is a float, so the factor keeps its
				// fraction. 1920 / 2400.0 gives 0.8.
				float ration = 1 * HIGHT / (newWidth * 1.0f);
				Log.d("getCompressedPathByPath:", "ration1:" + ration);
				Matrix ma = new Matrix();
				ma.setScale(ration, ration);
				Bitmap SecondBitmap = getScaledBitmapEx(firstBitmap, 0, 0,
						newWidth, newHeight, ma);
				if (SecondBitmap != null) {
					firstBitmap.recycle();
					bitBmp = SecondBitmap;
					hasCompress = true;
				} else {
					bitBmp = firstBitmap;
				}
			}
		} else {
			// 宽高比达到三倍及以上的长图不压缩
			if (oriHeight / oriWidth >= 3 || oriWidth / oriHeight >= 3) {
				return currPath;
			}
			// Portrait images whose width is 1080 or less are left alone. Wider ones are scaled by
			// 1920 over the original height, so 1440x2560 gives 0.75, which yields 1080x1920.
			if (oriHeight > oriWidth) {
				if (oriWidth <= WIDTH) {
					return currPath;
				}
				BitmapBean bmpBean = getAvaiableBitmap(fileNamePath,
						oriWidth, oriHeight);
				if (bmpBean != null) {
					Bitmap firstBitmap = bmpBean.bitmap;
					int newWidth = bmpBean.width;
					int newHeight = bmpBean.height;
					// The bean's width reflects the decoded size, which may already be reduced by
					// the sample-size fallback. If that is within the limit the decoded bitmap is
					// used without scaling.
					if (newWidth <= WIDTH) {
						bitBmp = firstBitmap;
					} else {
						float ration = 1 * HIGHT / (oriHeight * 1.0f);
						Log.d("getCompressedPathByPath:", "ration2:"
								+ ration);
						Matrix ma = new Matrix();
						ma.setScale(ration, ration);
						Bitmap SecondBitmap = getScaledBitmapEx(
								firstBitmap, 0, 0, newWidth, newHeight, ma);
						// When scaling fails from lack of memory the unscaled bitmap is kept and
						// hasCompress stays false. The small-file shortcut below then applies to
						// it.
						if (SecondBitmap != null) {
							firstBitmap.recycle();
							bitBmp = SecondBitmap;
							hasCompress = true;
						} else {
							bitBmp = firstBitmap;
						}
					}
				}

			} else {
				if (oriHeight <= WIDTH) {
					return currPath;
				}
				BitmapBean bmpBean = getAvaiableBitmap(fileNamePath,
						oriWidth, oriHeight);
				if (bmpBean != null) {
					Bitmap firstBitmap = bmpBean.bitmap;
					int newWidth = bmpBean.width;
					int newHeight = bmpBean.height;
					if (newHeight <= WIDTH) {
						bitBmp = firstBitmap;
					} else {
						// The factor is taken from the original width so that it maps to 1920. A
						// 2560x1440 image gives 0.75, which is 1920x1080.
						float ration = 1 * HIGHT / (oriWidth * 1.0f);
						Log.d("getCompressedPathByPath:", "ration3:"
								+ ration);
						Matrix ma = new Matrix();
						ma.setScale(ration, ration);
						Bitmap SecondBitmap = getScaledBitmapEx(
								firstBitmap, 0, 0, newWidth, newHeight, ma);
						if (SecondBitmap != null) {
							firstBitmap.recycle();
							bitBmp = SecondBitmap;
							hasCompress = true;
						} else {
							bitBmp = firstBitmap;
						}
					}

				}
			}
		}
		if (bitBmp != null) {
			try {
				int quality = 90;
				String tempPath = null;
				// A file of 50 KB or less that was not scaled is returned unchanged. Returning
				// from inside the try still runs the finally block, which recycles the bitmap.
				if (file.length() <= 50 * 1024 && !hasCompress) {
					return currPath;
				}

				String cacheName = "";
				cacheName = currPath.substring(currPath.lastIndexOf('.'));
				// Builds "<base>_compress<original extension>". For example, "/x/photo.png" gives
				// "photo_compress.png" even though the bytes written are JPEG.
				cacheName = new File(currPath).getName();
				cacheName = cacheName
						.substring(0, cacheName.lastIndexOf('.'));
				cacheName = cacheName + "_compress";
				cacheName = cacheName
						+ currPath.substring(currPath.lastIndexOf('.'));

				// Writes into newFileNamePath when one is given, otherwise into a "temp" folder on
				// external storage. mkdirs creates the folder when it is missing.
				if (TextUtils.isEmpty(newFileNamePath))
					fileNamePath = Environment.getExternalStorageDirectory()
							.toString()
							+ "/temp" + System.getProperty("file.separator");
				else
					fileNamePath = newFileNamePath;
				if (TextUtils.isEmpty(fileNamePath))
					return currPath;
				File filePath = new File(fileNamePath);
				if (!filePath.isDirectory())
					filePath.mkdirs();

				tempPath = new File(fileNamePath, cacheName).toString();
				saveBitmapToFile(bitBmp, CompressFormat.JPEG, quality, tempPath);
				File tempfile = new File(tempPath);
				// The new path is returned only when the written file exists and is not empty. A
				// zero-length file leaves the original path in place.
				if (tempfile != null && tempfile.exists()) {
					if (tempfile.length() > 0) {
						currPath = tempPath;
					}
				} else {
					return currPath;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return currPath;
			} catch (Exception e) {
				e.printStackTrace();
				return currPath;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return currPath;

			} finally {
				// Releases whichever bitmap ended up in bitBmp on every exit from the try,
				// including the error returns.
				if (!bitBmp.isRecycled()) {
					bitBmp.recycle();
					bitBmp = null;
				}

			}
		}
		return currPath;
	}

	/**
	 * Same pipeline as getCompressedPath but with a 640-pixel threshold and fixed scale steps. It
	 * also re-encodes some images without scaling them, and picks the JPEG quality from the file
	 * size and from whether scaling happened.
	 */
	public static String getCompressedPathByPath(Context ctx,
			String fileNamePath, String newFileNamePath) {
		String currPath = fileNamePath;
		if (TextUtils.isEmpty(fileNamePath)) {
			return "";
		}

		File file = new File(fileNamePath);
		if (file == null || !file.exists()) {
			return currPath;
		}

		Bitmap bitBmp = null;
		boolean hasCompress = false;

		Options options = new Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(fileNamePath, options);
		int oriWidth = options.outWidth;
		int oriHeight = options.outHeight;
		Log.d("getCompressedPathByPath:", "oriWidth:" + oriWidth + "oriHeight:"
				+ oriHeight);
		if (oriWidth == oriHeight) {
			// Squares larger than 640 are scaled to 640. Smaller squares are decoded at full size
			// and may still be re-encoded below.
			if (oriWidth > STANDARD) {
				BitmapBean bmpBean = getAvaiableBitmap(fileNamePath, oriWidth,
						oriHeight);
				if (bmpBean != null) {
					Bitmap firstBitmap = bmpBean.bitmap;
					int newWidth = bmpBean.width;
					int newHeight = bmpBean.height;
					float ration = 1 * STANDARD / (newWidth * 1.0f);
					Log.d("getCompressedPathByPath:", "ration1:" + ration);
					Matrix ma = new Matrix();
					ma.setScale(ration, ration);
					Bitmap SecondBitmap = getScaledBitmapEx(firstBitmap, 0, 0,
							newWidth, newHeight, ma);
					if (SecondBitmap != null) {
						firstBitmap.recycle();
						bitBmp = SecondBitmap;
						hasCompress = true;
					} else {
						bitBmp = firstBitmap;
					}
				}
			} else {
				BitmapBean bmpBean = getAvaiableBitmap(fileNamePath, oriWidth,
						oriHeight);
				if (bmpBean != null) {
					bitBmp = bmpBean.bitmap;
				}
			}
		} else if (oriHeight / oriWidth < 3 && oriWidth / oriHeight < 3) {
			if (oriHeight > STANDARD && oriWidth > STANDARD) {
				if (oriHeight > oriWidth) {
					BitmapBean bmpBean = getAvaiableBitmap(fileNamePath,
							oriWidth, oriHeight);
					if (bmpBean != null) {
						Bitmap firstBitmap = bmpBean.bitmap;
						int newWidth = bmpBean.width;
						int newHeight = bmpBean.height;
						if (newWidth <= STANDARD) {
							bitBmp = firstBitmap;
						} else {
							float ration = 0;
							// The factor comes in steps chosen by the longer side. From 641 to
							// 2048 it is 0.5, so 1500x2000 becomes 750x1000. Up to 4208 it is
							// 0.25, and beyond that it is 0.125.
							if (oriHeight > STANDARD && oriHeight <= 2048)
								ration = 0.5f;
							else if (oriHeight > 2048 && oriHeight <= 4208)
								ration = 0.25f;
							else
								ration = 0.125f;
							Log.d("getCompressedPathByPath:", "ration2:"
									+ ration);
							Matrix ma = new Matrix();
							ma.setScale(ration, ration);
							Bitmap SecondBitmap = getScaledBitmapEx(
									firstBitmap, 0, 0, newWidth, newHeight, ma);
							if (SecondBitmap != null) {
								firstBitmap.recycle();
								bitBmp = SecondBitmap;
								hasCompress = true;
							} else {
								bitBmp = firstBitmap;
							}
						}
					}

				} else {
					BitmapBean bmpBean = getAvaiableBitmap(fileNamePath,
							oriWidth, oriHeight);
					if (bmpBean != null) {
						Bitmap firstBitmap = bmpBean.bitmap;
						int newWidth = bmpBean.width;
						int newHeight = bmpBean.height;
						if (newHeight <= STANDARD) {
							bitBmp = firstBitmap;
						} else {
							float ration = 0;
							// Landscape counterpart: the same steps are chosen by the original
							// width. A 4000x3000 picture falls in the 2048–4208 band and becomes
							// 1000x750.
							if (oriWidth > STANDARD && oriWidth <= 2048)
								ration = 0.5f;
							else if (oriWidth > 2048 && oriWidth <= 4208)
								ration = 0.25f;
							else
								ration = 0.125f;
							Log.d("getCompressedPathByPath:", "ration3:"
									+ ration);
							Matrix ma = new Matrix();
							ma.setScale(ration, ration);
							Bitmap SecondBitmap = getScaledBitmapEx(
									firstBitmap, 0, 0, newWidth, newHeight, ma);
							if (SecondBitmap != null) {
								firstBitmap.recycle();
								bitBmp = SecondBitmap;
								hasCompress = true;
							} else {
								bitBmp = firstBitmap;
							}
						}

					}
				}

			} else {
				BitmapBean bmpBean = getAvaiableBitmap(fileNamePath, oriWidth,
						oriHeight);
				if (bmpBean != null) {
					bitBmp = bmpBean.bitmap;
				}
			}
		} else {
			BitmapBean bmpBean = getAvaiableBitmap(fileNamePath, oriWidth,
					oriHeight);
			if (bmpBean != null) {
				bitBmp = bmpBean.bitmap;
			}
		}
		if (bitBmp != null) {
			try {
				int quality = 85;
				String tempPath = null;
				// Quality table: a file of 50 KB or less is re-encoded at 100 only if it was
				// scaled, and is otherwise returned unchanged. A larger file uses 85 if scaled and
				// 70 if not, so big unscaled images are still re-encoded.
				if (file.length() <= 50 * 1024) {
					if (hasCompress) {
						quality = 100;
					} else {
						return currPath;
					}
				} else {
					if (!hasCompress) {
						quality = 70;
					}
				}

				String cacheName = "";
				cacheName = currPath.substring(currPath.lastIndexOf('.'));
				cacheName = new File(currPath).getName();
				cacheName = cacheName
						.substring(0, cacheName.lastIndexOf('.'));
				cacheName = cacheName + "_compress";
				cacheName = cacheName
						+ currPath.substring(currPath.lastIndexOf('.'));

				if (TextUtils.isEmpty(newFileNamePath))
					fileNamePath = Environment.getExternalStorageDirectory()
							.toString()
							+ "/temp" + System.getProperty("file.separator");
				else
					fileNamePath = newFileNamePath;
				if (TextUtils.isEmpty(fileNamePath))
					return currPath;
				File filePath = new File(fileNamePath);
				if (!filePath.isDirectory())
					filePath.mkdirs();

				tempPath = new File(fileNamePath, cacheName).toString();
				saveBitmapToFile(bitBmp, CompressFormat.JPEG, quality, tempPath);
				File tempfile = new File(tempPath);
				if (tempfile != null && tempfile.exists()) {
					if (tempfile.length() > 0) {
						currPath = tempPath;
					}
				} else {
					return currPath;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return currPath;
			} catch (Exception e) {
				e.printStackTrace();
				return currPath;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return currPath;

			} finally {
				if (!bitBmp.isRecycled()) {
					bitBmp.recycle();
					bitBmp = null;
				}

			}
		}
		return currPath;
	}

	/**
	 * Returns null instead of throwing when the scaled copy does not fit in memory. Callers then
	 * fall back to the unscaled bitmap. The last argument, true, turns on filtering while scaling.
	 */
	private static Bitmap getScaledBitmapEx(Bitmap mapIn, int x, int y,
			int newWidth, int newHeight, Matrix squaMatrix) {
		Bitmap scaledbitmap = null;
		try {
			scaledbitmap = Bitmap.createBitmap(mapIn, 0, 0, newWidth,
					newHeight, squaMatrix, true);
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
		}

		return scaledbitmap;
	}

	/**
	 * Any existing file at filePath is deleted first. If createNewFile then fails nothing is
	 * written and false is returned. Exceptions from compress are swallowed, but IOException from
	 * creating, flushing or closing the file reaches the caller. The compression callers ignore
	 * the result and check the file's length instead.
	 */
	public static boolean saveBitmapToFile(Bitmap zoomBitmap,
			CompressFormat iCompress, int quality, String filePath)
			throws IOException {
		boolean isSuccess = false;
		FileOutputStream fileOutputStream = null;
		if (zoomBitmap != null && !TextUtils.isEmpty(filePath)) {
			File saveFile = new File(filePath);
			if (saveFile.exists()) {
				saveFile.delete();
			}
			if (saveFile.createNewFile()) {
				fileOutputStream = new FileOutputStream(saveFile);
				try {
					isSuccess = zoomBitmap.compress(iCompress, quality,
							fileOutputStream);
				} catch (Exception e) {
					e.getMessage();
					isSuccess = false;
				} finally {

					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
			}
		}

		return isSuccess;

	}

	/**
	 * Tries up to five decodes, each using less memory: full size in the default config, then full
	 * size in RGB_565 (2 bytes per pixel instead of ARGB_8888's 4), then RGB_565 with inSampleSize
	 * 2, 3 and 4. Returns null if all of them fail.
	 */
	private static BitmapBean getAvaiableBitmap(String path, int width,
			int height) {
		Options options = new Options();
		options.outWidth = width;
		options.outHeight = height;
		// 开始读入图片，此时把options.inJustDecodeBounds 设为false
		options.inJustDecodeBounds = false;
		Bitmap bmp = decodeFile(path, options);
		BitmapBean bmpBean = null;
		if (bmp == null) {
			options.inJustDecodeBounds = false;
			options.outWidth = width;
			options.outHeight = height;
			options.inPreferredConfig = Config.RGB_565; // 默认是ARGB_8888
			bmp = decodeFile(path, options);
		}
		if (bmp == null) {
			// inSampleSize i keeps every i-th pixel in each direction, so a 4000x3000 image
			// decoded at 2 is 2000x1500.
			for (int i = 2; i <= 4; i++) {
				options.inPreferredConfig = Config.RGB_565;
				options.inJustDecodeBounds = false;
				options.inSampleSize = i;
				bmp = decodeFile(path, options);
				if (bmp != null)
					break;
			}
		}
		if (bmp != null) {
			bmpBean = new BitmapBean();
			bmpBean.bitmap = bmp;
			// Read back after decoding, so the bean holds the decoded size and not necessarily the
			// file's full size.
			bmpBean.width = options.outWidth;
			bmpBean.height = options.outHeight;
		}
		return bmpBean;
	}

	/**
	 * A decode that runs out of memory returns null here instead of throwing, which lets
	 * getAvaiableBitmap move on to a cheaper attempt.
	 */
	private static Bitmap decodeFile(String imgPath, Options dfOpt) {
		Bitmap rBitmap = null;
		try {
			rBitmap = BitmapFactory.decodeFile(imgPath, dfOpt);

			if (rBitmap != null) {
				Log.d("", "decode: " + rBitmap);
			}
		} catch (OutOfMemoryError er) {
			if (rBitmap != null) {
				rBitmap.recycle();
			}
		}
		return rBitmap;
	}

	public static void sendDelayMessage(Handler mHandler) {
		Message msg = new Message();
		// Receivers must test for what == 10001. The message is delivered ten seconds after this
		// call. mHandler must not be null.
		msg.what = 10001;
		mHandler.sendMessageDelayed(msg, 10000L);
	}

	public static void synCookies(Context context, String domain, String cookie) {

		// The sync manager instance is created before CookieManager is used, because older
		// platform versions require it. The cookie string is then stored for the given domain.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(context);
		cookieSyncManager.startSync();

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domain, cookie);

	}

	public static boolean isNetworkAvailable(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself available. Having no
		// active network gives false.
		if (netinfo != null && netinfo.isAvailable()) {
			return true;
		}
		return false;
	}

	public static String getPhonyType() {
		String phonyType = null;
		try {
			phonyType = Util.getProductName();
			// Names longer than 20 characters are cut to their first 19, while a name of exactly
			// 20 is kept. A null or throwing lookup is caught and yields a single space.
			if (phonyType.length() > 20) {
				phonyType = phonyType.substring(0, 19);
			}
		} catch (Exception e) {
			phonyType = STR_BLANK;
			e.printStackTrace();
		}
		return phonyType;
	}

	public static String getPhonyVersion() {
		String phonyVersion = null;
		try {
			phonyVersion = Build.DISPLAY;
			// Display builds longer than 40 characters are cut to 39. On failure the result is a
			// single space.
			if (phonyVersion.length() > 40) {
				phonyVersion = phonyVersion.substring(0, 39);
			}
		} catch (Exception e) {
			phonyVersion = STR_BLANK;
			e.printStackTrace();
		}

		return phonyVersion;
	}

	public static int getSdkVersion() {
		int androidVersion = 0;
		try {
			androidVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidVersion;
	}

	public static String getVersionName(Context c) {
		String verName = null;
		try {
			// Lowercases the version name and keeps the part before the first "_", so "2.1.0_Beta"
			// gives "2.1.0". Without "_", names over 15 characters are cut to 14. Any failure,
			// including missing package info, yields a single space.
			verName = getmPackageInfo(c).versionName.toLowerCase();
			if (verName.contains("_")) {
				verName = verName.split("_")[0];
			} else if(verName.length()>15) {
				verName = verName.substring(0,14); 
			}
		} catch (Exception e) {
			verName = FileTypeUtil.STR_BLANK;
			e.printStackTrace();
		}
		return verName;
	}

	public static int getVersionCode(Context c) {
		int verCode = 0;
		try {
			// A null package info throws inside the try, so the result falls back to 0.
			verCode = getmPackageInfo(c).versionCode;
		} catch (Exception e) {
			verCode = 0;
			e.printStackTrace();
		}
		return verCode;
	}

	public static String dealWithSpecialChar(String mSrc) {
		// The replacements run only when the text contains "&", since no entity can appear without
		// it. Both &#160; and &nbsp; become an ordinary space.
		if (mSrc.contains("&")) {
			mSrc = mSrc.replace("&#039;", "\'");
			mSrc = mSrc.replace("&quot;", "\"");
			mSrc = mSrc.replace("&lt;", "<");
			mSrc = mSrc.replace("&gt;", ">");
			// "&amp;" is decoded after the other entities, so "&amp;lt;" yields the literal text
			// "&lt;" rather than "<". The input must not be null.
			mSrc = mSrc.replace("&amp;", "&");
			mSrc = mSrc.replace("&#160;", STR_BLANK);
			mSrc = mSrc.replace("&nbsp;", STR_BLANK);
		}
		return mSrc;
	}

	/**
	 * Refreshes the public static cache on every call. If the lookup fails, the previously cached
	 * PackageInfo is returned, which is null on a first failure.
	 */
	public static PackageInfo getmPackageInfo(Context c) {
		try {
			mPackageManager = c.getPackageManager();
			mPackageInfo = mPackageManager.getPackageInfo(c.getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPackageInfo;
	}

	public static void setCurrentPostId(String tid) {
		// Process-wide slot: the last id set here is what every later getCurrentPostId call sees.
		mCurrentPostId = tid;
	}

	public static String getCurrentPostId() {
		return mCurrentPostId;
	}

	public static void setCurrentBlockId(String fid) {
		mCurrentBlockFid = fid;
	}

	public static String getCurrentBlockId() {
		return mCurrentBlockFid;
	}

	/**
	 * 递归删除文件及文件夹
	 * 
	 * @param file 要删除的文件或根目录
	 */
	public static boolean deleteFile(File file) {
		// Returns false for a path that does not exist. Results are combined with &=, so every
		// child is still attempted after one fails, and the overall result is false if any delete
		// failed.
		boolean ret = true;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					int length = files.length;
					for (int i = 0; i < length; i++) {
						ret &= deleteFile(files[i]);
					}
				}
				// A directory is deleted only after its children, because File.delete fails on a
				// non-empty directory.
				ret &= file.delete();
			} else {
				ret &= file.delete();
			}
		} else {
			ret = false;
		}
		return ret;
	}

	public static String replaceBlank(String src) {
		String dest = "";
		if (src != null) {
			// \s* matches every run of whitespace, so all spaces, tabs and line breaks are
			// removed. For example, "a b\tc\n" gives "abc". A null input gives "".
			Pattern mPattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = mPattern.matcher(src);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static boolean isBeyondCharLength(String str) {
		// Weighted length: each character in U+4E00–U+9FBB counts 2 and every other character
		// counts 1. True is returned while the total is at most MAXLENGTH (160). 80 such
		// characters give 160, which is true; 81 give 162, which is false. str must not be null.
		char[] charArray = str.toCharArray();
		int mLength = 0;
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] >= 0x4e00 && charArray[i] <= 0x9fbb) {
				mLength = mLength + 2;
			} else {
				mLength++;
			}
		}
		if (mLength <= MAXLENGTH) {
			return true;
		}
		return false;
	}

	public static void hideInputMethod(EditText edittext) {
		// peekInstance can return null, so the keyboard is hidden only when a manager exists. The
		// EditText's window token identifies which window gives up the keyboard.
		InputMethodManager im = InputMethodManager.peekInstance();
		if (im != null) {
			im.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	public static void hideInputMethod() {
		// toggleSoftInput flips the keyboard's current state. HIDE_NOT_ALWAYS is passed as the
		// hide flag.
		InputMethodManager.peekInstance().toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showMsgDialog(Context context, int nId) {
		Toast.makeText(context, context.getResources().getString(nId),
				Toast.LENGTH_SHORT).show();
	}

	public static void showMsgDialog(Context context, String str) {
		Toast mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		// Unlike showMsgDialogBottom, this centers the toast on screen.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();

	}

	public static void showMsgDialogBottom(Context context, String str) {
		Toast mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void showMsgDialogBottom(Context context, View view) {
		// The caller's view replaces the standard toast layout and is shown centered for the short
		// duration.
		Toast mToast = new Toast(context);
		mToast.setView(view);
		mToast.setDuration(Toast.LENGTH_SHORT);

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();

	}

	public static String getCookies() {
		// The in-memory cookie from the application state takes priority. Only when it is null is
		// the cookie rebuilt from the "mycookie" preferences.
		String mCookies = CoolYouAppState.getInstance().getCookie();
		if (mCookies == null) {
			SharedPreferences mSharedValue = CoolYouAppState
					.getApplicationContext().getSharedPreferences("mycookie",
							Context.MODE_PRIVATE);
			Map<String, String> Cookie = (Map<String, String>) mSharedValue
					.getAll();
			StringBuilder checktmps = new StringBuilder();
			// Every stored value is followed by ";", so values "a=1" and "b=2" give "a=1;b=2;" in
			// map iteration order. Empty preferences give "".
			for (String value : Cookie.values()) {
				checktmps.append(value);
				checktmps.append(";");
			}
			mCookies = checktmps.toString();
		}
		return mCookies;
	}

	public static String getCookiesSession(Context context) {
		SharedPreferences mSharedValue = context.getSharedPreferences(
				"mycookie", Context.MODE_PRIVATE);
		// Reads the cookie stored under the key "7". When it is present, the text between its
		// first "=" and first ";" is taken, so "sid=abc123;path=/" gives "abc123". The stored
		// value must contain a ";" after the "=", or substring throws.
		String mCookies = mSharedValue.getString(String.valueOf(7), "");
		String sid = "";
		if (!StringUtil.isNullOrEmpty(mCookies)) {
			int start = mCookies.indexOf("=");
			int end = mCookies.indexOf(";");
			Log.i("CookieSession",
					String.format("start=%d,end=%d,length=%d", start,
							end, mCookies.length()));
			sid = mCookies.substring(start + 1, end);
		} else {
			String deviceId = Util.getDevicesInfo(context).mDevicesId;
			// With no stored cookie, the session id is the MD5 hex of the device id.
			// String.valueOf turns a null id into the text "null" before hashing.
			sid = getMD5(String.valueOf(deviceId));
		}
		return sid;
	}

	/**
	 * Hashes the platform's default-charset bytes of val and returns 32 lowercase hex characters.
	 * If MD5 is unavailable it returns "". val must not be null.
	 */
	public static String getMD5(String val) {
		byte[] digest = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(val.getBytes());
			digest = md5.digest();// 摘要
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		return (digest != null && digest.length > 0) ? getString(digest) : "";

	}

	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Bytes are signed, so 256 is added to map -128..-1 onto 128..255. The extra "0" keeps
			// every byte at two hex digits: -1 gives "ff" and 10 gives "0a".
			int a = b[i];
			if (a < 0)
				a += 256;
			if (a < 16)
				sb.append("0");
			sb.append(Integer.toHexString(a));
		}
		return sb.toString();
	}

	public static boolean wifiNetWorkConnect(Context context) {

		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifiInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when the Wi-Fi network is both available and connected.
		if (mWifiInfo.isAvailable()) {
			if (mWifiInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public static boolean imageCompressCondition(long length) {
		boolean ret = false;
		// The threshold is strict: exactly 204800 bytes (200 KB) returns false, and 204801 returns
		// true.
		if (length > 200 * 1024) {
			ret = true;
		}
		return ret;
	}

	public static void setHorizontalgvLength(Context ctx, GridView gv, int len) {
		int count = len;
		float px = ctx.getResources().getDimension(
				R.dimen.coolyou_add_iamge_minithumb);
		// The grid is sized to one row of count columns, each one thumbnail dimension wide. For
		// example, 4 items at 60 px give a 240 px wide grid with 3 px spacing and no stretching.
		int gvwidth = (int) (count * px);
		int gvItemWidth = (int) px;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gvwidth, LinearLayout.LayoutParams.FILL_PARENT);
		gv.setLayoutParams(params);
		gv.setColumnWidth(gvItemWidth);
		gv.setHorizontalSpacing(3);
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(count);
	}

	public static File getCameraPath(Context context) {
		File mCameraPath = null;
		// Returns null when external storage is not mounted. Otherwise it creates a fixed folder
		// on external storage and names the file by the current time in milliseconds with a .jpg
		// extension.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"qiku_bbs/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mCameraPath = new File(dir, System.currentTimeMillis() + ".jpg");
			// The path is registered with the media store before any image is written to it.
			broadcast(context, mCameraPath);
		}
		return mCameraPath;
	}

	public static void broadcast(Context context, File mCameraPath) {
		ContentValues content = new ContentValues(2);
		content.put(Media.MIME_TYPE, "image/jpeg");
		content.put(Media.DATA, String.valueOf(mCameraPath));
		context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
				content);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + mCameraPath)));
	}

	public static File getLoadPagePath(Context context, String path,
			String filename) {
		File file = null;
		// Returns null when external storage is not mounted. Otherwise it creates the relative
		// directory if needed and returns the File for filename without creating the file itself.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(), path);
			if (!dir.exists())
				dir.mkdirs();
			file = new File(dir, filename);
		}
		return file;

	}

	public static String getUid(Context context) {
		String uid = "";
		SharedPreferences sp = context.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		if (sp != null) {
			// The "uid" entry from the "myinfo" preferences, or "" when it has never been stored.
			uid = sp.getString("uid", "");
		}
		return uid;
	}
}
