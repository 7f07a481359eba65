/*
 * Feeds the home grid one cell per entry in the activity's bitmaps list. Cells are sized from the
 * activity's computed cell width and height, and recycled views are reused through a ViewHolder
 * tag.
 */
package com.cyvaza.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvaza.R;

class HomeGridAdapter extends BaseAdapter
{

    final HomeActivity activity;
    private LayoutInflater inflater;
    private Context context;

    public HomeGridAdapter(HomeActivity homeactivity, Context context1)
    {
        super();
        activity = homeactivity;
        inflater = LayoutInflater.from(context1);
        context = context1;
    }

    public int getCount()
    {
        //返回数据适配器的项目数目，此时则为源数目
        return activity.bitmaps.size();
    }

    public Object getItem(int i)
    {
        // Clicks are resolved by position in ItemClickListener, so no item object is returned
        // here.
        return null;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        ViewHolder viewholder;
        if(view == null)
        {
            viewholder = new ViewHolder(activity);
            view = inflater.inflate(R.layout.homegridactivity, null);
            viewholder.imageView = (ImageView)view.findViewById(R.id.home_image_header);
            // Example: with a cell width of 163 and a height of 207, each cell is 155 by 207
            // pixels.
            view.setLayoutParams(new AbsListView.LayoutParams(activity.gridItemWidth - 8, activity.gridItemHeight));
            view.setTag(viewholder);
        } else
        {
            viewholder = (ViewHolder)view.getTag();
        }
        // A null element leaves the image empty until message 2 redraws the grid.
        viewholder.imageView.setImageBitmap((Bitmap)activity.bitmaps.get(i));
        viewholder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //按比例缩放图片并居中显示
        return view;
    }

}
