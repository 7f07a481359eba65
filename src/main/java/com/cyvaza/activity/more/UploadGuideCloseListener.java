/*
 * Click listener that closes the upload photo guide by finishing it on any click.
 */
package com.cyvaza.activity.more;

import android.view.View;

class UploadGuideCloseListener implements View.OnClickListener
{
	final UploadPhotoGuide guide;
	
	UploadGuideCloseListener(UploadPhotoGuide guide)
	{
		this.guide=guide;
	}

	public void onClick(View v)
	{
		this.guide.finish();
	}
	
}
