/*
 * Feeds ProfilePhotoGalleryActivity's thumbnail strip from its photoBitmaps list, reusing row
 * views through a holder stored in each view's tag. Each bind shows the bitmap already in the
 * list, then asks the activity's refreshManager for the photo at the matching URL. A returned
 * bitmap replaces the list entry. The first such result per position bumps the shared counter and,
 * for the selected position, fills the large switcher image. The static photoSent array records
 * which positions have already been handled this way.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvaza.R;

public class PhotoGalleryAdapter extends BaseAdapter
{

    /**
     * Shared across calls and overwritten on every getView, so it only ever refers to the row
     * being bound.
     */
    PhotoGalleryItemHolder holder;
    final ProfilePhotoGalleryActivity activity;

    public PhotoGalleryAdapter(ProfilePhotoGalleryActivity activity, Context context)
    {
        super();
        this.activity = activity;
        activity.context = context;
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
        if (view == null)
        {
            view = activity.getLayoutInflater().inflate(R.layout.profile_activity_gallery_item, null);
            holder = new PhotoGalleryItemHolder(activity);
            holder.imageView = (ImageView)view.findViewById(R.id.profile_activity_gallery_item);
            view.setTag(holder);
        } else
        {
            holder = (PhotoGalleryItemHolder)view.getTag();
        }
        // Each thumbnail is forced to 90 by 90 pixels, with the whole image fitted inside.
        holder.imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(90, 90));
        holder.imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        holder.imageView.setImageBitmap((Bitmap)activity.photoBitmaps.get(i));
        // A null result leaves the list entry unchanged, so the row keeps showing the earlier
        // bitmap.
        activity.currentBitmap = activity.refreshManager.loadBitmap(holder.imageView, (String)activity.photoUrls.get(i));
        if (activity.currentBitmap != null)
        {
            activity.photoBitmaps.set(i, activity.currentBitmap);
            // Counts the first load of each position that returns a bitmap. The handler hides
            // the spinner when this count equals the number of URLs.
            if (!ProfilePhotoGalleryActivity.photoSent[i])
            {
                activity.pendingCount = activity.pendingCount + 1;
            }
            // Only the first load for the selected position replaces the big picture and hides its
            // spinner.
            if (ProfilePhotoGalleryActivity.selectedIndex == i && !ProfilePhotoGalleryActivity.photoSent[i])
            {
                android.graphics.drawable.BitmapDrawable bitmapdrawable = new android.graphics.drawable.BitmapDrawable(activity.currentBitmap);
                ProfilePhotoGalleryActivity.photoSwitcher.setImageDrawable(bitmapdrawable);
                ((ImageView)ProfilePhotoGalleryActivity.photoSwitcher.getCurrentView()).setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                ProfilePhotoGalleryActivity.bigPicProgress.setVisibility(View.GONE);
            }
            activity.currentBitmap = null;
            // Marking the position stops later rebinds from counting it again.
            ProfilePhotoGalleryActivity.photoSent[i] = true;
        }
        return holder.imageView;
    }
}
