/*
 * Hosts a MediaListFragment in a window with no title bar. Only on first creation does it add the
 * fragment and set the title from the folder-name extra; after a recreation the fragment manager
 * restores the fragment instead.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.lge.wmanClients.sendMediaFile.R;

public class MediaListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.smf_media_activity);

        if (savedInstanceState == null) {

            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            MediaListFragment fragment = new MediaListFragment();
            trx.replace(R.id.smf_media_activity_empty_fragment, fragment);
            trx.commit();

            Intent intent = getIntent();
            if (intent != null) {
                setTitle(intent.getStringExtra(MediaFolderActivity.INTENT_KEY_FOLDER_NAME));
            }
        }
    }
}
