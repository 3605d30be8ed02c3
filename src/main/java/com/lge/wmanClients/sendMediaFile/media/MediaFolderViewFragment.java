/*
 * Loads the media folders of one type off the main thread and lists them in a RecyclerView.
 * onCreate reads the type, sets up the action bar and starts LoadFilesTask, and onCreateView
 * builds the list and empty views. The task queries MediaStore on a worker thread and adds one
 * MediaFolderItem per distinct parent folder to mMediaFolderItemList, with an "all" entry in
 * front. Back on the main thread, it either shows the empty layout or gives the list to a
 * MediaFolderAdapter. The static sScrollVisble flag, which the scroll listener here sets, tells
 * the adapter whether to draw icons.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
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
import android.widget.ImageView;

import com.lge.wmanClients.sendMediaFile.R;

import java.io.File;
import java.util.ArrayList;

public class MediaFolderViewFragment extends Fragment {

    private static final String TAG = "MediaFolderViewFragment";

    private RecyclerView mMediaView;
    String mMediaType = "";
    /**
     * The worker thread fills this list. The adapter receives it only in onPostExecute, after the
     * worker has finished with it.
     */
    ArrayList<MediaFolderItem> mMediaFolderItemList = new ArrayList<MediaFolderItem>();
    private ProgressDialog mLoagindDialog;
    private AsyncTask<String, Integer, Long> mLoadFilesTask;
    private RecyclerView.Adapter<MediaFolderAdapter.ViewHolder> mMediaAlbumAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mEmptyLayout;
    private ImageView mEmptyImage;
    /**
     * The application context, which the loading task uses: the fragment may be detached before the
     * task runs.
     */
    private Context mAppContext;
    /**
     * Because it is static, this flag is shared by every instance of the fragment and is read by
     * MediaFolderAdapter. It is true while the list is being dragged or is settling.
     */
    public static boolean sScrollVisble = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaType = getArguments().getString(MediaFolderActivity.INTENT_KEY_MEDIA_TYPE);
        Log.d(TAG, "mediaType=" + mMediaType);

        String title = mMediaType.equalsIgnoreCase(MediaFolderActivity.MEDIA_TYPE_IMAGE) ?
                getString(R.string.smf_goto_gallery) :
                getString(R.string.smf_goto_music);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(title);
            actionBar.show();
        }

        mAppContext = getActivity().getApplicationContext();
        // The task starts before onCreateView runs. Its result is applied in onPostExecute on the
        // main thread and uses the views that onCreateView creates.
        mLoadFilesTask = new LoadFilesTask().execute();
    }// onCreate()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smf_media_recycler_view, container, false);
        mMediaView = (RecyclerView) rootView.findViewById(R.id.smf_media_recycler_view);

        initEmptyLayout(rootView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mMediaView.setLayoutManager(mLayoutManager);

        return rootView;
    }// onCreateView()

    @Override
    public void onDestroy() {
        // A result that comes after the screen is gone is dropped, and the dialog goes with the
        // screen: onPostExecute would touch its views and a dialog whose window is closed.
        mLoadFilesTask.cancel(false);
        mLoagindDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Either view may be missing from the layout. Each null case is only logged, and
     * showEmptyLayout checks again before it uses the view.
     */
    private void initEmptyLayout(View rootView) {
        mEmptyLayout = rootView.findViewById(R.id.smf_media_recycler_view_empty_layout);
        if (mEmptyLayout == null) {
            Log.d(TAG, "empty layout is null");
        }
        mEmptyImage = (ImageView) rootView.findViewById(R.id.smf_media_recycler_view_empty_image);
        if (mEmptyImage == null) {
            Log.d(TAG, "empty image view is null");
        } else {
            if (mMediaType.equalsIgnoreCase(MediaFolderActivity.MEDIA_TYPE_IMAGE)) {
                mEmptyImage.setImageResource(R.drawable.ic_gallery_empty);
            } else {
                mEmptyImage.setImageResource(R.drawable.ic_music_empty);
            }
        }

    }

    /**
     * Returns the number of distinct folders found, not counting the "all" entry. Only an exact
     * "image" runs the image query; any other type runs the audio query.
     */
    private long findThumbList() {
        long totalCount;

        if (mMediaType.equals(MediaFolderActivity.MEDIA_TYPE_IMAGE)) {
            totalCount = queryImageFolderList();
        } else {
            totalCount = queryMusicFolderList();
        }

        return totalCount;
    }

    private void showEmptyLayout() {
        if (mEmptyLayout == null) {
            Log.d(TAG, "empty layout is null");
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private long queryImageFolderList() {
        Log.d(TAG, "queryImageFolderList");

        long returnValue = 0;
        final String[] projectionImage = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC
        };

        // Rows are sorted by bucket name, so new folders are appended in that order. The "all"
        // entry is inserted in front of them later.
        Cursor mediaCursor = mAppContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionImage,
                "1) GROUP BY 1,(2", // 그룹바이절/(2
                null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC");

        if (mediaCursor != null && mediaCursor.getCount() > 0) {

            int bucketIdCol = mediaCursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int dataCol = mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            int count = mediaCursor.getCount();

            while (mediaCursor.moveToNext()) {
                int bucketId = mediaCursor.getInt(bucketIdCol);
                String imagePath = mediaCursor.getString(dataCol);

                // Each file's parent directory is its folder, so many rows can map to one folder.
                // contains() compares items by path and keeps only the first. For example,
                // /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg give one "/sdcard/DCIM" entry,
                // carrying the bucket id of the first row.
                String folderPath = new File(imagePath).getParent();

                MediaFolderItem entry = new MediaFolderItem(bucketId, folderPath);
                if (!mMediaFolderItemList.contains(entry)) {
                    mMediaFolderItemList.add(entry);
                    // Only newly added folders are counted. Two images in one folder and one image
                    // elsewhere give 2.
                    returnValue++;
                }
            }
        }
        if (mediaCursor != null) {
            mediaCursor.close();
        }

        // The "all" entry is added after counting, at index 0, so the adapter shows it first. It
        // is not counted, so a type with no files still returns 0 and the empty layout is shown.
        MediaFolderItem allImageFolderEntry = new MediaFolderItem(MediaFolderActivity.BUCKET_ALBUM_ID_ALL,
                mAppContext.getString(R.string.smf_all_images));
        mMediaFolderItemList.add(0, allImageFolderEntry);

        return returnValue;
    }

    private long queryMusicFolderList() {
        Log.d(TAG, "queryMusicFolderList");

        long returnValue = 0;
        final String[] projectionImage = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA
        };

        // Audio rows are sorted by full file path, so music folders enter the list in path order.
        Cursor mediaCursor = mAppContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionImage,
                "1) GROUP BY 1,(2",
                null, MediaStore.Audio.AudioColumns.DATA + " ASC");

        if (mediaCursor != null && mediaCursor.getCount() > 0) {

            int idCol = mediaCursor
                    .getColumnIndex(MediaStore.Audio.AudioColumns._ID);
            int dataCol = mediaCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

            int count = mediaCursor.getCount();
            while (mediaCursor.moveToNext()) {
                int id = mediaCursor.getInt(idCol);
                String imagePath = mediaCursor.getString(dataCol);

                String folderPath = new File(imagePath).getParent();

                // Audio rows have no bucket id, so every music folder gets ID_NONE.
                MediaFolderItem entry = new MediaFolderItem(MediaFolderActivity.ID_NONE,
                        folderPath);
                if (!mMediaFolderItemList.contains(entry)) {
                    mMediaFolderItemList.add(entry);
                    returnValue++;
                }
            }
        }
        if (mediaCursor != null) {
            mediaCursor.close();
        }

        MediaFolderItem allMusicFolderEntry = new MediaFolderItem(MediaFolderActivity.BUCKET_ALBUM_ID_ALL,
                mAppContext.getString(R.string.smf_all_music));
        mMediaFolderItemList.add(0, allMusicFolderEntry);

        return returnValue;
    }

    private void updateUI() {
        mMediaAlbumAdapter = new MediaFolderAdapter(mMediaType, mMediaFolderItemList, getActivity());
        mMediaView.setAdapter(mMediaAlbumAdapter);

        // The flag is set when scrolling starts and cleared on idle, and the clear is followed by
        // a full rebind. Icons are therefore not decoded during a scroll and are filled in once
        // the list stops.
        mMediaView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    sScrollVisble = false;
                    mMediaAlbumAdapter.notifyDataSetChanged();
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

    private class LoadFilesTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the main thread when execute() is called. The user can cancel
            // it, which closes the dialog but does not stop the task.
            mLoagindDialog = ProgressDialog.show(getActivity(), null, "로딩중...", true, true);
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // This runs on a worker thread and only fills the list; no view is touched here.
            return findThumbList();
        }

        @Override
        protected void onPostExecute(Long result) {
            // A result of 0 means no folder was found, even though the list still holds the "all"
            // entry.
            if (result == 0) {
                showEmptyLayout();
            } else {
                updateUI();
            }
            mLoagindDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
