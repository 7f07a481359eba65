/*
 * Backs the profile photo grid with the activity's photoUrls list. Each cell gets a fixed size
 * derived from the screen, and its image is loaded through the activity's loadPhotoInto.
 */
package com.cyvaza.activity.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvaza.R;

public class PhotoGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	final MyProfilePhotoActivity activity;
	public PhotoGridAdapter(MyProfilePhotoActivity myprofilephotoactivity, Context context) {
		super();
		this.activity = myprofilephotoactivity;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		// The count follows photoUrls directly, so it includes the add-photo entry that
		// PhotoListHandler appends at the end.
		return this.activity.photoUrls.size();
	}

	public Object getItem(int position) {
		return this.activity.photoUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ProfilePhotoHolder holder;
		// Three cells per row, using integer division: a 480×800 screen gives cells (480 - 10) / 3
		// = 156 px wide and (800 - 200) / 3 = 200 px high.
		final int width = (this.activity.screenWidth - 10) / 3;
		final int height = (this.activity.screenHeight - 200) / 3;
		if (convertView == null) {
			holder = new ProfilePhotoHolder(activity);
			convertView = inflater.inflate(R.layout.photo_grid_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.myprofile_photo_image);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					width, height));
			convertView.setTag(holder);
		} else {
			holder = (ProfilePhotoHolder) convertView.getTag();
		}

		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.activity.loadPhotoInto(position, holder.imageView);

		return convertView;
	}

}
