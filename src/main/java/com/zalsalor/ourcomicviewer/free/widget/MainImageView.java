/*
 * Shows the manager's decoded page bitmap through a matrix, lets the user drag and pinch-zoom it,
 * and turns pages on taps. onLayout runs init once, and again after fitScreenSize, which fits the
 * image through setImagePit. Touch moves rebuild mMatrix from the snapshot taken at touch-down,
 * then matrixTurning clamps translation and scale and recentres. A lift without a drag calls
 * goMovePage, which either asks the manager for another page or has it animate a slide to the
 * other half of a wide image. mImageStartPos carries the edge chosen there into matrixTurning and
 * setImagePit.
 */
package com.zalsalor.ourcomicviewer.free.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalsalor.ourcomicviewer.free.ImageViewMgr;
import com.zalsalor.ourcomicviewer.free.R;
import com.zalsalor.ourcomicviewer.free.utils.Preference;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

//Bitmap 로 디코딩된 값을 가지는 ImageView 입니다.
@SuppressLint("FloatMath")
public class MainImageView extends ImageView implements View.OnTouchListener {
	private static final String TAG = "ourcomicviewer";
	private static final String SUBTAG = "MainImageView";
	/**
	 * Page layout modes.
	 */
	private static final int ONE_PAGE = 0;
	private static final int TWO_PAGE = 1;
	
	static final boolean mLog = false; // 개별 로그 체크 
	
	Context mContext;
	ImageViewMgr mComicViewMgr;
	
	/**
	 * mMatrix is the shown matrix; savedMatrix is the snapshot taken at gesture start;
	 * savedMatrix2 is the last result accepted by matrixTurning, used to undo over-zoom.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix savedMatrix2 = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	/**
	 * Becomes true once a drag passes 15 px on either axis; ACTION_UP only turns a page while it
	 * is false.
	 */
	boolean mBooleanDrag;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the second pointer went down, the base for the zoom ratio.
	 */
	private float oldDist = 1f;

	private static final int IMAGE_START_POS_NONE = 0;
	private static final int IMAGE_START_POS_ZERO = 1;
	private static final int IMAGE_START_POS_CENTER = 2;
	/**
	 * Where the next fit places a wide image: ZERO aligns its left edge, CENTER aligns its right
	 * edge, NONE keeps the current x translation.
	 */
	private int mImageStartPos = IMAGE_START_POS_NONE; 
	
	boolean mRightToLeft;
	boolean mVibration;
	
	private boolean mIsInit;

	/**
	 * Scaled image height from the last fit; goMovePage only starts a slide when it is at most
	 * twice the view height.
	 */
	int mFlowAniScaleHeight;
	
	/**
	 * While false, the next setImagePit on a wide image places it by reading direction, then sets
	 * this to true.
	 */
	private boolean mIsFirstLoad;
	/**
	 * Suppresses the vibration of one goMovePage call; that call clears it again.
	 */
	boolean mDoNotVibration;
	int mAdsHeight;	//광고에 대한 높이
	
