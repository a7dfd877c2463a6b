/*
 * Shows a picture scaled to fit the screen area below the action bar, lets the user trace a
 * freehand outline over it, and cuts out the traced region with blurred, soft edges. Touch input
 * is stored twice: as screen points in mListPoints and as the dashed mPath that is drawn.
 * getBitmap shifts those points into bitmap coordinates and masks the image with them.
 * setOriginalBitmap must run before rotate, flip or crop. Outline drawing only starts after the
 * listener reports the instruction image as GONE on a finger lift.
 */
package com.telrania.blendcollage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.blendcollage.activities.EraseCropActivity;

import java.util.ArrayList;
import java.util.List;

public final class FreeCropView extends View {

	/**
	 * mBitmap is what is drawn and may be a blurred cut-out; mBitmapTemp is the scaled, unblurred
	 * image that reset and blur start from; mBitmapOriginal is the unscaled source used by rotate;
	 * mBitmapTouch is the magnifier image.
	 */
	private Bitmap mBitmap, mBitmapTemp, mBitmapOriginal, mBitmapTouch;
	private float mBlurRadius = 40;
	private Context mContext;
	/**
	 * Layout uses the screen size from init instead of the view's measured size, and the height
	 * has the action bar height taken off.
	 */
	private float mDisplayHeight, mDisplayWidth;
	/**
	 * Points are in view coordinates, not bitmap coordinates.
	 */
	private List<Point> mListPoints = new ArrayList<>();
	private float mXOffsetBitmap, mYOffsetBitmap;
	private Paint mPaintPath, mPaintBitmapTouch;
	private Path mPath;
	private int mRotation;
	private float mXStart, mXTouch;
	private float mYStart, mYTouch;
	private ImageTouchListener mImageTouchListener;

	/**
	 * mIsTouchable turns false once an outline is closed and turns true again only on rotate, flip
	 * or reset.
	 */
	private boolean mIsImageInstructionVisible = true, mIsTouchable = true;
	/**
	 * Set only when the current stroke began inside the bitmap, so moves and lifts from strokes
	 * that began outside are ignored.
	 */
	private boolean mIsInBounds = false;

	public FreeCropView(Context context) {
		super(context);
		init(context);
	}

	public FreeCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Rebuilds the cut-out from the unblurred image, so blur does not build up over repeated
	 * calls; the dashed outline is cleared but the points are kept. With no points the result is
	 * fully transparent.
	 */
	private void blurEdges() {
		mPath.reset();
		mBitmap = mBitmapTemp;
		mBitmap = getBitmap();
		invalidate();
	}

