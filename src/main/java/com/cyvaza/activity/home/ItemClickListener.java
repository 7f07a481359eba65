/*
 * Opens ProfileActivity for a tapped grid cell by going from the position to its picture URL and
 * then to the VipUser.
 */
package com.cyvaza.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.activity.match.ProfileActivity;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final HomeActivity activity;

	ItemClickListener(HomeActivity activity)
	{
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.setClass(this.activity.activityContext, ProfileActivity.class);
		// No entry exists for a cell whose picture has not been placed, so the lookup yields null
		// and the tap is ignored.
		String imageUrl = (String)this.activity.uidByPosition.get(Integer.valueOf(position));
		VipUser vipUser = (VipUser)this.activity.profileByUrl.get(imageUrl);
		if (vipUser != null)
		{
			intent.putExtra("uid", vipUser.uid);
			intent.putExtra("sex", vipUser.sex);
			intent.putExtra("isMatchBtnEnable", true);
			this.activity.activityContext.startActivity(intent);
		}
    }
}
