/*
 * Carries the parameters of a request from the watch side, read from named intent extras, and lets
 * it travel between components as a Parcelable. The intent constructor replaces missing strings
 * with "" so getters return non-null, except that setCid may store null. writeToParcel and the
 * Parcel constructor must handle fields in the same order and with the same types, or values land
 * in the wrong fields.
 */
package com.lge.watchstore.lgwsstarter;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.watchstore.watchmanager.WatchCommand;

/**
 * This class is for data regarding requests from Watch side.
 * It contains data related with request and also implements Parcelable interface for implicit intent
 */
public class WatchRequestInfo implements Parcelable {
    /**
     * Stays null when the intent lacks the command extra, or when the parcel holds an unknown
     * name.
     */
    private WatchCommand mCommand =
            null; // WMcommand requested from Watch side
    private String mAppType = ""; // application type
    private String mAppId = ""; // application id
    private String mAppTitle = ""; // Get Application name from Watch Side
    private String mFileName = ""; // Ringtone File name
    private String mFilePath = ""; // Local file path in mobile
    private String mPackageName = "";
    private String mVersionCode = ""; // Version code from Watch side
    private boolean mShowNoti = true; // Set whether status bar shows progress on downloading
    /**
     * The intent constructor overwrites this default with 0 when the apiType extra is missing.
     */
    private int mApiType = -1;
    private long mFileSize = 0; // File Total size from Watch side
    private boolean mIsPreloadApp = false; // from Watch Side (false : Market App, true: preload App Sync)
    private String mCategoryID = ""; // from Watch Side
    private boolean mIsExistingDrm = false;
    private String mCid = ""; // for pre-install , from Watch Side.

    /**
     * creates request info from the extras of the given intent
     */
    public WatchRequestInfo(Intent intent) {
        // The cast succeeds only if the extra was stored as a WatchCommand; a missing extra gives
        // null.
        mCommand = (WatchCommand) intent.getSerializableExtra("WatchManager_Command");
        mFilePath = intent.getStringExtra("WatchManager_FILEPATH");
        // Normalises a missing extra to "", so getFilePath never returns null after this
        // constructor.
        mFilePath = checkNullString(mFilePath);

        mFileSize = intent.getLongExtra("WatchManager_FILESIZE", 0);

        mAppId = intent.getStringExtra("AppID");
        mAppId = checkNullString(mAppId);

        mPackageName = intent.getStringExtra("APP_PACKAGE_NAME");
        mPackageName = checkNullString(mPackageName);

        mAppTitle = intent.getStringExtra("WatchManager_APP_TITLE");
        mAppTitle = checkNullString(mAppTitle);

        mVersionCode = intent.getStringExtra("APP_VERSIONCODE");
        mVersionCode = checkNullString(mVersionCode);

        mShowNoti = intent.getBooleanExtra("Notification_state",true);

        mFileName = intent.getStringExtra("Ringtone File Name");
        mFileName = checkNullString(mFileName);

        mApiType = intent.getIntExtra("apiType", 0);

        mIsPreloadApp = intent.getBooleanExtra("isPreloadApp", false);

        mIsExistingDrm = intent.getBooleanExtra("isExistingDrm", false);

        mCid = intent.getStringExtra("cid");
        mCid = checkNullString(mCid);

        mCategoryID = intent.getStringExtra("categoryID");
        mCategoryID = checkNullString(mCategoryID);
    }

    /**
     * Returns the input unchanged, or "" for null, so "abc" stays "abc" and null becomes "".
     */
    private String checkNullString(String str) {
        String result = "";

        if (str != null)
            result = str;

        return result;
    }

    // getter
    public WatchCommand getCommand() {
        return mCommand;
    }

    public String getAppType() {
        return mAppType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public boolean isShowNoti() {
        return mShowNoti;
    }

    public int getApiType() {
        return mApiType;
    }

    public boolean isPreloadApp() {
        return mIsPreloadApp;
    }

    public boolean isExistingDrm() {
        return mIsExistingDrm;
    }

    public String getCid() {
        return mCid;
    }

    public String getCategoryID() {
        return mCategoryID;
    }

    /**
     * Stores the value as given with no null check, unlike the intent constructor.
     */
    public void setCid(String cid) {
        this.mCid = cid;
    }

    // This method is for debugging
    @Override
    public String toString() {
        return "WatchRequestInfo{" +
                "mWMcommand=" + mCommand +
                ", mAppType=" + mAppType +
                ", mAppId='" + mAppId + '\'' +
                ", mAppTitle='" + mAppTitle + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mVersionCode='" + mVersionCode + '\'' +
                ", mShowNoti=" + mShowNoti + '\'' +
                ", mApiType='" + mApiType + '\'' +
                ", mIsPreloadApp='" + mIsPreloadApp + '\'' +
                ", mIsExisting ='" + mIsExistingDrm + '\'' +
                ", mCID ='" + mCid + '\'' +
                '}';
    }

    ////////////////////////////////////////// Start to implement Parcelable
    /**
     * private constructor for Parcelable
     */
    private WatchRequestInfo(Parcel in) {
        try {
            // A null command is written as "", and valueOf("") throws IllegalArgumentException,
            // which is caught here to restore null.
            mCommand = WatchCommand.valueOf(in.readString());
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            mCommand = null;
        }

        // Each read below mirrors one write in writeToParcel; adding a field means adding it at
        // the same position in both methods.
        mAppType = in.readString();
        mAppId = in.readString();
        mAppTitle = in.readString();
        mFileName = in.readString();
        mFilePath = in.readString();
        mFileSize = in.readLong();
        mPackageName = in.readString();
        mVersionCode = in.readString();
        // The title is written twice, so it is read twice to stay aligned; the second read is the
        // one kept.
        mAppTitle = in.readString();
        // Booleans travel as ints, with 1 meaning true and any other value false.
        mShowNoti = (in.readInt() == 1 ? true : false);
        mApiType = in.readInt();
        mIsPreloadApp = (in.readInt() == 1 ? true : false);
        mIsExistingDrm = (in.readInt() == 1 ? true : false);
        mCid = in.readString();
        mCategoryID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is sent by name rather than serialized, and "" stands for null.
        dest.writeString(mCommand == null ? "" : mCommand.name());
        dest.writeString(mAppType);
        dest.writeString(mAppId);
        dest.writeString(mAppTitle);
        dest.writeString(mFileName);
        dest.writeString(mFilePath);
        dest.writeLong(mFileSize);
        dest.writeString(mPackageName);
        dest.writeString(mVersionCode);
        // This second title write keeps the slot the Parcel constructor reads back into mAppTitle.
        dest.writeString(mAppTitle);
        dest.writeInt(mShowNoti ? 1 : 0);
        dest.writeInt(mApiType);
        dest.writeInt(mIsPreloadApp ? 1 : 0);
        dest.writeInt(mIsExistingDrm ? 1 : 0);
        dest.writeString(mCid);
        dest.writeString(mCategoryID);
    }

    /**
     * Required by Parcelable so the framework can rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<WatchRequestInfo> CREATOR = new Parcelable.Creator<WatchRequestInfo>() {

        @Override
        public WatchRequestInfo createFromParcel(Parcel source) {
            return new WatchRequestInfo(source);
        }

        @Override
        public WatchRequestInfo[] newArray(int size) {
            return new WatchRequestInfo[size];
        }

    };
}
