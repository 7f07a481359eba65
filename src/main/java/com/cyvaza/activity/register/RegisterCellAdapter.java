/*
 * List adapter for the register screen's rows. getView inflates a registercell row only when no
 * recycled view is given and caches its views in a CellViewHolder tag, then bindView fills the
 * title and detail from registerActivity.items by position. The list passed to the constructor
 * sets the row count, while the text comes from registerActivity.items, so both lists must stay
 * the same length.
 */
package com.cyvaza.activity.register;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

 class RegisterCellAdapter extends ArrayAdapter implements View.OnClickListener{
	 
	Activity context;
	final private RegisterActivity registerActivity;

	RegisterCellAdapter(RegisterActivity registerActivity, Activity context,List items) {
		super(context, R.layout.registercell, items);
		this.registerActivity = registerActivity;
		this.context = context;
	}

	public void bindView(View row, int position) {

		// Recycled rows keep their holder, so only the position and texts change.
		CellViewHolder holder = (CellViewHolder) row.getTag();
		holder.position = position;
		row.setTag(holder);

			holder.title.setText(registerActivity.items.get(position).name);
			// Detail is label followed directly by hint with no separator; for example, label "25"
			// and hint " years" show "25 years".
			holder.detail.setText(registerActivity.items.get(position).label
					+ registerActivity.items.get(position).hint);

			
		
	}
	
	



	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CellViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.registercell, parent, false);

			holder = new CellViewHolder();
			holder.title = (TextView) row
					.findViewById(R.id.register_cell_title);
			holder.detail = (TextView) row
					.findViewById(R.id.register_cell_detail);
			holder.image = (ImageView) row
					.findViewById(R.id.register_cell_image);

			
			row.setTag(holder);
		} 

		bindView(row, position);
		return row;
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}




	public void onClick(View v) {
	     v=(View)v.getTag();
	     CellViewHolder holder= (CellViewHolder)v.getTag();
	}
}
