/*
 * Applies background results to the owning screen on the handler's thread and ignores messages
 * once the owner is stopped. Each message hides the loading view, then its what code picks the
 * action: 1 shows the list or a no-encounters toast, 4 refreshes the adapter, 6 reports no data
 * and finishes, and 2 toasts a count read from message.obj as an Integer.
 */
package com.cyvaza.activity.square.missedencounters;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

class MissedEncountersHandler extends Handler{
	
	final MissedEncounters owner;

	MissedEncountersHandler(MissedEncounters missedencounters){
		owner = missedencounters;
	}
	
	@Override
	public void handleMessage(Message message){
		if(owner.stopped){
			return ;
		}
		// The loading view is hidden for every message code.
		owner.loadingView.setVisibility(View.GONE);
		switch(message.what){
		case 1: // '\001'
			if(owner.encounterList.size() == 0)
			{
				Toast.makeText(owner.context, R.string.no_missed_encounters, Toast.LENGTH_LONG).show();
			} else
			{
				owner.showEncounterList();
			}
			break;

		case 4: // '\004'
			owner.adapter.notifyDataSetChanged();
			break;

		case 5: // '\005'
			owner.loadingView.setVisibility(View.GONE);
			break;

		case 6: // '\006'
			Toast.makeText(owner.context, R.string.no_data_record, Toast.LENGTH_LONG).show();
			owner.finish();
			break;

		case 2: // '\002'
			int i = ((Integer)message.obj).intValue();
			Toast.makeText(owner.context, String.format(owner.getString(R.string.send_all_msg_successful), new Object[] {
				Integer.valueOf(i)
			}), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
