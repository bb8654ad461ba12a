/*
 * Draws four layers in order: white, the optional background picture, a bitmap of finished
 * strokes, and the stroke being drawn. Touch input builds a smoothed Path and on lift paints it
 * into the stroke bitmap through mCanvas, which onSizeChanged replaces whenever the size changes.
 * Picking a picture decodes and scales it, and the view then measures to that picture's size,
 * which resizes the stroke bitmap. Public Handlers carry requests from the activity, and a save
 * composites the layers into a JPEG on external storage.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.TuyaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Doodle canvas of TuyaActivity: finger strokes over white or over a picked picture.
 * saveHandler: what 2 saves the picture and sends what 3 with its "file://" path to the handler
 * given by setSaveHander; TuyaActivity.SEND_COLOR sets the brush colour (Integer obj).
 * addImageHandler: TuyaActivity.SEND_COLOR puts the picture of the Uri obj under the strokes,
 * fitted into TuyaActivity.mImageViewWith x mImageViewHight; the view then takes its size.
 * destroyHandler: TuyaActivity.BITMAP_DESTROY frees the bitmaps.
 */
public class TuyaView extends View {
	private static final String TAG = "TuyaView";
	private static final int MSG_SAVE = 2;
	private static final int MSG_SAVED = 3;
	/**
	 * Minimum finger movement in pixels, on either axis, before a new curve segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	// Brush width (dp)
	private static final float STROKE_WIDTH_DP = 4f;

	/**
	 * Made with the no-argument Handler constructor, so they are bound to the looper of the thread
	 * that constructed the view.
	 */
	public Handler saveHandler;
	public Handler addImageHandler;
	public Handler destroyHandler;
	private Handler mSaveResultHandler;

	private Bitmap mBackground;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private float mX;
	private float mY;

	public TuyaView(Context context) {
		super(context);
		init();
	}

	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);

		saveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SAVE) {
					savePicture();
				} else if (msg.what == TuyaActivity.SEND_COLOR) {
					// obj must be an Integer colour; finished strokes keep their colour, while the
					// stroke still in mPath is redrawn with the new one.
					mPaint.setColor((Integer) msg.obj);
				}
				super.handleMessage(msg);
			}
		};
		addImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TuyaActivity.SEND_COLOR) {
					setBackgroundPicture((Uri) msg.obj);
				}
				super.handleMessage(msg);
			}
		};
		destroyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TuyaActivity.BITMAP_DESTROY) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
					if (mBackground != null && !mBackground.isRecycled()) {
						mBackground.recycle();
					}
					// With mCanvas null, finished strokes are dropped until a size change creates
					// a new bitmap.
					mBitmap = null;
					mCanvas = null;
					mBackground = null;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void setSaveHander(Handler handler) {
		mSaveResultHandler = handler;
	}

	/**
	 * Wipes the strokes; a picked picture stays.
	 */
	public void clear() {
		if (mBitmap != null) {
			// Only the stroke layer is erased; the picture lives in its own bitmap.
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		mPath.reset();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mBackground != null) {
			// With a picture the view takes exactly its size, ignoring the parent's specs.
			setMeasuredDimension(mBackground.getWidth(), mBackground.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		// Keep the drawn strokes when the size changes
		Bitmap old = mBitmap;
		// Old strokes are copied at the top-left, so any beyond a smaller new size are cut off.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		if (old != null) {
			mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
			old.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Filled first because the stroke bitmap is transparent wherever nothing was drawn.
		canvas.drawColor(Color.WHITE);
		if (mBackground != null) {
			canvas.drawBitmap(mBackground, 0, 0, mBitmapPaint);
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves through the last accepted point to its midpoint with the new one,
				// smoothing the polyline of touch samples.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(mX, mY);
			if (mCanvas != null) {
				// No canvas means the view has no size yet or its bitmaps were freed; the stroke
				// is then discarded.
				mCanvas.drawPath(mPath, mPaint);
			}
			mPath.reset();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Loads the picked picture, scaled to fit the drawing area as TuyaActivity places it.
	 */
	private void setBackgroundPicture(Uri uri) {
		int maxWidth = TuyaActivity.mImageViewWith;
		int maxHeight = TuyaActivity.mImageViewHight;
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the size and consumes the stream, so a second stream is
			// opened for the real decode.
			opts.inJustDecodeBounds = true;
			in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return;
			}
			int sample = 1;
			// Doubles the sample size while the halved image would still reach the maximum on
			// either axis; e.g. 4000×3000 into 720×1000 goes 1, 2, 4 and decodes about 1000×750.
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			in = getContext().getContentResolver().openInputStream(uri);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, opts);
			if (decoded == null) {
				return;
			}
			float scale = (float) decoded.getHeight() / decoded.getWidth();
			int width;
			int height;
			// Pictures taller in proportion than the drawing area fit its height, others its width
			if (scale > (float) maxHeight / maxWidth) {
				height = maxHeight;
				width = (int) (maxHeight / scale);
			} else {
				width = maxWidth;
				height = (int) (maxWidth * scale);
			}
			// At least 1 px each way, since createScaledBitmap rejects a size of 0.
			Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(width, 1), Math.max(height, 1), true);
			if (scaled != decoded) {
				decoded.recycle();
			}
			if (mBackground != null && !mBackground.isRecycled()) {
				mBackground.recycle();
			}
			mBackground = scaled;
			// requestLayout lets onMeasure take the new picture size, which in turn resizes the
			// stroke bitmap in onSizeChanged.
			requestLayout();
			invalidate();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes white, the picture and the strokes to a JPEG and reports its "file://" path.
	 */
	private void savePicture() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "qiku_bbs/tuya");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp keeps names distinct between saves.
		File file = new File(dir, "tuya_" + System.currentTimeMillis() + ".jpg");
		Bitmap picture = null;
		FileOutputStream out = null;
		try {
			// Only finished strokes are saved; the stroke still under the finger is left out.
			picture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			// JPEG has no alpha, so white goes under the picture and the transparent stroke layer.
			canvas.drawColor(Color.WHITE);
			if (mBackground != null) {
				canvas.drawBitmap(mBackground, 0, 0, mBitmapPaint);
			}
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			}
			out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "save failed", e);
			Toast.makeText(getContext(), R.string.coolyou_kupai_image_save_fail, Toast.LENGTH_SHORT).show();
			// On failure the caller gets only the toast, no MSG_SAVED message.
			return;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "save failed", e);
			Toast.makeText(getContext(), R.string.coolyou_kupai_image_save_fail, Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (picture != null) {
				// Recycled in finally, after compress has written it, on success and failure
				// alike.
				picture.recycle();
			}
		}
		if (mSaveResultHandler != null) {
			// Sent only after the finally block has closed the stream.
			Message msg = Message.obtain(mSaveResultHandler, MSG_SAVED, "file://" + file.getAbsolutePath());
			mSaveResultHandler.sendMessage(msg);
		}
	}
}
