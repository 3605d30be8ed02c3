/*
 * Owns one TextureView placed under the activity's other views and passes its surface callbacks to
 * whichever listener currently holds it. acquireTextureView sets the listener and replays a
 * texture that is already available, and releaseAcquired drops the listener so callbacks are
 * ignored. unbindTextureView detaches the view for good; after that the getters return null or
 * GONE and the setters do nothing.
 */
package com.lge.camera.components;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The preview's TextureView, put first into the activity's root frame so that everything else
 * draws over it. Texture callbacks reach the listener that has acquired it.
 */
public class CameraTextureView implements TextureView.SurfaceTextureListener {
    private TextureView mTextureView;
    /**
     * Null means no holder: callbacks are dropped and a destroyed texture is allowed to be
     * released.
     */
    private CameraTextureListener mListener = null;

    public interface CameraTextureListener {
        void onTextureAvaliable(SurfaceTexture texture, int width, int height);

        void onTextureSizeChanged(SurfaceTexture texture, int width, int height);

        boolean onTextureDestroyed(SurfaceTexture texture);

        void onTextureUpdated(SurfaceTexture texture);
    }

    public CameraTextureView(Activity activity) {
        mTextureView = new TextureView(activity);
        mTextureView.setSurfaceTextureListener(this);
        // The activity must already have its content view set, or getChildAt(0) yields null and
        // the add fails.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // Index 0 puts the view below the existing children, and -1 is MATCH_PARENT in both
        // directions.
        root.addView(mTextureView, 0, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
    }

    /**
     * A texture that is already available is reported to the new listener at once.
     */
    public void acquireTextureView(CameraTextureListener listener) {
        mListener = listener;
        if (mTextureView != null && mTextureView.isAvailable() && listener != null) {
            // The sizes are the view's current ones, since the texture is already live.
            listener.onTextureAvaliable(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    public boolean isAcquiredListener() {
        return mListener != null;
    }

    public void releaseAcquired(boolean hide) {
        mListener = null;
        if (hide) {
            // 4 is View.INVISIBLE.
            setTextureVisibility(4);
        }
    }

    public void unbindTextureView() {
        mListener = null;
        if (mTextureView != null) {
            // The listener is cleared before the view is removed, so detaching the view sends no
            // callback here.
            mTextureView.setSurfaceTextureListener(null);
            ViewGroup parent = (ViewGroup) mTextureView.getParent();
            if (parent != null) {
                parent.removeView(mTextureView);
            }
            mTextureView = null;
        }
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mTextureView != null ? mTextureView.getSurfaceTexture() : null;
    }

    public void setTextureVisibility(int visibility) {
        if (mTextureView != null) {
            mTextureView.setVisibility(visibility);
        }
    }

    public int getTextureVisibility() {
        // 8 is View.GONE, reported once the view has been unbound.
        return mTextureView != null ? mTextureView.getVisibility() : 8;
    }

    public void setLayoutParams(FrameLayout.LayoutParams params) {
        if (mTextureView != null) {
            mTextureView.setLayoutParams(params);
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (mListener != null) {
            mListener.onTextureAvaliable(texture, width, height);
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (mListener != null) {
            mListener.onTextureSizeChanged(texture, width, height);
        }
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // True lets the TextureView release the SurfaceTexture. Without a holder it is always
        // released; otherwise the holder decides.
        return mListener == null || mListener.onTextureDestroyed(texture);
    }

    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (mListener != null) {
            mListener.onTextureUpdated(texture);
        }
    }
}
