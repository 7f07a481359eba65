/*
 * Starts the screen for a tapped Square row, chosen by position. Positions 0 to 3 open activities
 * from the map, neighbors, missed-encounters and visitors packages, and 4 sends an intent by
 * action alone. Positions follow the order of SquareActivity.loadItems; position 5, the disabled
 * last row, has no case and does nothing.
 */
package com.cyvaza.activity.square;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.activity.square.map.FriendsOnMap;
import com.cyvaza.activity.square.missedencounters.MissedEncounters;
import com.cyvaza.activity.square.neighbors.Neighbors;
import com.cyvaza.activity.square.visitors.Visitors;

class SquareItemClickListener implements AdapterView.OnItemClickListener {

    final SquareActivity activity;

    SquareItemClickListener(SquareActivity activity) {
        this.activity = activity;
    }

    /**
     * The view argument is never read, which matters because SquareActivity calls this through
     * performItemClick with a null view.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:// friends on the map
                Intent topItem = new Intent(activity.intentContext, FriendsOnMap.class);
                activity.startActivity(topItem);
                break;
            case 1:// neighbors
                Intent neighbors = new Intent(activity.intentContext, Neighbors.class);
                activity.startActivity(neighbors);
                break;
            case 2:// missed encounters
                Intent missedEncounters = new Intent(activity.intentContext, MissedEncounters.class);
                activity.startActivity(missedEncounters);
                break;
            case 3:// visitors
                Intent visitors = new Intent(activity.intentContext, Visitors.class);
                activity.startActivity(visitors);
                break;
            case 4:// say hello
                // This intent is resolved by its action only, and startActivity throws
                // ActivityNotFoundException when no installed activity declares that action.
                Intent browser = new Intent("com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
                browser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(browser);
                break;
        }
    }
}
