/*
 * Slides a page image horizontally from its starting translation toward a target x, one step per
 * update interval, and tells the manager when it arrives. openFlowImageView loads the full matrix,
 * records the start x/y, the target and the speed, shows the view and runs the first step. Each
 * step moves mDrawXPos by mFlowSpeed toward the target, writes it into the matrix, queues the next
 * step on the handler and invalidates. Handler messages call the step again until the position
 * equals the target. onDraw redraws from the manager's current display bitmap.
 */
package com.zalsalor.ourcomicviewer.free.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalsalor.ourcomicviewer.free.ImageViewMgr;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

public class FlowImageView extends ImageView {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "SubImageView";
	
	//최상위 클래스를 설정한다.
	ImageViewMgr mComicViewMgr = null;
	
	/**
	 * Only the x translation is changed during the animation; scale and y translation stay as
	 * passed to openFlowImageView.
	 */
	private Matrix mMatrix = new Matrix();

	int mDispWidth = 0;
	int mDrawYPos;
	
	private int mFlowSpeed = 0;

	private FlipAnimationHandler mAnimationHandler = new FlipAnimationHandler();

	/**
	 * Delay in milliseconds between animation steps.
	 */
	int mUpdateRate = Utilities.ANI_UPDATE_TIME;
	
	/**
	 * Target and current x translation in pixels; the animation ends when they are equal.
	 */
	int mAniTargetPos = 0;
	int mDrawXPos = 0;
	
	public FlowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (null != d) {
			if (mComicViewMgr != null) {
				Bitmap drawBMP = mComicViewMgr.getOriginDisplayBitmap();
				// With no bitmap or a recycled one the whole draw is skipped, so super.onDraw
				// never draws a recycled bitmap.
				if (drawBMP != null && drawBMP.isRecycled() == false) {
					this.setImageBitmap(drawBMP);
				} else
					return;
			}			
			super.onDraw(canvas);
		}
	}	
	
	//ImageViewMgr 에 대한 값을 설정함
	public void setComicViewMgr(ImageViewMgr comicViewMgr) {
		mComicViewMgr = comicViewMgr;
	}	
	
	
	/**
	 * Expects nine values in Matrix order; the first step runs at once, before any delay.
	 */
	public void openFlowImageView(float[] flowImageMatrixValue, int xTargetPos, int flowSpeed) {
		mMatrix.setValues(flowImageMatrixValue);
		setImageMatrix(mMatrix);

		mDrawXPos = (int) flowImageMatrixValue[Matrix.MTRANS_X];
		mDrawYPos = (int) flowImageMatrixValue[Matrix.MTRANS_Y];

		mAniTargetPos = xTargetPos;		
		mFlowSpeed = flowSpeed;
		
		setVisibility(View.VISIBLE);

		FlipAnimationStep();			
	}

	@SuppressLint("HandlerLeak")
	class FlipAnimationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			FlipAnimationStep();
		}

		public void sleep(long delayMillis) {
			// Removing any pending message first keeps at most one step queued, so repeated calls
			// do not speed up the animation.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private void FlipAnimationStep() {
		// Returns without queuing a message, which ends the step chain.
		if (mDrawXPos == mAniTargetPos) {
			mComicViewMgr.flowImageViewMoveEnd();
			return;
		}
		
		float[] imgReaderMatrix = new float[9];
		mMatrix.getValues(imgReaderMatrix);
		
		// A target of 0 moves right (x grows toward 0) and any other target moves left. Example: x
		// -300, speed 120, target 0 gives -180, then -60, then -60+120 = 60 is not below 0, so x
		// clamps to 0. The clamp stops overshoot, which the equality test above needs.
		if (mAniTargetPos == 0) {
			if (mDrawXPos + mFlowSpeed < mAniTargetPos)
				mDrawXPos = mDrawXPos + mFlowSpeed;
			else
				mDrawXPos = mAniTargetPos;
		}
		else {
			if (mDrawXPos - mFlowSpeed > mAniTargetPos) {
				mDrawXPos = mDrawXPos - mFlowSpeed;
			}
			else
				mDrawXPos = mAniTargetPos;
		}
		
		imgReaderMatrix[Matrix.MTRANS_X] = mDrawXPos;
		mMatrix.setValues(imgReaderMatrix);
		setImageMatrix(mMatrix);
		
		mAnimationHandler.sleep(mUpdateRate);
		
		invalidate();
	}	
}
