package com.cyvaza.activity.search;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyvaza.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Search condition tab, in which the first tab contains the naive tag screening
 * options, as well as specific query via ID or profile name.
 */
public class SearchConditionTab extends ActivityGroup {

    FrameLayout contentFrame;
    /**
     * Order matters: index 0 is common conditions, 1 is by ID and 2 is by nickname. onCreate opens
     * index 0.
     */
    protected List tabButtons = new ArrayList();
    private View.OnClickListener tabClickListener = new SearchConditionTabListener(this);

    protected void bindTabButtons() {
        Button button;

        // Add condition
        button = (Button) this.findViewById(R.id.tab_search_condition_common);
        tabButtons.add(button);

        // Query by ID
        button = (Button) this.findViewById(R.id.tab_search_by_id);
        tabButtons.add(button);

        // Query by Nick Name
        button = (Button) this.findViewById(R.id.tab_search_by_nickname);
        tabButtons.add(button);

        for (Iterator itr = tabButtons.iterator(); itr.hasNext();) {
            button = (Button) itr.next();
            button.setOnClickListener(tabClickListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_condition_tab);

        // Must run after setContentView, or findViewById returns null for the buttons.
        bindTabButtons();

        contentFrame = (FrameLayout) findViewById(R.id.search_condition_content);

        // Init the tab at first time
        tabClickListener.onClick((View) tabButtons.get(0));
    }
}
