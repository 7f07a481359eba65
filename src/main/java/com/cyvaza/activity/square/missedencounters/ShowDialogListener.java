/*
 * Click listener that asks the owning screen to show its dialog with id 1 on any click.
 */
package com.cyvaza.activity.square.missedencounters;

import android.view.View;

class ShowDialogListener
	implements android.view.View.OnClickListener{
	
	final MissedEncounters owner;

	ShowDialogListener(MissedEncounters e){
		owner = e;
	}
	
	@Override
	public void onClick(View view){
		owner.showDialog(1);
	}
}