	/**
	 * Returns 0 when the theme does not define actionBarSize.
	 */
	private int getActionBarHeight() {
		TypedValue typedValue = new TypedValue();
		if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				typedValue, true))
			return TypedValue.complexToDimensionPixelSize(typedValue.data,
					getResources().getDisplayMetrics());
		return 0;
	}

	/**
	 * Fills the outline polygon with a blurred paint, then draws the image with SRC_IN, which
	 * keeps image pixels only where the mask has alpha. For example, point (300, 500) with offsets
	 * (0, 120) maps to (300, 380). The fill closes the path without an explicit close.
	 */
	private Bitmap getBitmap() {
		Bitmap outputBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), mBitmap.getConfig());
		Canvas canvas = new Canvas(outputBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
		Path path = new Path();
		for (int i = 0; i < mListPoints.size(); i++) {
			float x = mListPoints.get(i).x - mXOffsetBitmap, y = mListPoints.get(i).y - mYOffsetBitmap;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		return outputBitmap;
	}

	/**
	 * Screen metrics are read once, so later size changes are not picked up.
	 */
	private void init(Context context) {
		mContext = context;
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();

		mPaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintPath.setColor(Color.WHITE);
		mPaintPath.setStrokeWidth(15);
		mPaintPath.setStyle(Paint.Style.STROKE);
		mPaintPath.setPathEffect(new DashPathEffect(new float[]{25, 20}, 0));
		mPath = new Path();

		mPaintBitmapTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBitmapTouch.setShadowLayer(10.0f, 0.0f, 5.0f, Color.BLACK);
		// A shadow layer on bitmap drawing needs software rendering, so the whole view uses a
		// software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, mPaintBitmapTouch);
	}

	/**
	 * Fits the longer side to the display. Example with a 1080x1700 area: 3000x4000 scales by
	 * 0.425 to 1275x1700, which gives x offset -97.5, so 195 pixels are taken off both sides,
	 * giving 1080x1505 at offsets (0, 97.5). A square image is scaled by width.
	 */
	private void setBitmap(Bitmap bmp) {
		float scaleFactor;
		if (bmp.getWidth() > bmp.getHeight()) {
			scaleFactor = mDisplayWidth / bmp.getWidth();
		} else {
			if (bmp.getHeight() > bmp.getWidth()) {
				scaleFactor = mDisplayHeight / bmp.getHeight();
			} else {
				scaleFactor = mDisplayWidth / bmp.getWidth();
			}
		}
		mBitmap = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scaleFactor), (int) (bmp.getHeight() * scaleFactor), false);
		mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
		mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;

		if ((mXOffsetBitmap < 0) || (mYOffsetBitmap < 0)) {
			int w = mBitmap.getWidth(), h = mBitmap.getHeight();
			// Shrink by whichever offset overflows the display, horizontal first
			float offset = mXOffsetBitmap < 0 ? mXOffsetBitmap : mYOffsetBitmap;
			if ((mXOffsetBitmap < 0) || (mYOffsetBitmap < 0)) {
				mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (w - (-offset * 2)),
						(int) (h - (-offset * 2)), false);
			}
			mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
			mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;
		}

		// Later blur and reset calls start again from this scaled copy.
		mBitmapTemp = mBitmap;
		invalidate();
	}

	private void showToastMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Becomes true as soon as a stroke starts, even before it is closed.
	 */
	public boolean isImageCropped() {
		return mListPoints.size() > 0;
	}

	/**
	 * Sends the cut-out, with the current blur radius, to EraseCropActivity and then notifies the
	 * listener.
	 */
	public void onCropClick() {
		if (mListPoints.size() > 0) {
			EraseCropActivity.bitmapinformation(getBitmap());
			if (mImageTouchListener != null) {
				mImageTouchListener.onCompleted();
			}
		} else {
			showToastMessage("Please Crop the Image...");
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mXOffsetBitmap, mYOffsetBitmap, null);
			canvas.drawPath(mPath, mPaintPath);
		}
		if (mBitmapTouch != null) {
			// The 200x200 magnifier is drawn 100 pixels left of the finger and 300 up, so it sits
			// above the fingertip.
			canvas.drawBitmap(mBitmapTouch, mXTouch - 100, mYTouch - 300, mPaintBitmapTouch);
		}
	}

	/**
	 * Flips mBitmapTemp rather than the original, so a later rotate rebuilds from mBitmapOriginal
	 * and the flip is lost. The size is unchanged, so the offsets stay valid.
	 */
	public void onFlipClick() {
		mIsTouchable = true;
		mPath.reset();
		mListPoints.clear();
		Matrix flipMatrix = new Matrix();
		// mBitmapTemp holds the picture as seen on screen, already turned by a rotate, so the flip
		// is always horizontal.
		flipMatrix.postScale(-1, 1,
				mBitmapTemp.getWidth() / 2, mBitmapTemp.getHeight() / 2);

		mBitmapTemp = Bitmap.createBitmap(mBitmapTemp, 0, 0, mBitmapTemp.getWidth(),
				mBitmapTemp.getHeight(), flipMatrix, true);
		mBitmap = mBitmapTemp;
		invalidate();
	}

	/**
	 * Drops the outline and any blur, and allows drawing again.
	 */
	public void onResetClick() {
		mIsTouchable = true;
		mPath.reset();
		mListPoints.clear();
		mBitmap = mBitmapTemp;
		invalidate();
	}

	/**
	 * mRotation is the total angle from the original. After four clicks the matrix turns 360,
	 * which looks the same as 0, and the counter then wraps. setBitmap rescales because width and
	 * height swap.
	 */
	public void onRotateClick() {
		mIsTouchable = true;
		mPath.reset();
		mListPoints.clear();
		Matrix rotateMatrix = new Matrix();
		mRotation += 90;
		rotateMatrix.postRotate(mRotation, mBitmapOriginal.getWidth() / 2, mBitmapOriginal.getHeight() / 2);
		if (mRotation == 360){
			mRotation = 0;
		}
		mBitmap = Bitmap.createBitmap(mBitmapOriginal, 0, 0, mBitmapOriginal.getWidth(),
				mBitmapOriginal.getHeight(), rotateMatrix, true);
		setBitmap(mBitmap);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is reported to the listener while the instruction flag is set.
		if (mIsImageInstructionVisible) {
			if (mImageTouchListener != null) {
				mImageTouchListener.onImageTouch();
			}
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A stroke starts only inside the bitmap's bounds and replaces any earlier points.
				if (!mIsImageInstructionVisible) {
					if (mIsTouchable) {
						if ((event.getX() > mXOffsetBitmap) && (event.getX() < (mXOffsetBitmap + mBitmap.getWidth()))) {
							if ((event.getY() > mYOffsetBitmap) && (event.getY() < (mYOffsetBitmap + mBitmap.getHeight()))) {
								mXStart = event.getX();
								mYStart = event.getY();
								mListPoints.clear();
								mListPoints.add(new Point((int) event.getX(), (int) event.getY()));
								mIsInBounds = true;
								mPath.moveTo(event.getX(), event.getY());
							}
						}
					} else {
						// After a closed outline, a new touch asks for a crop instead of starting
						// a stroke.
						showToastMessage("Click on Crop Button...");
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves outside the bitmap are skipped, so the path jumps straight to the next
				// point inside it. Historical points extend only the drawn path, so the crop
				// polygon is coarser than the dashed line.
				if (((!mIsImageInstructionVisible) && (mIsInBounds))) {
					if ((event.getX() > mXOffsetBitmap) && (event.getX() < (mXOffsetBitmap + mBitmap.getWidth()))) {
						if ((event.getY() > mYOffsetBitmap) && (event.getY() < (mYOffsetBitmap + mBitmap.getHeight()))) {
							for (int i = 0; i < event.getHistorySize(); i++) {
								mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
							}
							mPath.lineTo(event.getX(), event.getY());
							mBitmapTouch = null;
							// Magnified preview of the area around the finger
							if (event.getX() > 50 && event.getX() < mDisplayWidth - 50 && event.getY() > 50 && event.getY() < mDisplayHeight - 50) {
								setDrawingCacheEnabled(true);
								mBitmapTouch = Bitmap.createScaledBitmap(
										Bitmap.createBitmap(getDrawingCache(), (int) event.getX() - 50, (int) event.getY() - 50, 100, 100)
										, 200, 200, false);
								setDrawingCacheEnabled(false);
								mXTouch = event.getX();
								mYTouch = event.getY();
							}

							mListPoints.add(new Point((int) event.getX(), (int) event.getY()));
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The magnifier is hidden on every lift; a valid stroke is closed back to its
				// start and drawing is locked.
				mBitmapTouch = null;
				if (((!mIsImageInstructionVisible) && (mIsInBounds))) {
					mPath.lineTo(mXStart, mYStart);
					mIsTouchable = false;
					mIsInBounds = false;
					showToastMessage("Click on Crop Button...");
				}
				if (mIsImageInstructionVisible) {
					if (mImageTouchListener != null) {
						if (mImageTouchListener.getVisibilityOfImageInstruction() == View.GONE) {
							mIsImageInstructionVisible = false;
						}
					}
				}
				break;
			default:
				break;
		}
		// Returning true keeps receiving the move and up events of the gesture.
		invalidate();
		return true;
	}

	/**
	 * Cuts the image again with the new radius, using the existing outline points.
	 */
	public void setBlur(int blurRadius) {
		mBlurRadius = blurRadius;
		blurEdges();
	}

	public void setListener(ImageTouchListener imageTouchListener) {
		mImageTouchListener = imageTouchListener;
	}

	/**
	 * Keeps the unscaled bitmap for rotation and shows a scaled copy.
	 */
	public void setOriginalBitmap(Bitmap bmp) {
		mBitmapOriginal = bmp;
		setBitmap(bmp);
	}

	public interface ImageTouchListener {
		void onCompleted();

		int getVisibilityOfImageInstruction();

		void onImageTouch();
	}
}
