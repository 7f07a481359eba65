package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

/**
 * 个人资料页Adapter
 * 
 * 
 */
class ProfileCellAdapter extends ArrayAdapter implements View.OnClickListener {

	Activity context;
	final MyProfileUpdateActivity activity;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param context
	 * @param objects
	 */
	ProfileCellAdapter(MyProfileUpdateActivity activity, Activity context, List objects) {
		super(context, R.layout.myprofilecell, objects);
		this.activity = activity;
		this.context = context;
	}

	/**
	 * <b>方法功能：</b> 绑定条目的数据和视图 <br/>
	 * <b>@param v 条目容器视图
	 * <b>@param position 当前条目位置
	 */
	public void bindView(View v, int position) {
		
		// The tag must be the ProfileCellHolder set in getView. A view without one throws here.
		ProfileCellHolder holder = (ProfileCellHolder)v.getTag();
		holder.position = position;
		v.setTag(holder);// 重新设置Holder
		// Rows read activity.profileItems rather than the adapter's own list, and each item must
		// be a ProfileSearchSettings.
		holder.title.setText(((ProfileSearchSettings)activity.profileItems.get(position)).label);
		// The detail text is code followed directly by extra, with no separator; "A" and "B" give
		// "AB".
		holder.detail.setText(((ProfileSearchSettings)activity.profileItems.get(position)).code+((ProfileSearchSettings)activity.profileItems.get(position)).extra);

	}

	public View getView(int position, View v, ViewGroup parent) {
		
		View cellView = null;
		if (v == null) {
			// 重用视图为空时重新初始化视图容器
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// attachToRoot is false, so the ListView adds and lays out the row itself.
			cellView = li.inflate(R.layout.myprofilecell, parent, false);
			
			ProfileCellHolder holder = new ProfileCellHolder();
			holder.title = (TextView) cellView.findViewById(R.id.myprofile_cell_title);
			holder.detail = (TextView) cellView.findViewById(R.id.myprofile_cell_detail);
			holder.image = (ImageView) cellView.findViewById(R.id.myprofile_cell_image);
			cellView.setTag(holder);
		} else {
			cellView = v;
		}
		// New and recycled rows are both rebound, so a recycled row never keeps its old text.
		bindView(cellView, position);
		return cellView;

	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/*
	 * <b>方法功能：</b> 取出被点击条目的Holder，不做其他处理<br/>
	 * <b>@param v 当前条目视图
	 */
	public void onClick(View v) {

		// Expects the clicked view's tag to be a row view whose own tag is a ProfileCellHolder.
		View source = (View) v.getTag();
		ProfileCellHolder holder = (ProfileCellHolder) source.getTag();
	}
	
}
