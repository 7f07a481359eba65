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
	QuickReplyAdapter(MailSendActivity activity, Activity activity2, List list) {
		super(activity2, R.layout.mailsendquickreplycell, list);
		this.activity = activity;
		context = activity2;
	}

	/**
	 * Expects the ViewHolder tag set in getView; the text comes from activity.quickReplies, not
	 * the adapter's list.
	 */
	public void bindView(View paramView, int paramInt) {
		ViewHolder localViewHolder = (ViewHolder) paramView
				.getTag();
		paramView.setTag(localViewHolder);
		localViewHolder.titleView.setText((CharSequence) activity.quickReplies
				.get(paramInt));
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// Recycled rows keep their holder; a new row is inflated without attaching, so the list
		// adds it.
		if (paramView == null) {
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			paramView = ((LayoutInflater) context.getSystemService("layout_inflater"))
					.inflate(R.layout.mailsendquickreplycell,
							paramViewGroup, false);
			ViewHolder localViewHolder = new ViewHolder();
			localViewHolder.titleView = (TextView) paramView
					.findViewById(R.id.mail_send_quick_reply_cell_title);
			paramView.setTag(localViewHolder);
		}
		bindView(paramView, paramInt);
		return paramView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View paramView) {
		ViewHolder localViewHolder = (ViewHolder) ((View) paramView
				.getTag()).getTag();
	}

}
