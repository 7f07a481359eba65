package com.cyvaza.activity.register;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class RegisterHandler extends Handler{
	final private RegisterActivity activity;
							
	RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		int what = msg.what;
		
		// Messages arriving while the activity is not visible are dropped, except 5, so the
		// progress dialog is still closed.
		if(activity.visible == false && what != 5)
			return;

		switch (what) {
		//只是修改头像
		case 1:
			// Case 1 carries a Bitmap under "userHeaderpic". Cases 2 and 4 carry the raw reply
			// string under "rtnData".
			Bitmap photo = (Bitmap) msg.getData().get("userHeaderpic");
			activity.setHeadPhoto(photo);
			break;
			
		//提交注册
		case 2:
			String rtnData = msg.getData().getString("rtnData");
			activity.handleRegisterResult(rtnData);
			break;
		case 4:
			rtnData = msg.getData().getString("rtnData");
			activity.handleAvatarUploadResult(rtnData);
			break;
		case 5:
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			break;
		}
	}
}
