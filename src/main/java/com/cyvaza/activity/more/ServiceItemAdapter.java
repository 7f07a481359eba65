/*
 * Adapter that draws ServiceItem rows for the service center list. getView inflates the given
 * layout only for a new row, caches its three child views in a ServiceItemHolder tag, and refills
 * them from the ServiceItem at that position on every call. Counts and lookups read the items
 * field kept here, so it must hold only ServiceItem objects.
 */
package com.cyvaza.activity.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

/**
 * 更多服务信息表
 */
public class ServiceItemAdapter extends ArrayAdapter {

	ServiceCenter center;
	Context context;
	int layout;
	List items;
	
	public ServiceItemAdapter(ServiceCenter center,Context context,int layout,List items) {
		// The 0 is passed as the text view id; getView is overridden, so the superclass never
		// binds text itself.
		super(context,layout,0,items);
		this.center=center;
		this.context=context;
		this.layout=layout;
		this.items=items;
		
	}
	/**
	 * 根据当前条目位置获取条目内容实体
	 * @param index - int - 条目位置
	 * @return ServiceItem	更多服务对象
	 */
	public ServiceItem getServiceItem(int index) {
		return (ServiceItem)items.get(index);
	}

	public int getCount() {
		return this.items.size();
	}
	
	public Object getItem(int position) {
		return getServiceItem(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(convertView==null) {
			// Inflating with a null parent means the layout root's layout params are not applied.
			view=center.getLayoutInflater().inflate(this.layout, null);
			ServiceItemHolder holder=new ServiceItemHolder();
			holder.picture=(ImageView)view.findViewById(R.id.picture);
			holder.title=(TextView)view.findViewById(R.id.title);
			holder.description=(TextView)view.findViewById(R.id.description);
			view.setTag(holder);
		}
		else {
			view=convertView;
		}
		// Fetched from the tag for both new and reused rows, so every row gets fresh icon, title
		// and description.
		ServiceItemHolder holder=(ServiceItemHolder)view.getTag();
		holder.picture.setImageDrawable(getServiceItem(position).icon);
		holder.title.setText(getServiceItem(position).title);
		holder.description.setText(getServiceItem(position).description);
		
		// Disabled rows get the fixed selected background instead of the selector, so they show no
		// press feedback.
		if (!this.isEnabled(position)) {
			view.setBackgroundResource(R.drawable.bg_list_item_selected);
		} else {
			view.setBackgroundResource(R.drawable.bg_list_item_selector);
		}
		
		return view;
	}

	

	
}
