/*
 * Dialog button listener that encodes More's avatarBitmap as PNG in memory and starts an upload
 * request for it through More's requestManager. It keeps the returned request in More.textRequest
 * and shows the progress bar while the request runs.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

class UploadAvatarDialogListener implements DialogInterface.OnClickListener {
	final private More more;

	UploadAvatarDialogListener(More more) {
		this.more = more;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value 75.
		more.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 75, bOutputStream);
		String query = "uid=" + more.session.getCurrentUser().userId + "&type=avatar";
		ByteArrayInputStream bInputStream = new ByteArrayInputStream(
				bOutputStream.toByteArray());
		more.progressBar.setVisibility(View.VISIBLE);
		more.progressMessage.setText(R.string.dialog_data_uploading);
		more.textRequest = more.requestManager.parseStream(more, new String[] {
				"photo/http_upload.php?", query }, bInputStream,
				"REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}
}
