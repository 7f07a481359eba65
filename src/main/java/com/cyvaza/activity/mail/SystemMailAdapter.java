/*
 * Adapts the system mails to list rows in the same way as the received-mail adapter: a holder in
 * each row's tag, a position tag on the checkbox, and code 8 when the fifth-from-last row is
 * drawn. Here hidden decides whether the checkbox is shown and marked whether it is ticked; rows
 * show a read icon, the subject and the nickname.
 */
package com.cyvaza.activity.mail;

import android.content.Context;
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

public class SystemMailAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList mails;
	protected Handler handler;
	protected final int viewTypeNormal = 0;
	protected final int viewTypeAlt = 1;

	public SystemMailAdapter(Context context, ArrayList mails, Handler handler) {
		this.context = context;
		this.mails = mails;
		this.handler = handler;
	}

	/**
	 * Flips marked on the mail whose position the checkbox tag holds.
	 */
	public void toggleSelection(View v) {
		int position = Integer.parseInt(v.getTag().toString());
		((SystemMailItem) mails.get(position)).marked = !((SystemMailItem) mails.get(position)).marked;
		
	}

	public void bindView(View convertView, int position) {
		SystemMailViewHolder holder = (SystemMailViewHolder) convertView.getTag();
		holder.position = position;
		convertView.setTag(holder);
		// When hidden is true the checkbox is shown; the handler sets it from the current tab's
		// edit mode.
		if (((SystemMailItem) mails.get(position)).hidden) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		if (((SystemMailItem) mails.get(position)).marked) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// Other status values keep a recycled row's previous icon.
		switch (((SystemMailItem) this.mails.get(position)).toStatus) {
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
		holder.titleText.setText(((SystemMailItem) this.mails.get(position)).subject);
		holder.summaryText.setText(((SystemMailItem) this.mails.get(position)).nickname);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// Sends code 8 when the row at count minus five is drawn, for example row 15 of 20.
		if (position == getCount() - 5) {
			handler.sendEmptyMessage(8);
		}
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			convertView = inflater.inflate(R.layout.mailsystemactivityicell, parent, false);
			SystemMailViewHolder holder = new SystemMailViewHolder();
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.mail_system_cell_delete_checkbox));
			holder.readStatusIcon = ((ImageView) convertView.findViewById(R.id.mail_system_cell_image_readed));
			holder.titleText = ((TextView) convertView.findViewById(R.id.mail_system_cell_text0));
			holder.summaryText = ((TextView) convertView.findViewById(R.id.mail_system_cell_text1));
			convertView.setTag(holder);
		}
		((SystemMailViewHolder) convertView.getTag()).checkBox.setTag(Integer.valueOf(position));
		((SystemMailViewHolder) convertView.getTag()).checkBox.setOnClickListener(new SystemMailClickListener(this));
		// The tag and listener are reset each time, so a recycled row acts on its new position.
		bindView(convertView, position);
		return convertView;
	}
}
