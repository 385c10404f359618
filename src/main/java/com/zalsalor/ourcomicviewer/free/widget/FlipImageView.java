package com.zalsalor.ourcomicviewer.free.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalsalor.ourcomicviewer.free.ImageViewMgr;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

/**
 * Page curl between two pages: the front page is turned away from the edge that was clicked, one
 * step per handler tick, uncovering the back page under it; when it is turned the manager is told,
 * and it releases both bitmaps.
 */
public class FlipImageView extends View {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "FlipImageView";
	
	ImageViewMgr mComicViewMgr = null;
	
	private Bitmap mFrontBitmap = null;
	private Bitmap mBackBitmap = null;
	private int mClickArea = ImageViewMgr.CLICK_RIGHT;
	private int mCurlSpeed = 0;
	// Distance the turning edge has moved from the clicked side of the page.
	private int mCurlPos = 0;
	
	private Paint mEdgePaint = new Paint();
	private CurlAnimationHandler mAnimationHandler = new CurlAnimationHandler();
	
	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEdgePaint.setColor(Color.GRAY);
		mEdgePaint.setStrokeWidth(4);
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Must be set before a curl reaches its end, where the manager is called.
	 */
	public void setComicViewMgr(ImageViewMgr comicViewMgr) {
		mComicViewMgr = comicViewMgr;
	}
	
	/**
	 * Starts turning front away over back from the CLICK_LEFT or CLICK_RIGHT edge, moving speed
	 * pixels every Utilities.ANI_UPDATE_TIME ms.
	 */
	public void startPageCurlImage(Bitmap front, Bitmap back, int clickArea, int speed) {
		mFrontBitmap = front;
		mBackBitmap = back;
		mClickArea = clickArea;
		mCurlSpeed = speed;
		mCurlPos = 0;
		
		// The first step runs at once: it moves the edge one step and queues the next tick.
		CurlAnimationStep();
	}
	
	@SuppressLint("HandlerLeak")
	class CurlAnimationHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			CurlAnimationStep();
		}
		
		public void sleep(long delayMillis) {
			// Only one tick is ever pending, so starting again during a curl does not add a second
			// chain.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	private void CurlAnimationStep() {
		// With nothing to turn no tick is queued, so the chain stops here.
		if (mFrontBitmap == null)
			return;
		
		if (mCurlPos >= mFrontBitmap.getWidth()) {
			// The manager recycles both bitmaps, so they are let go of first and never drawn again.
			mFrontBitmap = null;
			mBackBitmap = null;
			invalidate();
			mComicViewMgr.endPageCurlAnimation();
			return;
		}
		
		// Clamped so the last frame is fully turned; speed must be above 0 or the end is never
		// reached. Width 600 at speed 80 goes 80, 160 … 560, then 600, and the tick after that
		// ends it.
		mCurlPos = Math.min(mCurlPos + mCurlSpeed, mFrontBitmap.getWidth());
		mAnimationHandler.sleep(Utilities.ANI_UPDATE_TIME);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap front = mFrontBitmap;
		Bitmap back = mBackBitmap;
		// After the end both fields are null, so a draw still queued shows no page.
		if (front == null || back == null || front.isRecycled() || back.isRecycled())
			return;
		
		// Both pages are centred in the view, as the main view shows a page that fits.
		canvas.drawBitmap(back, (getWidth() - back.getWidth()) / 2f, (getHeight() - back.getHeight()) / 2f, null);
		
		int left = (getWidth() - front.getWidth()) / 2;
		int top = (getHeight() - front.getHeight()) / 2;
		int edge;
		canvas.save();
		// From the left edge the front keeps the part right of the edge; otherwise the part left
		// of it.
		if (mClickArea == ImageViewMgr.CLICK_LEFT) {
			edge = left + mCurlPos;
			canvas.clipRect(edge, top, left + front.getWidth(), top + front.getHeight());
		} else {
			edge = left + front.getWidth() - mCurlPos;
			canvas.clipRect(left, top, edge, top + front.getHeight());
		}
		canvas.drawBitmap(front, left, top, null);
		canvas.restore();
		// Drawn after restore so the clip does not cut the edge line.
		canvas.drawLine(edge, top, edge, top + front.getHeight(), mEdgePaint);
	}
}