	public MainImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);

		mIsInit = false;
		mBooleanDrag = false;
		mRightToLeft = true;	//일단 true로 만듦
		mFlowAniScaleHeight = 0;
		mIsFirstLoad = false;
		mDoNotVibration = false;
		mAdsHeight = (int) mContext.getResources().getDimension(R.dimen.ads_area_height);
	}

	public MainImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainImageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//전체에 대한 한번에 진입하는 코드
		super.onLayout(changed, l, t, r, b);
		
		// init needs the view size, which is only known after layout; the flag keeps it to one run
		// until fitScreenSize clears it.
		if (!mIsInit) {
			init();
			mIsInit = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (null != d) {
			if (mComicViewMgr != null) {
					Bitmap drawBMP = mComicViewMgr.getOriginDisplayBitmap();
					if (drawBMP != null && drawBMP.isRecycled() == false) {
						// Each RGB channel c becomes 255 - c and alpha is copied, and the bitmap
						// is drawn with mMatrix directly instead of through super.onDraw.
						if (mComicViewMgr.getmInvertColor() == 1) {
							//색상 반전 관련
							ColorMatrix matrixInvert = new ColorMatrix();
							matrixInvert.setSaturation(0);
							matrixInvert.set(new float[] { -1, 0, 0, 0, 255, 0,
									-1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0,
									1, 0 });

							ColorMatrixColorFilter filterInvert = new ColorMatrixColorFilter(matrixInvert);
							Paint paint = new Paint();
							paint.setColorFilter(filterInvert);

							canvas.drawBitmap(drawBMP, mMatrix, paint);		
						}
						else
							super.onDraw(canvas);
					}
					else if (mComicViewMgr.getDecodeBitmap()) {
						setNewImageBMP();
						this.invalidate();
						return;
					}
				}
		}
	}

	protected void init() {
		setImageMatrix(mMatrix);
		setImagePit();
	}

	//위치가 있는 매트릭스를 이미지에 대한 비율로 조정합니다.
	public void setImagePit() {
		float[] matrixValue = new float[9];
		mMatrix.getValues(matrixValue);
		
		int dispWidth = getWidth();
		int dispHeight = getHeight();
		
		Drawable d = getDrawable();
		if (null != d) {
			int imgWidth = d.getIntrinsicWidth();
			int imgHeight = d.getIntrinsicHeight();
			
			int prevImgScaleWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
			int prevImgScaleHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);
			
			if (imgWidth <= dispWidth && imgHeight <= dispHeight) {
				if (dispWidth < dispHeight && imgWidth > imgHeight) {
					matrixValue[Matrix.MSCALE_X] = (float) dispHeight / (float) imgHeight;
					matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					int convertWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
					if (convertWidth > dispWidth * 2) {
						matrixValue[Matrix.MSCALE_X] = dispWidth * 2.0f / (float) imgWidth;
						matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					}
				}
				else if (imgWidth < dispWidth && imgHeight < dispHeight) {
					matrixValue[Matrix.MSCALE_X] = (float) dispWidth / (float) imgWidth;
					matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					int convertHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);
					if (convertHeight > dispHeight) {
						matrixValue[Matrix.MSCALE_X] = (float) dispHeight / (float) imgHeight;
						matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					}
				}
			}
			else {
				boolean readToRifhtInspect = false;
				if (imgWidth >= imgHeight) readToRifhtInspect = true;
	
				matrixValue[Matrix.MSCALE_X] = (float) dispHeight / (float) imgHeight;
				matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
				int convertWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
				
				if (readToRifhtInspect == true) {
					if (convertWidth > dispWidth * 2) {
						matrixValue[Matrix.MSCALE_X] = dispWidth * 2.0f / (float) imgWidth;
						matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					}
				}
				else {
					if (convertWidth > (dispWidth)) {
						matrixValue[Matrix.MSCALE_X] = (float)dispWidth / (float) imgWidth;
						matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
					}	
				}
			}
			
			int scaleWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);

			int scaleHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);

			// A narrow result is centred. A wide one is placed by reading direction on first load
			// (right-to-left shows the right edge: 1440 px scaled in 720 gives -720); afterwards
			// it follows mImageStartPos.
			if (scaleWidth <= dispWidth) {
				matrixValue[Matrix.MTRANS_X] = dispWidth/2.0f - scaleWidth/2.0f;
			}
			else {
				if (!mIsFirstLoad) {
					if (mRightToLeft)
						matrixValue[Matrix.MTRANS_X] = (scaleWidth - dispWidth) * -1;
					else
						matrixValue[Matrix.MTRANS_X] = 0;
					mIsFirstLoad = true;
				}
				else {
					if (mImageStartPos == IMAGE_START_POS_ZERO) {
						matrixValue[Matrix.MTRANS_X] = 0;
					}
					else if (mImageStartPos == IMAGE_START_POS_CENTER) {
						matrixValue[Matrix.MTRANS_X] = (scaleWidth - dispWidth) * -1;
					}					
				}
			}

			// Vertical centring only when the image fits; otherwise the y translation is kept.
			if (scaleHeight <= dispHeight)
				matrixValue[Matrix.MTRANS_Y] = dispHeight/2.0f - scaleHeight/2.0f;
			
			mFlowAniScaleHeight = scaleHeight;
			mMatrix.setValues(matrixValue);
			setImageMatrix(mMatrix);
		}
	}

	/**
	 * Returns the x translation that aligns the image's right edge with the view (1440 px scaled
	 * in 720 gives -720), or 0 with no drawable.
	 */
	private int getSecondPagePos(float[] matrixValue) {
		int dispWidth = getWidth();
		int secondPageXPos = 0;

		Drawable d = getDrawable();
		if (null != d) {
			int imgWidth = d.getIntrinsicWidth();
			int imgScaleWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
			secondPageXPos = (imgScaleWidth - dispWidth) * -1;
		}
		return secondPageXPos;
	}

	private boolean prevPageMoveAreaCheck(ImageView imageView, float[] matrixValue) {
		// True within 20 px of the left edge.
		if (matrixValue[Matrix.MTRANS_X] > -20) {
			return true;
		}
		else {
			return false;
		}
	}

	private boolean nextPageMoveAreaCheck(ImageView imageView, float[] matrixValue) {
		int secondPageXPos = getSecondPagePos(matrixValue);

		// True within 20 px of the right-aligned position.
		if (matrixValue[Matrix.MTRANS_X] < secondPageXPos + 20) {
			return true;
		}
		else {
			return false;	
		}
	}

	/**
	 * Refits only when the fit-screen preference is on; otherwise the matrix stays as it was.
	 */
	public void setNewImageBMP() {
		if (mComicViewMgr.getOriginDisplayBitmap() != null) {
			this.setImageBitmap(mComicViewMgr.getOriginDisplayBitmap());
			if (Preference.getPrefFitScreen(mContext) == true) {
				setImagePit();
			}
		}	
	}

	/**
	 * A left-half tap changes page if the left edge is showing, else slides there. A right-half
	 * tap changes page at once when getCurrentPageCnt returns 1, else if the right edge is
	 * showing, else slides there. Reading direction picks which of next or previous the manager is
	 * asked for, and the new image's start edge is set only if a page loaded.
	 */
	private void goMovePage(int downXPos, ImageView imageView) {
		float[] matrixValue = new float[9];
		mMatrix.getValues(matrixValue);

		if (mComicViewMgr != null) {
			int dispWidth = imageView.getWidth();
			int standLind = dispWidth / 2;

			boolean bLoadImg = false;
			
			if (standLind > downXPos) {
				//화면 왼쪽 절반을 누른 경우
				if (prevPageMoveAreaCheck(imageView, matrixValue)) {
					if (mRightToLeft == true) {
						bLoadImg = mComicViewMgr.goNextPage();
						if (bLoadImg)
							mImageStartPos = IMAGE_START_POS_CENTER;
					}
					else {
						bLoadImg = mComicViewMgr.goPrevPage();
						if (bLoadImg) {
							if (mComicViewMgr.getCurrentPageCnt() == 1)
								mImageStartPos = IMAGE_START_POS_ZERO;
							else
								mImageStartPos = IMAGE_START_POS_CENTER;
						}
					}
				}
				else {
					mImageStartPos = IMAGE_START_POS_ZERO;
					// Slides only when the scaled height is at most twice the view height;
					// otherwise the tap does nothing beyond setting the start edge.
					if (mFlowAniScaleHeight <= imageView.getHeight() * 2) {	//화면에 두개 대입 하는지에 대한 판별 값을 넣음
						mComicViewMgr.flowNextPageMove(0, matrixValue);
					}
				}
			}
			else {
				if(mComicViewMgr.getCurrentPageCnt() == 1) {
					if (mRightToLeft == true) {
						bLoadImg = mComicViewMgr.goPrevPage();
						if (bLoadImg)
							mImageStartPos = IMAGE_START_POS_ZERO;
					}
					else {
						bLoadImg = mComicViewMgr.goNextPage();
						if (bLoadImg)
							mImageStartPos = IMAGE_START_POS_ZERO;
					}
				}
				else {
					if (nextPageMoveAreaCheck(imageView, matrixValue)) {
						if (mRightToLeft == true) {
							bLoadImg = mComicViewMgr.goPrevPage();
							if (bLoadImg)
								mImageStartPos = IMAGE_START_POS_ZERO;
						}
						else {
							bLoadImg = mComicViewMgr.goNextPage();
							if (bLoadImg)
								mImageStartPos = IMAGE_START_POS_ZERO;
						}	
					}
					else {
						mImageStartPos = IMAGE_START_POS_CENTER;
						if (mFlowAniScaleHeight <= imageView.getHeight() * 2)
							mComicViewMgr.flowNextPageMove(getSecondPagePos(matrixValue), matrixValue);
					}
				}
			}
			
			//진동 모드를 체크 합니다.
			if (mVibration && mDoNotVibration == false) {
				Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(20);
			}
			mDoNotVibration = false;
		}
	}

	int mTouchCount;
	
	public boolean onTouch(View view, MotionEvent event) {
		ImageView myImageView = (ImageView) view;

		// Cleared on every event so matrixTurning during a drag or zoom keeps the user's x
		// translation instead of snapping to an edge.
		mImageStartPos = IMAGE_START_POS_NONE;

		int dispWidth = myImageView.getWidth();
		
		int standLind = dispWidth / 2;

		float[] matrixValue = new float[9];
		mMatrix.getValues(matrixValue);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each move applies the total offset from this down point to the same snapshot, so
			// offsets never accumulate.
			savedMatrix.set(mMatrix);
			start.set(event.getX(), event.getY());
			
			mode = DRAG;
			break;
			
		case MotionEvent.ACTION_MOVE:
			mBooleanDrag = true;
			if (mode == DRAG) {
				mMatrix.set(savedMatrix);
				mMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);	// create the transformation in the matrix of points
				
				int moveXVal = (int) (event.getX() - start.x); 
				int moveYVal = (int) (event.getY() - start.y);
				
				if (moveXVal < 0) moveXVal = moveXVal * -1;
				if (moveYVal < 0) moveYVal = moveYVal * -1;
				
				// Example: a move of (10, -12) stays under 15 px and still counts as a tap.
				if (moveXVal < 15 && moveYVal < 15) mBooleanDrag = false;
				else mBooleanDrag = true;
			}
			else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Distances of 10 px or less are ignored. Example: 200 px at pointer-down and 300
				// px now scales the snapshot by 1.5 about the finger midpoint.
				if (newDist > 10f) {
					mMatrix.set(savedMatrix);
					float scale = (newDist / oldDist); // scaling ratio
					mMatrix.postScale(scale, scale, mid.x, mid.y); // setting the scaling point based on the mid of 2 fingers		
				}
			}
			// Clamped on every move, so the image never leaves its allowed range during the
			// gesture.
			matrixTurning(mMatrix, myImageView);
			myImageView.setImageMatrix(mMatrix);
			break;
			
		case MotionEvent.ACTION_UP:
			//터치 횟수를 세어 일정 횟수마다 광고 표시를 요청합니다.
			if (mTouchCount > Utilities.ADS_SHOW_TOUCH_COUNT) {
				mTouchCount = 0;
				Intent intent = new Intent(Utilities.INTENT_SHOW_ADS);
				
				//광고 표시 브로드캐스트를 보냅니다.
				mContext.sendBroadcast(intent);
				
			} else {
				mTouchCount++;
			}
			
			mode = NONE;
			// The tap side comes from the down position, not the lift position.
			if (mBooleanDrag == false)
				goMovePage((int) start.x, myImageView);

			mBooleanDrag = false;

			matrixTurning(mMatrix, myImageView);
			myImageView.setImageMatrix(mMatrix);	
			
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Ends the zoom; mBooleanDrag stays true from the moves, so the final lift does not
			// turn a page.
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only with fingers more than 10 px apart, keeping the later ratio away
			// from a tiny divisor.
			if (oldDist > 10f) {
				savedMatrix.set(mMatrix);
				midPoint(mid, event); // setting the mid point
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_OUTSIDE:
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag must not keep the next tap from turning the page.
			mBooleanDrag = false;
			break;
		}
		return true; // indicate event was handled
	}

	/**
	 * Uses pointers 0 and 1 only; the callers only use it after a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);
	}

	//이미지 이동에 대한 값 셋팅
	private void matrixTurning(Matrix matrix, ImageView myImageView) {
		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);

		float[] matrixBefore = new float[9];
		savedMatrix2.getValues(matrixBefore);

		int dispWidth = myImageView.getWidth();
		int dispHeight = myImageView.getHeight();
		
		Drawable d = myImageView.getDrawable();
		
		if (null != d) {
			int imgWidth = d.getIntrinsicWidth();
			int imgHeight = d.getIntrinsicHeight();
			
			int scaleWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
			int scaleHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);
			
			if (matrixValue[Matrix.MTRANS_X] < dispWidth - scaleWidth) {
				matrixValue[Matrix.MTRANS_X] = dispWidth - scaleWidth;
			}
			if (matrixValue[Matrix.MTRANS_Y] < dispHeight - scaleHeight)
				matrixValue[Matrix.MTRANS_Y] = dispHeight - scaleHeight;

			if (matrixValue[Matrix.MTRANS_X] > 0)
				matrixValue[Matrix.MTRANS_X] = 0;
			
			if (matrixValue[Matrix.MTRANS_Y] > 0)
				matrixValue[Matrix.MTRANS_Y] = 0;
			
			// Scale and translation are restored together so a rejected zoom keeps its last
			// accepted position; before any accepted value savedMatrix2 holds the identity.
			if (matrixValue[Matrix.MSCALE_X] > 5  || matrixValue[Matrix.MSCALE_Y] > 5 ) {
				matrixValue[Matrix.MSCALE_X] = matrixBefore[Matrix.MSCALE_X];
				matrixValue[Matrix.MSCALE_Y] = matrixBefore[Matrix.MSCALE_Y];
				matrixValue[Matrix.MTRANS_X] = matrixBefore[Matrix.MTRANS_X];
				matrixValue[Matrix.MTRANS_Y] = matrixBefore[Matrix.MTRANS_Y];
			}
			
			if (imgWidth <= dispWidth && imgHeight <= dispHeight) {
	
				if (matrixValue[Matrix.MSCALE_X] < 1) {
					matrixValue[Matrix.MSCALE_X] = 1;
				}
				if (matrixValue[Matrix.MSCALE_Y] < 1){
					matrixValue[Matrix.MSCALE_Y] = 1;
				}
			}
			else {
				boolean readToRifhtInspect = false;
				// Landscape or square images may span two view widths before being refit; portrait
				// ones one.
				if (imgWidth < imgHeight) readToRifhtInspect = false;
				else readToRifhtInspect = true;
	
				int scalePace;
				if (readToRifhtInspect == true)
					scalePace = dispWidth * 2;
				else
					scalePace = dispWidth;
	
				// Refits only when the image is both narrower than that limit and shorter than the
				// view.
				if (scaleWidth < scalePace && scaleHeight < dispHeight) {
	
					matrixValue[Matrix.MSCALE_X] = (float) dispHeight/ (float) imgHeight;
					matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
	
					if (readToRifhtInspect == true) {
						int convertWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
						if (convertWidth > dispWidth * 2) {
							matrixValue[Matrix.MSCALE_X] = dispWidth * 2.0f / (float) imgWidth;
							matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
						}
					}
					else {
						int convertWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
						if (convertWidth > (dispWidth)) {
							matrixValue[Matrix.MSCALE_X] = (float) dispWidth / (float) imgWidth;
							matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
						}	
					}
				}
			}
			
			scaleWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
			scaleHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);
			
			if (scaleWidth <= dispWidth) {
				matrixValue[Matrix.MTRANS_X] = dispWidth/2.0f - scaleWidth/2.0f; 
			}
			else {
				if (mImageStartPos == IMAGE_START_POS_ZERO) {
					matrixValue[Matrix.MTRANS_X] = 0;
				}
				else if (mImageStartPos == IMAGE_START_POS_CENTER) {
					matrixValue[Matrix.MTRANS_X] = (scaleWidth - dispWidth) * -1;
				}
			}
			if (scaleHeight <= dispHeight)
				matrixValue[Matrix.MTRANS_Y] = dispHeight/2.0f - scaleHeight/2.0f;
			
			// Read by goMovePage to decide whether a slide may run.
			mFlowAniScaleHeight = scaleHeight;
			matrix.setValues(matrixValue);
			savedMatrix2.set(matrix);		
		}
	}

	public void setComicViewMgr(ImageViewMgr comicViewMgr) {
		mComicViewMgr = comicViewMgr;
	}

	/**
	 * Only clears the flag; the fit reruns in the next onLayout.
	 */
	public void fitScreenSize() {
		mIsInit = false;
	}
	
	/**
	 * The next fit places a wide image by reading direction again.
	 */
	public void setInitImageXPos() {
		mIsFirstLoad = false;
	}

	public void setReadRightToLeft(boolean readRightToLeft) {
		mRightToLeft = readRightToLeft;		
	}

	public void setVibrationFlag(boolean bVibration) {
		mVibration = bVibration;
	}

	/**
	 * Returns a new nine-value array each call.
	 */
	public float[] getValueOfMatrix() {
		float[] matrixValue = new float[9];
		mMatrix.getValues(matrixValue);
		return matrixValue;
	}

	/**
	 * Acts as a tap 40 px from the left edge with no vibration, then clamps, applies and redraws.
	 */
	public void clickLeftButtonProc() {
		mDoNotVibration = true;
		goMovePage(40, this);
		matrixTurning(mMatrix, this);
		this.setImageMatrix(mMatrix);
		this.invalidate();
	}
	/**
	 * Acts as a tap 40 px from the right edge, with the same follow-up as the left button.
	 */
	public void clickRightButtonProc() {
		mDoNotVibration = true;
		goMovePage(this.getWidth()-40, this);
		matrixTurning(mMatrix, this);
		this.setImageMatrix(mMatrix);
		this.invalidate();
	}

	/**
	 * Restarts the lift count used to request ads.
	 */
	public void initTotalTouchCount() {
		mTouchCount = 0;
	}	
}
