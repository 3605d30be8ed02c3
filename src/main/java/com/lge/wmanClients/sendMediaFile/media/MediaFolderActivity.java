/*
 * Shows the folder list for one media type and passes the user's final pick back to its caller. On
 * first creation it puts a MediaFolderViewFragment into the content area, passes the media-type
 * extra on as the fragment's argument, and sets the title. When a screen opened from a folder row
 * returns an intent with a "fileList" extra, that intent becomes this activity's result and the
 * activity closes.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.lge.wmanClients.sendMediaFile.R;

public class MediaFolderActivity extends FragmentActivity {

    private static final String TAG = "MediaFolderActivity";

    /**
     * These keys and values are shared by the folder screens. Only "image" selects pictures, and
     * the titles and the query treat every other type as music.
     */
    public static final String INTENT_KEY_MEDIA_TYPE = "mediaType";
    public static final String MEDIA_TYPE_IMAGE = "image";
    public static final String MEDIA_TYPE_MUSIC = "music";
    public static final String INTENT_KEY_FOLDER_NAME = "folderName";
    public static final String INTENT_KEY_BUCKET_ALBUM_ID = "bucketAlbumId";
    public static final String INTENT_KEY_BUCKET_ALBUM_PATH = "bucketAlbumPath";
    /**
     * BUCKET_ALBUM_ID_ALL is the id of the "all" entry that is placed first in the folder list.
     * ID_NONE marks music folders, which have no bucket id.
     */
    public static final int BUCKET_ALBUM_ID_ALL = -1;
    public static final int ID_NONE = -2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smf_media_folder_activity);
        // This is skipped on restore, because the fragment manager brings back the fragment it
        // already holds.
        if (savedInstanceState == null) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            MediaFolderViewFragment fragment = new MediaFolderViewFragment();
            Bundle bundle = new Bundle();
            String mediaType = getIntent().getStringExtra(INTENT_KEY_MEDIA_TYPE);
            bundle.putString(INTENT_KEY_MEDIA_TYPE, mediaType);
            fragment.setArguments(bundle);

            trx.replace(R.id.sample_content_fragment, fragment);
            trx.commit();
            // With no media-type extra the title stays as it is. Any non-image value gets the
            // music title.
            if (mediaType != null) {
                if (mediaType.equalsIgnoreCase(MEDIA_TYPE_IMAGE))
                    setTitle(getString(R.string.smf_goto_gallery));
                else
                    setTitle(getString(R.string.smf_goto_music));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar up button closes this screen, and the call still falls through to the
        // superclass.
        case android.R.id.home:
            finish();
            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results come from the screen that a folder row starts on this activity. Neither the
        // request code nor the result code is checked; only the extra decides. A return without a
        // file list leaves this screen open.
        boolean hasFileList = (data != null && data.hasExtra("fileList"));

        Log.d(TAG, "onActivityResult() called: has file list=" + hasFileList);

        if (hasFileList) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
