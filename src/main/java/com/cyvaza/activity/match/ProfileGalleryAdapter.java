/*
 * Feeds ProfileActivity's photo strip from its photoBitmaps list, reusing row views through a
 * holder kept in each view's tag. Each bind first shows the list's current bitmap, then asks the
 * activity's imageLoader for the photo under the matching key in photoKeys. A non-null result
 * replaces the list entry, and the updated list is handed to MatchHelper.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvaza.R;

public class ProfileGalleryAdapter extends BaseAdapter
{

    final ProfileActivity activity;
    private Context context;

    public ProfileGalleryAdapter(ProfileActivity profileactivity, Context context)
    {
        super();
        activity = profileactivity;
        this.context = context;
    }

    public int getCount()
    {
        return activity.photoBitmaps.size();
    }

    public Object getItem(int i)
    {
        return Integer.valueOf(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        ProfileGalleryItemHolder profilegalleryitemholder;
        if (view == null)
        {
            profilegalleryitemholder = new ProfileGalleryItemHolder(activity);
            view = activity.getLayoutInflater().inflate(R.layout.profile_activity_gallery_item, null);
            profilegalleryitemholder.imageView = (ImageView)view.findViewById(R.id.profile_activity_gallery_item);
            view.setTag(profilegalleryitemholder);
        } else
        {
            profilegalleryitemholder = (ProfileGalleryItemHolder)view.getTag();
        }
        // Size comes from the activity's shared galleryParams; the image is cropped to fill it and
        // framed by a background with one pixel of padding.
        profilegalleryitemholder.imageView.setLayoutParams(activity.galleryParams);
        profilegalleryitemholder.imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        profilegalleryitemholder.imageView.setImageBitmap((Bitmap)activity.photoBitmaps.get(i));
        profilegalleryitemholder.imageView.setBackgroundResource(R.drawable.custom_background_frame);
        profilegalleryitemholder.imageView.setPadding(1, 1, 1, 1);
        // photoKeys must be at least as long as photoBitmaps, since both are read at position i
        // and getCount uses only photoBitmaps.
        Bitmap bitmap = activity.imageLoader.loadBitmap(profilegalleryitemholder.imageView, (String)activity.photoKeys.get(i));
        if (bitmap != null)
        {
            // List.set returns the element it replaced. The first placeholder replaced is kept as
            // defaultBitmap; later binds may replace an already loaded photo.
            Bitmap replaced = (Bitmap)activity.photoBitmaps.set(i, bitmap);
            if (activity.defaultBitmap == null)
            {
                activity.defaultBitmap = replaced;
            }
            // MatchHelper receives the whole list again after each successful load.
            MatchHelper.setBitmapList(activity.photoBitmaps);
        }
        return profilegalleryitemholder.imageView;
    }
}
