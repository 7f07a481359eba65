/*
 * Caches the views of one visitor row, stored as the row's tag so recycled rows skip findViewById
 * lookups.
 */
package com.cyvaza.activity.square.visitors;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder
{
    ImageView avatar;
    // 年龄|身高|地区
    TextView ageHeightLocation;
    TextView nickname;
    TextView eduIncome;
    TextView lastVisitTime;
    
    int position;

    protected ViewHolder()
    {
    }
}
