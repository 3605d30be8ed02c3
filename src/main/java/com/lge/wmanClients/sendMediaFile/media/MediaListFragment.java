/*
 * Lists the images or music files of one folder for selection and returns the chosen paths to the
 * caller. onCreate reads the media type and folder from the launching intent and starts a
 * background task that queries MediaStore and, for music, looks up album art paths. When that task
 * finishes, it builds a MediaListAdapter over the same item list and installs a scroll listener
 * that drives the static sScrollVisble flag, which the adapter reads to defer image thumbnails.
 * Clicks on the activity's select-all box, up-folder icon and OK or Cancel buttons come back here;
 * OK puts the checked paths in a "fileList" result extra and finishes.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.wmanClients.sendMediaFile.R;
import com.lge.wmanClients.sendMediaFile.main.MainActivity;
import com.lge.wmanClients.sendMediaFile.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaListFragment extends Fragment
                               implements View.OnClickListener {

    private static final String TAG = "MediaListFragment";
    private static final String SLASH = "/";
    private static final String EMPTY_STRING = "";
    /**
     * Static and read by the adapter: true while the list is dragging or settling, so image
     * thumbnails are not loaded mid-scroll.
     */
    public static boolean sScrollVisble = false;

    private RecyclerView mMediaView;
    private RecyclerView.Adapter<MediaListAdapter.ViewHolder> mMediaAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog mLoagindDialog;

    private Button mSendBtn;

    /**
     * Filled on the background thread by queryImagesAndMusic, then handed by reference to the
     * adapter, which updates checked states in place; sendSelectedFiles reads them back.
     */
    ArrayList<MediaListItem> mMediaStoreInfo = new ArrayList<MediaListItem>();
    private String mMediaType = "image";
    /**
     * -1 means no folder filter; getMediaSelection and getMediaSelectionArgs test for it.
     */
    private int mBucketAlbumId = -1;
    private String mFolderName = EMPTY_STRING;
    private String mBucketAlbumPath = EMPTY_STRING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any mediaType other than "image" is treated as music. A missing bucketAlbumId extra
        // becomes 0 rather than -1, so the folder filter stays on; a null intent keeps the field
        // defaults.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String mediaType = intent.getStringExtra("mediaType");
            int bucketAlbumId = intent.getIntExtra("bucketAlbumId", 0);
            mMediaType = "image".equals(mediaType) ? "image" : "music";
            mBucketAlbumId = bucketAlbumId;
            mFolderName = intent.getStringExtra("folderName");
            mBucketAlbumPath = intent.getStringExtra("bucketAlbumPath");

            Log.d(TAG, "media type=      " + mMediaType);
            Log.d(TAG, "bucket album id= " + mBucketAlbumId);
            Log.d(TAG, "folder name= " + mFolderName);
            Log.d(TAG, "bucket album path= " + mBucketAlbumPath);
        }
        // The task starts before onCreateView, and its onPostExecute relies on mMediaView having
        // been set by then.
        new LoadFilesTask(mMediaType, mBucketAlbumId).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootRview = inflater.inflate(R.layout.smf_media_recycler_view, container, false);
        mMediaView = (RecyclerView) rootRview.findViewById(R.id.smf_media_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMediaView.setLayoutManager(mLayoutManager);

        // The select-all box, up-folder icon and both bottom buttons live in the activity layout
        // but share this fragment as listener; onClick tells them apart by view class and button
        // text.
        getActivity().findViewById(R.id.smf_media_activity_check_all).setOnClickListener(this);
        getActivity().findViewById(R.id.smf_media_activity_up_folder).setOnClickListener(this);

        mSendBtn = (Button) getActivity().findViewById(R.id.bt_right);
        mSendBtn.setText(R.string.smf_ok);
        mSendBtn.setOnClickListener(this);
        // Send stays disabled until something is checked; the adapter and onSelectAll enable it
        // later through CommonUtils.
        mSendBtn.setEnabled(false);
        mSendBtn.setFocusable(false);

        Button cancelBtn = (Button) getActivity().findViewById(R.id.bt_left);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setText(R.string.smf_cancel);

        final TextView folderNameView = (TextView) getActivity().findViewById(R.id.smf_media_activity_folder_name);
        folderNameView.setText(SLASH + mFolderName);

        CommonUtils.setSelectedTextView(getActivity(), 0);
        return rootRview;
    }

    /**
     * Runs on the task's background thread. It makes one MediaStore query built from the getMedia
     * helpers and turns each row into an unchecked item appended to mMediaStoreInfo, then
     * loadAlbumArts fills in art paths; it returns the number of rows added.
     */
    private long queryImagesAndMusic() {
        long mediaCount = 0;
        Cursor data = null;

        try {
            ContentResolver resolver = getActivity().getContentResolver();
            data = resolver.query(getMediaUri(), getMediaProjection(), getMediaSelection(),
                    getMediaSelectionArgs(), getMediaOrderBy());

            if (data != null && data.getCount() > 0) {
                int colIdIndex = data.getColumnIndex(MediaStore.MediaColumns._ID);
                int colDataIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
                int colSizeIndex = data.getColumnIndex(MediaStore.MediaColumns.SIZE);
                int colAlbumIdIndex = data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                // Orientation exists only in the image projection and album id only in the audio
                // one, so each index is read only for its own type.
                int colOritation = data.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                while (data.moveToNext()) {
                    MediaListItem mediaStore = new MediaListItem();
                    mediaStore.setId(data.getString(colIdIndex));
                    mediaStore.setData(data.getString(colDataIndex));
                    mediaStore.setCheckedState(false);
                    mediaStore.setSize(data.getInt(colSizeIndex));
                    if (isMusic()) {
                        mediaStore.setAlbumId(data.getLong(colAlbumIdIndex));
                    }
                    if (isImage()) {
                        mediaStore.setOrientation(data.getInt(colOritation));
                    }
                    mMediaStoreInfo.add(mediaStore);
                    mediaCount++;
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            if (data != null) {
                data.close();
            }
        }

        // Runs after the cursor is closed because it needs every item's album id.
        loadAlbumArts();
        return mediaCount;
    }

    /**
     * Music only: fetches art paths for all album ids in a single query and maps each id to its
     * path, then sets each item's art. Items whose album has no row get null, which the adapter
     * treats as having no art.
     */
    private void loadAlbumArts() {
        if (isMusic()) {
            Cursor data = null;
            Map<Long, String> albumArtMap = new HashMap<Long, String>();
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                data = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART
                }, MediaStore.Audio.Albums._ID + " in (" + getAllAlbumIds() + ")", null, null);

                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {
                        long albumId = data.getLong(0);
                        String albumArtPath = data.getString(1);
                        albumArtMap.put(albumId, albumArtPath);
                    }
                }
            } finally {
                if (data != null) {
                    data.close();
                }
            }
            for (MediaListItem media : mMediaStoreInfo) {
                long albumId = media.getAlbumId();
                String albumArtPath = albumArtMap.get(albumId);
                media.setAlbumArt(albumArtPath);
            }
        }
    }

    /**
     * Joins all items' album ids with commas for the IN clause, for example ids 12, 12, 40 give
     * "12,12,40"; repeats are kept.
     */
    private String getAllAlbumIds() {
        if (!isMusic()) {
            Log.d(TAG, "getAllAlbumIds(): media type is not MUSIC");
            return EMPTY_STRING;
        }

        StringBuffer albumIdsBuffer = new StringBuffer();
        for (int i = 0; i < mMediaStoreInfo.size(); i++) {
            if (i != 0) {
                // if not first item then append "," before item
                albumIdsBuffer.append(',');
            }
            albumIdsBuffer.append(mMediaStoreInfo.get(i).getAlbumId());
        }
        return albumIdsBuffer.toString();
    }

    private Uri getMediaUri() {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (isMusic()) {
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return mediaUri;
    }

    /**
     * Both projections share id, path and size; the fourth column is orientation for images and
     * album id for music, matching what queryImagesAndMusic reads.
     */
    private String[] getMediaProjection() {
        String[] mediaProjection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        String[] audioProjection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Audio.Media.ALBUM_ID
        };
        if (isMusic()) {
            mediaProjection = audioProjection;
        }
        return mediaProjection;
    }

    /**
     * Images filter by BUCKET_ID through a ? argument, while music matches files whose path starts
     * with the folder path. Single quotes are doubled so the path stays inside the quoted literal,
     * for example /sdcard/It's gives _data like '/sdcard/It''s/%'.
     */
    private String getMediaSelection() {
        String selection = EMPTY_STRING;
        if (-1 != mBucketAlbumId) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            String escapedBucketAlbumPath = mBucketAlbumPath;
            escapedBucketAlbumPath = escapedBucketAlbumPath.replace("'", "''");

            if (isMusic()) {
                selection = MediaStore.Audio.Media.DATA + " like '" + escapedBucketAlbumPath + "/%'";
            }
        }
        return selection;
    }

    /**
     * Supplies the bucket id for the image ? placeholder; music returns null because its selection
     * embeds the path directly.
     */
    private String[] getMediaSelectionArgs() {
        String[] selectionArgs = null;
        if (-1 != mBucketAlbumId) {
            selectionArgs = new String[] {
                Integer.toString(mBucketAlbumId)
            };

            if (isMusic()) {
                selectionArgs = null;
            }
        }
        return selectionArgs;
    }

    /**
     * Newest files first by DATE_ADDED.
     */
    private String getMediaOrderBy() {
        String orderBy = MediaStore.Images.ImageColumns.DATE_ADDED + " desc ";
        if (isMusic()) {
            orderBy = MediaStore.Audio.Media.DATE_ADDED + " desc ";
        }
        return orderBy;
    }

    /**
     * Called on the main thread after loading; the adapter shares mMediaStoreInfo and gets the
     * activity as its context.
     */
    private void updateUI() {
        mMediaAdapter = new MediaListAdapter(mMediaType, mMediaStoreInfo, getActivity());
        mMediaView.setAdapter(mMediaAdapter);
        mMediaView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When scrolling stops, the flag is cleared and every visible row rebinds,
                        // so image thumbnails skipped during the scroll load now.
                        sScrollVisble = false;
                        mMediaAdapter.notifyDataSetChanged(); // to set thumbnail
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        sScrollVisble = true;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        sScrollVisble = true;
                        break;

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) { // from Check all checkbox
            onSelectAll((CheckBox) v);
        } else if (v instanceof ImageView) {
            getActivity().finish();
        } else if (v instanceof Button) {
            // Both bottom buttons share this listener and are told apart by their label, which
            // onCreateView set from the same strings.
            String clickText = ((Button) v).getText().toString();
            String sendText = getString(R.string.smf_ok);
            String cancelText = getString(R.string.smf_cancel);
            Log.d(TAG, "onClick = " + ((Button) v).getText());
            if (sendText.equals(clickText)) {
                String watchName = CommonUtils.getWatchName(getActivity());
                String willBeSentString = getString(R.string.smf_file_will_be_sent, watchName);
                Toast.makeText(getActivity(), willBeSentString, Toast.LENGTH_LONG).show();
                sendSelectedFiles();
            } else if (cancelText.equals(clickText)) {
                getActivity().finish();
            }
        }
    }

    /**
     * Checkboxes of the rows currently attached are set directly so they change without a rebind,
     * then every item's state is set, including items off screen. The count is the list size when
     * checked and 0 otherwise, and the send button follows the box.
     */
    private void onSelectAll(CheckBox map) {
        boolean isChecked = map.isChecked();
        int childCount = mMediaView.getChildCount();
        int selectedCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = mMediaView.getChildAt(i);
            CheckBox checkbox = (CheckBox) child.findViewById(R.id.list_checkbox);
            checkbox.setChecked(isChecked);
        }
        for (MediaListItem media : mMediaStoreInfo) {
            media.setCheckedState(isChecked);
            if (isChecked) {
                selectedCount++;
            }
        }
        CommonUtils.setSelectedTextView(getActivity(), selectedCount);
        CommonUtils.setStatusSendButton(getActivity(), isChecked);
    }

    /**
     * Collects the paths of checked items in list order, returns them as the string list extra
     * "fileList" with RESULT_OK, then closes the activity.
     */
    private void sendSelectedFiles() {
        // get selected files
        boolean isChecked;
        String filePath;
        ArrayList<String> appendPathList = new ArrayList<>();
        for (MediaListItem media : mMediaStoreInfo) {
            isChecked = media.getCheckedState();
            if (isChecked) {
                filePath = media.getData();
                appendPathList.add(filePath);
                Log.d(TAG, "selected file path = " + filePath);
            }
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("fileList", appendPathList);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private boolean isImage() {
        return "image".equals(mMediaType);
    }

    private boolean isMusic() {
        return "music".equals(mMediaType);
    }

    /**
     * Loads media off the main thread: it shows a progress dialog, runs queryImagesAndMusic, then
     * builds the list and closes the dialog on the main thread.
     */
    private class LoadFilesTask extends AsyncTask<String, Integer, Long> {

        private String mMediaType = "image";
        private int mBucketAlbumId = -1;

        public LoadFilesTask(String mediaType, int bucketId) {
            mMediaType = mediaType;
            mBucketAlbumId = bucketId;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable by the user; onPostExecute dismisses it after the
            // adapter is installed.
            mLoagindDialog = ProgressDialog.show(getActivity(), null, "로딩중...", true, true);
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            return Long.valueOf(queryImagesAndMusic());
        }

        @Override
        protected void onPostExecute(Long result) {
            updateUI();
            mLoagindDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
