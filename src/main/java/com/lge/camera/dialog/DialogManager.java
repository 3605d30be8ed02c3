/*
 * Creates, tracks and rotates the app's dialogs. showDialogPopup records the requested id in
 * mDialogId. Ids 2–6 and 122–126 are built as RotateDialog subclasses and stored in mRotateDialogs
 * under that id, and any other id falls through to Activity.showDialog. All stored dialogs are
 * rotated together to the host's orientation degree. Dismissal, back-key handling and the
 * visibility checks act only on the dialog stored under the current mDialogId, and onDismiss
 * resets that id to -1.
 */
package com.lge.camera.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.util.TypedValue;

import com.lge.app.remoteshutter.R;

public class DialogManager {
    /**
     * Last degree pushed to the dialogs. setOrientationDegree compares against it to skip
     * redundant rotations.
     */
    private int mDegree;
    /**
     * Id of the most recently requested dialog, or -1 when none. The dismiss and visibility
     * methods reach only this entry of mRotateDialogs.
     */
    private int mDialogId;
    private CamDialogInterface mGet;
    /**
     * Rotatable dialogs keyed by dialog id. Showing the same id again replaces the stored
     * instance.
     */
    private SparseArray<RotateDialog> mRotateDialogs;

    public DialogManager(CamDialogInterface get) {
        this.mDegree = 0;
        this.mDialogId = -1;
        this.mRotateDialogs = new SparseArray<>();
        this.mGet = null;
        this.mGet = get;
    }

    public int getDialogID() {
        return this.mDialogId;
    }

    public void showDialogPopup(int id) {
        showDialogPopup(id, null, true);
    }

    /**
     * Example: id 124 goes to onCreateRotateableDialog, which builds a storage-full dialog with
     * the internal-storage second message and stores it at key 124. Every stored dialog is then
     * rotated to the current degree.
     */
    public void showDialogPopup(int id, String orientation, boolean resetRotation) {
        this.mDialogId = id;
        switch (id) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
                onCreateRotateableDialog(id);
                // mDegree is updated before rotating, so a following onConfigurationChanged that
                // reports the same degree does nothing.
                this.mDegree = this.mGet.getOrientationDegree();
                setDegree(this.mGet.getOrientationDegree());
                return;
            default:
                this.mGet.getActivity().showDialog(id);
                return;
        }
    }

    /**
     * Rotates every stored dialog, not only the current one. Null entries are skipped.
     */
    public void setDegree(int degree) {
        if (this.mRotateDialogs != null) {
            for (int i = 0; i < this.mRotateDialogs.size(); i++) {
                RotateDialog dialog = this.mRotateDialogs.valueAt(i);
                if (dialog != null) {
                    dialog.setDegree(degree);
                }
            }
        }
    }

    /**
     * Shared builder for ids 122–126, which differ only in the message resource.
     */
    private void createStorageFullDialog(int dialogId, int messageResId) {
        StorageFullRotatableDialog dialog = new StorageFullRotatableDialog(this.mGet, messageResId);
        dialog.create();
        this.mRotateDialogs.put(dialogId, dialog);
    }

    public void onCreateRotateableDialog(int id) {
        switch (id) {
            case 2:
                DeleteRotatableDialog dialog_delete = new DeleteRotatableDialog(this.mGet);
                dialog_delete.create();
                this.mRotateDialogs.put(id, dialog_delete);
                return;
            case 3:
                GeoTagRotatableDialog dialog_geo = new GeoTagRotatableDialog(this.mGet);
                dialog_geo.create();
                this.mRotateDialogs.put(id, dialog_geo);
                return;
            case 4:
                // Ids 4 and 6 both use ProgressRotatableDialog with different messages. doBackKey
                // and isProgressDialogVisible treat exactly these two ids as progress dialogs.
                ProgressRotatableDialog dialog_proccess = new ProgressRotatableDialog(this.mGet);
                dialog_proccess.create(R.string.pd_message_processing);
                this.mRotateDialogs.put(id, dialog_proccess);
                return;
            case 5:
                EnableGalleryRotatableDialog dialog_galleyr = new EnableGalleryRotatableDialog(this.mGet);
                dialog_galleyr.create();
                this.mRotateDialogs.put(id, dialog_galleyr);
                return;
            case 6:
                ProgressRotatableDialog dialog_saving = new ProgressRotatableDialog(this.mGet);
                dialog_saving.create(R.string.msg_save_progress);
                this.mRotateDialogs.put(id, dialog_saving);
                return;
            case 122:
                createStorageFullDialog(id, R.string.storage_full_msg_1_internal);
                return;
            case 123:
                createStorageFullDialog(id, R.string.storage_full_msg_1_external);
                return;
            case 124:
                createStorageFullDialog(id, R.string.storage_full_msg_2_internal);
                return;
            case 125:
                createStorageFullDialog(id, R.string.storage_full_msg_2_external);
                return;
            case 126:
                createStorageFullDialog(id, R.string.storage_full_msg_3);
                return;
            default:
                return;
        }
    }

    /**
     * Re-reads the degree from the host. setOrientationDegree rotates only if it differs from
     * mDegree.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        setOrientationDegree(this.mGet.getOrientationDegree());
    }

    /**
     * Pausing closes the current rotatable dialog through its own onDismiss.
     */
    public void onPause() {
        onDismissRotateDialog();
    }

    public void setOrientationDegree(int iDegree) {
        if (this.mDegree != iDegree) {
            this.mDegree = iDegree;
            setDegree(this.mDegree);
        }
    }

    /**
     * Shows a non-cancelable alert whose single button finishes the given activity, so leaving the
     * screen is the only way out. The icon comes from a theme attribute resolved into
     * out.resourceId.
     */
    public static void showErrorAndFinish(final Activity app, int id) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.finish();
            }
        };
        TypedValue out = new TypedValue();
        app.getTheme().resolveAttribute(16843605, out, true);
        new AlertDialog.Builder(app).setCancelable(false).setTitle("error").setMessage("Error").setNeutralButton("OK", buttonListener).setIcon(out.resourceId).show();
    }

    /**
     * Calls the dialog's own onDismiss, which in some subclasses also notifies the host or
     * finishes the activity, then drops it from the map. mDialogId is left unchanged here.
     */
    public void onDismissRotateDialog() {
        RotateDialog dialog = this.mRotateDialogs.get(this.mDialogId);
        if (dialog != null) {
            dialog.onDismiss();
            this.mRotateDialogs.remove(this.mDialogId);
        }
    }

    /**
     * Removes the current entry without calling its onDismiss, then clears the id to -1.
     */
    public void onDismiss() {
        if (isRotateDialogVisible()) {
            this.mRotateDialogs.remove(this.mDialogId);
        }
        this.mDialogId = -1;
    }

    public boolean isRotateDialogVisible() {
        return this.mRotateDialogs.get(this.mDialogId) != null;
    }

    /**
     * Returns true when the back key was consumed by closing the current dialog. It returns false
     * for progress dialogs (4 and 6) and when no rotatable dialog is current, so the caller
     * handles the key.
     */
    public boolean doBackKey() {
        if (!isRotateDialogVisible() || getDialogID() == 4 || getDialogID() == 6) {
            return false;
        }
        onDismissRotateDialog();
        return true;
    }

    /**
     * "Visible" here means stored under the current id, not checked on screen.
     */
    public boolean isProgressDialogVisible() {
        return isRotateDialogVisible() && (getDialogID() == 4 || getDialogID() == 6);
    }
}
