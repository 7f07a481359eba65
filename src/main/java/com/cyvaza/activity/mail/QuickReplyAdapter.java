/*
 * List adapter for quick reply rows. getView inflates a cell only when no view is recycled, keeps
 * a ViewHolder in the view's tag, and then bindView writes the entry at that position into the
 * title. The text is taken from activity.quickReplies rather than from the list given to the
 * superclass, so the two lists must stay the same length.
 */
package com.cyvaza.activity.mail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

class QuickReplyAdapter  extends ArrayAdapter implements View.OnClickListener{

	final MailSendActivity activity;

	Activity context;
	QuickReplyAdapter(MailSendActivity activity, Activity context, List list) {
		super(context, R.layout.mailsendquickreplycell, list);
		this.activity = activity;
		this.context = context;
	}

	public void bindView(View row, int position) {
		// The tag must already hold the ViewHolder set by getView; setting it again changes
		// nothing.
		ViewHolder holder = (ViewHolder) row
				.getTag();
		row.setTag(holder);
		holder.titleView.setText((CharSequence) activity.quickReplies
				.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService("layout_inflater"))
					.inflate(R.layout.mailsendquickreplycell,
							parent, false);
			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.mail_send_quick_reply_cell_title);
			convertView.setTag(holder);
		}
		bindView(convertView, position);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder) ((View) view
				.getTag()).getTag();
	}

}
