package com.lge.camera.managers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.camera.file.FileManager;
import com.lge.camera.util.BitmapManagingUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.SharedPreferenceUtil;
import com.lge.camera.util.UpdateThumbnailRequest;

/**
 * The last picture taken: its thumbnail, opening it in the gallery and deleting it.
 */
public class ReviewThumbnailManager extends ManagerInterfaceImpl {
    private Uri mLastUri = null;
    private boolean mEnabled = true;

    public ReviewThumbnailManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    /**
     * Saves report here from the save thread; the thumbnail is set on the main thread.
     */
    public void addRequest(final UpdateThumbnailRequest request) {
        mGet.runOnUiThread(new HandlerRunnable() {
            public void removeRunnable() {
                mGet.removePostRunnable(this);
            }

            public void handleRun() {
                mLastUri = request.mUri;
                Bitmap thumbnail = BitmapManagingUtil.getRotatedImage(request.mBitmap, request.mDegree, false);
                mGet.setReviewThumbBmp(thumbnail);
            }
        });
    }

    /**
     * The picture of this session, else the last one the camera saved.
     */
    private Uri getLastUri() {
        if (mLastUri == null) {
            String saved = SharedPreferenceUtil.getLastThumbnailUri(getAppContext());
            return saved == null ? null : Uri.parse(saved);
        }
        return mLastUri;
    }

    public void launchGallery() {
        launchGallery(getLastUri());
    }

    /**
     * With no gallery to show the picture, the enable-gallery dialog (5) is offered.
     */
    public void launchGallery(Uri uri) {
        if (uri == null || !mEnabled) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/jpeg");
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CamLog.w("CameraApp", "no gallery : " + e);
            mGet.showDialog(5);
        }
    }

    /**
     * This camera shows no quick view after a shot.
     */
    public boolean isQuickViewAniStarted() {
        return false;
    }

    public void hideQuickView(boolean animation) {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The thumbnail has no button here, so no pressed state shows.
     */
    public void setPressed(boolean pressed) {
    }

    /**
     * Yes deletes the last picture, its row and its thumbnail; no keeps it.
     */
    public void doButtonClickInDeleteConfirmDialog(boolean ok) {
        if (!ok) {
            return;
        }
        Uri uri = getLastUri();
        if (uri != null) {
            FileManager.deleteFile(getAppContext(), uri);
            SharedPreferenceUtil.saveLastThumbnail(getAppContext(), null);
        }
        mLastUri = null;
        mGet.setReviewThumbBmp(null);
    }
}
