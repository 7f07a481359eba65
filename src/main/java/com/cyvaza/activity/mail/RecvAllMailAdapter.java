/*
 * Adapts the received mails to list rows, reusing recycled row views through a holder kept in each
 * row's tag. Each row shows a read-state icon, a flag icon chosen by rudeType, the sender detail,
 * the nickname and, when showFee is set, a free or paid label. Checkbox clicks toggle selected on
 * the backing MailItem through the row position stored in the checkbox tag. Drawing the
 * fifth-from-last row sends code 8 so the handler loads more.
 */
package com.cyvaza.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.ArrayList;

public class RecvAllMailAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference from the caller, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	protected ArrayList mails;
	protected Activity activity;
	protected Handler handler;
	protected boolean showFee;

	public RecvAllMailAdapter(Context context, ArrayList mails, Handler handler, boolean showFee) {
		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		this.mails = mails;
		this.handler = handler;
		this.showFee = showFee;
	}

	/**
	 * The tag holds the row position set in getView; only the model changes here, since the
	 * checkbox already shows its own new state.
	 */
	public void toggleSelection(View view) {
		int position = Integer.parseInt(view.getTag().toString());
		((MailItem) mails.get(position)).selected = !((MailItem) mails.get(position)).selected;
		
	}

	/**
	 * Fills a row from the mail at position; the holder must already be in the row's tag.
	 */
	public void bindView(View convertView, int position) {
		RecvAllViewHolder holder = (RecvAllViewHolder) convertView.getTag();
		holder.position = position;
		convertView.setTag(holder);
		// checked decides whether the checkbox is shown at all, and selected whether it is ticked.
		if (((MailItem) mails.get(position)).checked) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		if (((MailItem) mails.get(position)).selected) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// Status values outside 0 to 2 leave the icon a recycled row showed before.
		switch (((MailItem) this.mails.get(position)).toStatus) {
		case 0:
			holder.readStatusIcon.setImageResource(R.drawable.icon_mail_unread);
			break;
		case 1:
			holder.readStatusIcon.setImageResource(R.drawable.icon_mail_read);
			break;
		case 2:
			holder.readStatusIcon.setImageResource(R.drawable.icon_mail_replied);
			break;
		}
		// Types 1 to 5 show a flag icon; any other value hides it.
		switch (((MailItem) this.mails.get(position)).rudeType) {
		case 1:
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.icon_rose_member);
			break;
		case 2:
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.icon_mail_stamp);
			break;
		case 3:
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.icon_user_type_diamond);
			break;
		case 4:
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.icon_mail_commutation_ticket);
			break;
		case 5:
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageResource(R.drawable.icon_user_type_vip);
			break;
		default:
			holder.flagIcon.setImageResource(R.drawable.icon_user_type_vip);
			holder.flagIcon.setVisibility(View.GONE);
		}
		holder.senderText.setText(((MailItem) this.mails.get(position)).detail);
		Resources resources = this.activity.getResources();
		// A readFree of "1" shows the free label in green; anything else shows the other label in
		// red.
		if (((MailItem) this.mails.get(position)).readFree.equalsIgnoreCase("1")) {
			holder.feeText.setText(R.string.mail_home_is_free_0);
			holder.feeText.setTextColor(resources.getColor(R.color.free_green));
		} else {
			holder.feeText.setText(R.string.mail_home_is_free_1);
			holder.feeText.setTextColor(resources.getColor(R.color.free_red));
		}
		// The subject line shows the nickname, while the sender line above shows detail.
		holder.subjectText.setText(((MailItem) this.mails.get(position)).nickname);
	}

	public int getCount() {
		return this.mails.size();
	}

	public Object getItem(int index) {
		return this.mails.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 30 rows, drawing position 25 sends code 8; with fewer than 5 rows the target is
		// negative and never matches. It is sent again each time that row is redrawn.
		if (position == getCount() - 5) {
			handler.sendEmptyMessage(8);
		}
		if (convertView == null) {
			// Only new rows are inflated; recycled rows keep their holder and, when showFee is
			// false, their hidden fee text.
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
			convertView = inflater.inflate(R.layout.mailrecvallactivityicell, parent, false);
			RecvAllViewHolder holder = new RecvAllViewHolder();
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.mail_recv_all_cell_delete_checkbox));
			holder.readStatusIcon = ((ImageView) convertView.findViewById(R.id.mail_recv_all_cell_image_readed));
			holder.flagIcon = ((ImageView) convertView.findViewById(R.id.mail_recv_all_cell_image_flag));
			holder.senderText = ((TextView) convertView.findViewById(R.id.mail_recv_all_cell_text0));
			holder.subjectText = ((TextView) convertView.findViewById(R.id.mail_recv_all_cell_text1));
			holder.feeText = ((TextView) convertView.findViewById(R.id.mail_recv_all_cell_text2));
			if (!this.showFee) {
				holder.feeText.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}
		((RecvAllViewHolder) convertView.getTag()).checkBox.setTag(Integer.valueOf(position));
		((RecvAllViewHolder) convertView.getTag()).checkBox.setOnClickListener(new RecvAllClickListener(this));
		// The position tag and a new listener are set on every call, so a recycled checkbox acts
		// on its current row.
		bindView(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		View parent = (View) v.getTag();
		RecvAllViewHolder holder = (RecvAllViewHolder) parent.getTag();
	}
}
