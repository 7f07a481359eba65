/*
 * Dialog click listener that forwards any button press, whatever its index, to the owner's
 * onDialogConfirmed.
 */
package com.cyvaza.activity.square.missedencounters;

import android.content.DialogInterface;

class DialogConfirmListener
	implements android.content.DialogInterface.OnClickListener{
	
	final MissedEncounters owner;

	DialogConfirmListener(MissedEncounters e){
		owner = e;
	}
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i){
		owner.onDialogConfirmed();
	}
}
