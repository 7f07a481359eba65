/*
 * Updates the pay dialog when an option is checked. For a stamp row it shows the price and send
 * button and stores that row's message, number and count; for the last row it shows the member
 * button instead.
 */
package com.cyvaza.activity.smspay;

import android.view.View;
import android.widget.RadioGroup;

class StampCheckedListener implements RadioGroup.OnCheckedChangeListener {
	
	final SmsPayDialog dialog;
	final int[] stamps;

	StampCheckedListener(SmsPayDialog dialog, int[] stamps) {
		this.dialog = dialog;
		this.stamps = stamps;
	}

	private int findChildIndex(RadioGroup group, int id) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (group.getChildAt(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Index of the last child, the member option that showStamps appends. With an empty group
		// this is -1, the same as an id that is not found, so the member layout is shown.
		int childCount = group.getChildCount() - 1;
		int position = findChildIndex(group, checkedId);
		if (position != -1 && position != childCount) {
			dialog.buyMemberButton.setVisibility(View.GONE);
			dialog.sendButton.setVisibility(View.VISIBLE);
			dialog.totalPayView.setVisibility(View.VISIBLE);
			// The price is twice the stamp count, so a row of 5 stamps shows format(priceFormat,
			// 10).
			dialog.totalPayView.setText(String.format(dialog.priceFormat, stamps[position] * 2));
			dialog.sendMessage = dialog.sendMessages[position];
			dialog.sendMobile = dialog.sendMobiles[position];
			dialog.stampCount = stamps[position];
		}
		if (position == childCount) {
			dialog.totalPayView.setVisibility(View.GONE);
			dialog.buyMemberButton.setVisibility(View.VISIBLE);
			dialog.sendButton.setVisibility(View.GONE);
		}
	}
}
