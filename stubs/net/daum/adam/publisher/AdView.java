// Stand-in for the Adam SDK's banner AdView (the SDK is not served and no ad server is reachable
// here): an empty view that asks for an ad each time it is resumed with a client id, and reports
// the failed load to its listener on the main thread as a network's answer would be.
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {

    public enum AnimationType {
        FLIP_HORIZONTAL
    }

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAdFailedListener mFailedListener;
    private String mClientId;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    // No ad is ever loaded, clicked or closed, and none is requested on a schedule, so these
    // settings have nothing to act on.
    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        mFailedListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public void setRequestInterval(int seconds) {
    }

    public void setAdCache(boolean cache) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void resume() {
        if (mClientId == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFailedListener != null)
                    mFailedListener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTP_FAILED, "no ad server");
            }
        });
    }

    public void pause() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mFailedListener = null;
    }
}
