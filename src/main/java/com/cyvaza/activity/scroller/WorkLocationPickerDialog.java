/*
 * Shows a two-column location picker, preset from a SearchCondition, and on submit passes the
 * picked location and sub-location indexes to an OnChangeListener. onCreate calls init(limitflag)
 * before setLocation and setSubLocation, because both rely on the slots and resource table that
 * init builds. The limit flag picks the location list and also the key sent back: "location" for
 * NO_LIMIT_ONLY and LIMIT_FULL, "birthplace" for NO_LIMIT_FULL.
 */
package com.cyvaza.activity.scroller;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvaza.R;
import com.cyvaza.activity.search.SearchCondition;

public class WorkLocationPickerDialog extends AlertDialog{
    
    /**
     * Modes for the picker's init: both NO_LIMIT modes load the search location list, and
     * LIMIT_FULL loads the work location list.
     */
    public final static int NO_LIMIT_FULL = 0;
    public final static int NO_LIMIT_ONLY = 1;
    public final static int LIMIT_FULL = 2;
    

    private Context mContext;
    private Button submit;
    WorkLocationPickerView locationPicker;
    OnChangeListener listener;
    private SearchCondition cell;
    int limitflag;
    
    public WorkLocationPickerDialog(Context context, OnChangeListener listener, SearchCondition cell,int limitflag) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.cell = cell;
        this.limitflag = limitflag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_scroller_picker);
        locationPicker = (WorkLocationPickerView)findViewById(R.id.locationpicker);
        locationPicker.init(limitflag);
        
        submit = (Button) this.findViewById(R.id.submit);
        int position = cell.position;
        int hasUnit = cell.hasUnit;
        // The location is set first because setLocation swaps in that location's sub-location
        // labels. The sub index is then applied to the right list.
        locationPicker.setLocation(position, false);
        locationPicker.setSubLocation(hasUnit, false);
        submit.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                
                int province = locationPicker.getLocation();
                int city = locationPicker.getSubLocation();
                // A flag outside the three modes sends no callback, but the dialog still closes.
                if(limitflag == WorkLocationPickerDialog.NO_LIMIT_ONLY || limitflag == WorkLocationPickerDialog.LIMIT_FULL){                    
                    listener.onChange(Var.NONE,"location",province,city);
                } else  if(limitflag == WorkLocationPickerDialog.NO_LIMIT_FULL) {                    
                    listener.onChange(Var.NONE,"birthplace",province,city);
                }
                
                WorkLocationPickerDialog.this.dismiss();
                // The view is destroyed only after its values have been read above.
                locationPicker.destroy();
            }
        });
    }
    
 
}
