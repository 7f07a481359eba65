package com.cyvaza.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.activity.match.ProfileActivity;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final HomeActivity activity;

	ItemClickListener(HomeActivity paramHomeActivity)
	{
		this.activity = paramHomeActivity;
	}
	
	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		Intent localIntent = new Intent();
		localIntent.setClass(this.activity.activityContext, ProfileActivity.class);
		// The position maps to an image URL and the URL to its user. A cell whose image has not
		// loaded has no entry, so the click does nothing.
		String str = (String)this.activity.uidByPosition.get(Integer.valueOf(paramInt));
		VipUser localVipUser = (VipUser)this.activity.profileByUrl.get(str);
		if (localVipUser != null)
		{
			localIntent.putExtra("uid", localVipUser.uid);
			localIntent.putExtra("sex", localVipUser.sex);
			localIntent.putExtra("isMatchBtnEnable", true);
			this.activity.activityContext.startActivity(localIntent);
		}
    }
}
