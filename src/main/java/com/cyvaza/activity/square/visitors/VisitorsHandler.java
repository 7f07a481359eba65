package com.cyvaza.activity.square.visitors;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

/**
 * Runs list updates for Visitors. Every message, including 3 and unhandled codes, hides the
 * progress bar first.
 */
class VisitorsHandler extends Handler
{
    final Visitors visitors;

    VisitorsHandler(Visitors visitors1)
    {
        super();
        visitors = visitors1;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // hide the progress bar, which also blocks touches
        visitors.progressBar.setVisibility(View.GONE);
        switch (msg.what)
        {
        case 1:
            // With no visitors, the adapter is never set and only a toast is shown.
            if(visitors.visitorList.size()==0)
            {   // 没人来看
                Toast toast = Toast.makeText(visitors.context, R.string.no_missed_encounters,
                       Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
               // show visitors data list.
                visitors.setupAdapter();
            }
            break;
        case 3:
            // update visible portraits for better scrolling experience.
           visitors. adapter.notifyDataSetChanged();
            break;
        case 4:
            // show error information for failed data retrieval.
            visitors.progressBar.setVisibility(View.GONE);
            Toast.makeText(visitors.context, R.string.data_error, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
