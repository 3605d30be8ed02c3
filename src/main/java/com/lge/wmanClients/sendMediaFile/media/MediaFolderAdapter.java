/*
 * Binds the folder list to RecyclerView rows and turns a row tap into a request to open that
 * folder's media. Position 0 holds the "all" entry and gets the icon for the media type; every
 * other row gets a folder icon. While MediaListFragment.sScrollVisble is set, rows are bound
 * without an icon, and the fragment's scroll listener rebinds all rows once scrolling stops. A tap
 * on a row's container builds an intent for the media screen and starts it for a result on the
 * owning activity, so the answer reaches that activity's onActivityResult.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.wmanClients.sendMediaFile.R;

import java.util.ArrayList;

public class MediaFolderAdapter extends RecyclerView.Adapter<MediaFolderAdapter.ViewHolder> {

    private static final String TAG = "MediaFolderAdapter";
    private static final int CACHE_SIZE = 30;
    /**
     * This is the same list object the fragment filled. The adapter reads it by position and does
     * not copy it.
     */
    private ArrayList<MediaFolderItem> mMediaFolderItemList;
    /**
     * Holds the item of the last tapped row. Only the click handlers set and read it.
     */
    private MediaFolderItem mMediaData;
    private String mMediaType;
    /**
     * This must be an Activity, because a row tap calls startActivityForResult on it.
     */
    private Activity mContext;

    public MediaFolderAdapter(String mediaType,
            ArrayList<MediaFolderItem> photodata, Activity context) {
        mMediaType = mediaType;
        mMediaFolderItemList = photodata;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.media_folder_list_item_view, viewGroup, false);

        view.findViewById(R.id.default_list_divider).setVisibility(View.VISIBLE);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Bitmap bmp = null;

        String displayName = mMediaFolderItemList.get(position).getDisplayName();
        // Icons are decoded only when scrolling has stopped. During a drag or fling the icon view
        // is INVISIBLE rather than GONE, so it keeps its space and the row height does not change.
        if (MediaListFragment.sScrollVisble == false) {
            bmp = getThumbnail(position);
            viewHolder.getmImageView().setImageBitmap(bmp);
            viewHolder.getmImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getmImageView().setVisibility(View.INVISIBLE);
        }
        viewHolder.getmTextView().setText(displayName);
    }

    /**
     * A new bitmap is decoded from resources on every bind, and nothing is cached. For example,
     * position 0 with type "music" gets the music list icon, and position 3 of either type gets
     * the folder icon.
     */
    private Bitmap getThumbnail(int position) {
        Bitmap bmp = null;

        if (position == 0) {
            if (mMediaType.equalsIgnoreCase(MediaFolderActivity.MEDIA_TYPE_IMAGE))
                bmp = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.watchmanager_list_image);
            else
                bmp = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.watchmanager_list_music);
        } else {
            bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.watchmanager_list_folder);
        }

        return bmp;
    }

    @Override
    public int getItemCount() {
        return mMediaFolderItemList.size();
    }// getItemCount()

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final ImageView mImgView;
        private final LinearLayout mMediaAlbumItem;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.first_text);
            // Rows show a single line, so the second text view is taken out of the layout.
            TextView secondTextView = (TextView) v.findViewById(R.id.second_text);
            secondTextView.setVisibility(View.GONE);

            mImgView = (ImageView) v.findViewById(R.id.list_icon);
            mMediaAlbumItem = (LinearLayout) v.findViewById(R.id.list_item_container);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick：" + getPosition());
                    // Writes the tapped item back to its own slot, then rebinds every row using
                    // the current scroll flag.
                    mMediaData = mMediaFolderItemList.get(getPosition());
                    mMediaFolderItemList.set(getPosition(), mMediaData);
                    notifyDataSetChanged();
                }
            });

            mMediaAlbumItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof LinearLayout) {
                        // The position is read at tap time, so the intent describes the item that
                        // is at that slot now.
                        final int position = getPosition();
                        mMediaData = mMediaFolderItemList.get(position);

                        Intent intent = new Intent(
                                "com.lge.wman.ACTION_VIEW_MEDIA_MAIN");
                        intent.putExtra(MediaFolderActivity.INTENT_KEY_MEDIA_TYPE, mMediaType);
                        // An image folder passes its bucket id, name and path. For music, only the
                        // "all" entry passes its id (-1). Every other music folder holds ID_NONE
                        // (-2), so it sends no id, only its name and path.
                        if (mMediaType.equalsIgnoreCase(MediaFolderActivity.MEDIA_TYPE_IMAGE)) {
                            intent.putExtra(MediaFolderActivity.INTENT_KEY_BUCKET_ALBUM_ID,
                                    mMediaData.getId());
                            intent.putExtra(MediaFolderActivity.INTENT_KEY_FOLDER_NAME,
                                    mMediaData.getDisplayName());
                            intent.putExtra(MediaFolderActivity.INTENT_KEY_BUCKET_ALBUM_PATH,
                                    mMediaData.getFolderPath());
                        } else {
                            if (MediaFolderActivity.BUCKET_ALBUM_ID_ALL == mMediaData.getId()) {
                                intent.putExtra(MediaFolderActivity.INTENT_KEY_BUCKET_ALBUM_ID,
                                        mMediaData.getId());
                            }
                            intent.putExtra(MediaFolderActivity.INTENT_KEY_FOLDER_NAME, mMediaData.getDisplayName());
                            intent.putExtra(MediaFolderActivity.INTENT_KEY_BUCKET_ALBUM_PATH, mMediaData.getFolderPath());
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Every row uses request code 0, and MediaFolderActivity tells results
                        // apart only by the "fileList" extra.
                        mContext.startActivityForResult(intent, 0);
                    }

                }
            });
        }// ViewHolder

        public TextView getmTextView() {
            return mTextView;
        }

        public ImageView getmImageView() {
            return mImgView;
        }
    }// ViewHolder
}
