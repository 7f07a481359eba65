/*
 * Holds the title view of one quick reply row; each row keeps its holder in its tag.
 */
package com.cyvaza.activity.mail;

import android.widget.TextView;

final class  ViewHolder {
    TextView titleView;

    ViewHolder() {
        super();
    }
}
