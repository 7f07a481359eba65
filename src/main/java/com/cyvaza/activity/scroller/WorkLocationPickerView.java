/*
 * Two linked scroll slots: slot 0 picks a location and slot 1 a sub-location whose labels depend
 * on it. init fills slot 0 and builds ids, which maps each location index to a sub-location
 * string-array resource. It then registers the handler, so each pick in slot 0 reloads slot 1's
 * labels through ids. setLocation does the same reload directly when the location is set in code.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.cyvaza.R;
import com.cyvaza.util.LocationLookup;

import java.text.SimpleDateFormat;

public class WorkLocationPickerView extends ScrollPickerView{
    private final static SimpleDateFormat sdf = new SimpleDateFormat("HH/mm");
    
    protected int locationIndex;
    protected int subLocationIndex;
    protected int[] ids;
    AbstractSlotView loc;
    AbstractSlotView subloc;
    int limitflag;
    
    /**
     * Runs when the location slot reports a pick, through the handler registered in init. For
     * example, picking location 9 loads ids[0] under NO_LIMIT_ONLY but ids[9] under the other
     * modes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {            
            int location = loc.getLabelIndex();
            
            int subid = location;
            // with NO_LIMIT_ONLY, locations 1, 2, 9 and 22 fall back to the first sub-location list
            if(location == 1 || location == 2 || location == 9  || location == 22){
                if(limitflag == WorkLocationPickerDialog.NO_LIMIT_ONLY){
                    subid = 0;
                }
            } 
            
            subloc.setLabels(getResources().getStringArray(ids[subid]));
            subloc.invalidate();

        };
    };
    
    public WorkLocationPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkLocationPickerView(Context context) {
        super(context);
    }

    public int getLocation() {
        return getSlotIndex(locationIndex);
    }
    
    
    public int getSubLocation() {
        return getSlotIndex(subLocationIndex);
    }

    /**
     * removeAllViews lets init run again without stacking extra slots. The location list and ids
     * must have the same length, because a location index is used directly as an index into ids.
     */
    protected void init(int limitflag) {
        removeAllViews();
        String[] locationName = null;
        this.limitflag = limitflag;
        if(limitflag == WorkLocationPickerDialog.NO_LIMIT_FULL || limitflag == WorkLocationPickerDialog.NO_LIMIT_ONLY){
            locationName = getResources().getStringArray(R.array.search_location_array);
            ids = new int[locationName.length];
            for(int i=0;i<ids.length;i++) {
                // ids[i] is the string-array resource holding the sub-locations of location i.
                ids[i]  = LocationLookup.searchLocationNameRes(i);
            }
        } else if(limitflag == WorkLocationPickerDialog.LIMIT_FULL) {
            locationName = getResources().getStringArray(R.array.work_location_array);
            ids = new int[locationName.length];
            for(int i=0;i<ids.length;i++) {
                ids[i]  = LocationLookup.workLocationNameRes(i);
            }
        }

        addSlot(locationName, 5F,  ScrollPickerView.ScrollType.Ranged);
        // Until a location is picked, the sub-location slot shows the list for location 0.
        addSlot(getResources().getStringArray(ids[0]), 5F, 
                ScrollPickerView.ScrollType.Ranged);
        
        
        // These indexes follow the order of the addSlot calls above, so child 0 is the location
        // slot and child 1 the sub-location slot.
        locationIndex = 0;
        subLocationIndex = 1;
        loc = (AbstractSlotView) this.getChildAt(locationIndex);
        subloc = (AbstractSlotView) this.getChildAt(subLocationIndex);
        loc.setPickHandler(handler);
    }
    
    public void setLocation(int type,boolean anim)
    {
        loc.oldIndex = type;
        // With anim the slot scrolls to the index; otherwise it jumps there at once.
        if(anim) {
            setSlotIndexByScroll(locationIndex,type);
        } else {
            setSlotIndex(locationIndex,type);
            
        }
        AbstractSlotView subloc = (AbstractSlotView) this.getChildAt(subLocationIndex);
        int subid = type;
        // with NO_LIMIT_ONLY, locations 1, 2, 9 and 22 fall back to the first sub-location list
        if(type == 1 || type == 2 || type == 9  || type == 22){
            if(limitflag == WorkLocationPickerDialog.NO_LIMIT_ONLY){
                subid = 0;
            }
        }
        
        // Mirrors the handler's reload, so a location set in code updates the sub list without
        // waiting for a pick message.
        subloc.setLabels(getResources().getStringArray(ids[subid]));
        subloc.invalidate();
    }
    
    /**
     * Only moves the sub slot and never changes its labels, so call it after setLocation so that
     * the index refers to the matching list.
     */
    public void setSubLocation(int type,boolean anim)
    {
        if(anim) {
            setSlotIndexByScroll(subLocationIndex, type);
        } else {
            setSlotIndex(subLocationIndex, type);            
        }
    }
}
