/*
 * Shows a list of contact items as rows with a name, a number and a checkbox, and keeps each
 * item's checked flag in step with its checkbox. getView builds a row only when no recycled view
 * is given, and stores the row's child views in a ViewHolder tag. On every call it tags the
 * checkbox with the current position, attaches an ItemCheckedListener and fills the row through
 * bindView. Checkbox changes come back through onItemChecked.
 */
package com.cyvaza.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

class ContactAdapter extends ArrayAdapter {
	
	List items;
	Context context;
	final ContactPicker picker;
	
	 public ContactAdapter(ContactPicker _picker,Context context, List items) {
        super(context, 0,items);
        picker=_picker;
        this.items=items;
        this.context = context;
    }
	
	private void bindView(View v,int position) {
		//get model
		ContactItem item=(ContactItem)items.get(position);
		//get holder
		ViewHolder holder = (ViewHolder) v.getTag();
		//bind model
		holder.nameView.setText(item.name);
		holder.numberView.setText(item.number);
		holder.checkBox.setChecked(item.checked);
	}

	void onItemChecked(CompoundButton v, boolean checked) {
		// The position comes from the checkbox tag, which getView rewrites on every call, so a
		// recycled row reports the item it shows now rather than the one it first showed.
		int position=(Integer)v.getTag();
		
		ContactItem item=(ContactItem) items.get(position);
		item.checked=checked;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		// A recycled view already carries the ViewHolder tag set in this branch, so lookups happen
		// once per inflated row.
		if(view==null){
			//get view
			view=picker.getLayoutInflater().inflate(R.layout.contact_item, null);
			//set holder
			ViewHolder holder=new ViewHolder();
			holder.nameView=(TextView)view.findViewById(R.id.contact_item_name);
			holder.numberView=(TextView)view.findViewById(R.id.contact_item_number);
			holder.checkBox=(CheckBox)view.findViewById(R.id.contact_item_checkbox);
			view.setTag(holder);
		}
		((ViewHolder)view.getTag()).checkBox.setTag(position);
		((ViewHolder)view.getTag()).checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
		bindView(view, position);
		return view;
	}
	
}
