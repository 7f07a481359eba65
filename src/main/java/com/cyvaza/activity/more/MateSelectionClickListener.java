/*
 * Button listener that passes every click to the mate selection activity's submitMatchRequest,
 * whichever view was clicked.
 */
package com.cyvaza.activity.more;

import android.view.View;

class MateSelectionClickListener
    implements android.view.View.OnClickListener
{

            final MyMateSelectionActivity activity;

            MateSelectionClickListener(MyMateSelectionActivity mymateselectionactivity)
            {
                activity = mymateselectionactivity;
            }

            public void onClick(View view)
            {
                activity.submitMatchRequest();
            }
}
