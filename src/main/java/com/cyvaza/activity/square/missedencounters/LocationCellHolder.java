package com.cyvaza.activity.square.missedencounters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one locationcell row, kept as the row's tag.
 */
final class LocationCellHolder {
	int position;
	ImageView headImage;
	ImageView onlineImage;
	TextView nicknameText;
	TextView basicInfoText;
	TextView educationIncomeText;
	TextView serviceTypeText;
	TextView missedCountText;
	TextView lastTimeText;
}
