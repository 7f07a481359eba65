/*
 * Renders the mate selection screen with one row per search condition held by the parent activity,
 * each row showing a label and a detail line. On first use, getView inflates a cell and caches its
 * views in a MateSelectionViewHolder. bindView then fills the row from parentActivity.conditions
 * at that index, so that list needs an entry for every position the adapter's own list reports.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

class MateSelectionAdapter extends ArrayAdapter
    implements View.OnClickListener
{

            final MyMateSelectionActivity parentActivity;
            Activity activity;

            MateSelectionAdapter(MyMateSelectionActivity mymateselectionactivity, Activity activity, List list)
            {
                super(activity, R.layout.mateselectioncell, list);
                parentActivity = mymateselectionactivity;
                this.activity = activity;
            }

            /**
             * Text comes from parentActivity.conditions, not from the list given to the
             * constructor. The detail line joins code and extra with a separator chosen by row:
             * with code 20 and extra 30, rows 0 and 2 show "20 - 30", row 1 shows "20 30", and any
             * later row shows "2030".
             */
            public void bindView(View view, int i)
            {
                MateSelectionViewHolder mateselectionviewholder = (MateSelectionViewHolder)view.getTag();
                // Stores the current row index on the holder, so a recycled cell's tag reports the
                // row it now shows.
                mateselectionviewholder.position = i;
                view.setTag(mateselectionviewholder);
                mateselectionviewholder.titleView.setText(parentActivity.conditions.get(i).label);
                if (i == 0)
                    mateselectionviewholder.detailView.setText((new StringBuilder(String.valueOf(parentActivity.conditions.get(i).code))).append(" - ").append(parentActivity.conditions.get(i).extra).toString());
                else
                if (1 == i)
                    mateselectionviewholder.detailView.setText((new StringBuilder(String.valueOf(parentActivity.conditions.get(i).code))).append(" ").append(parentActivity.conditions.get(i).extra).toString());
                else
                if (2 == i)
                    mateselectionviewholder.detailView.setText((new StringBuilder(String.valueOf(parentActivity.conditions.get(i).code))).append(" - ").append(parentActivity.conditions.get(i).extra).toString());
                else
                    mateselectionviewholder.detailView.setText((new StringBuilder(String.valueOf(parentActivity.conditions.get(i).code))).append(parentActivity.conditions.get(i).extra).toString());
            }

            public View getView(int i, View view, ViewGroup viewgroup)
            {
                if (view == null)
                {
                    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. The
                    // holder tagged below lets bindView reach the child views of a recycled cell
                    // without looking them up again.
                    view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.mateselectioncell, viewgroup, false);
                    MateSelectionViewHolder mateselectionviewholder = new MateSelectionViewHolder();
                    mateselectionviewholder.titleView = (TextView)view.findViewById(R.id.mateselection_cell_title);
                    mateselectionviewholder.detailView = (TextView)view.findViewById(R.id.mateselection_cell_detail);
                    mateselectionviewholder.imageView = (ImageView)view.findViewById(R.id.mateselection_cell_image);
                    view.setTag(mateselectionviewholder);
                }
                bindView(view, i);
                return view;
            }

            public void notifyDataSetChanged()
            {
                super.notifyDataSetChanged();
            }

            public void onClick(View view)
            {
                // Expects the clicked view's tag to be the row view, whose own tag is the holder.
                MateSelectionViewHolder mateselectionviewholder = (MateSelectionViewHolder)((View)view.getTag()).getTag();
            }
}
