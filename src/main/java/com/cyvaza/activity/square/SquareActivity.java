/*
 * Builds the Square menu, a fixed list of six rows (icon, title, description) shown through
 * SquareAdapter. Tapping a row lets SquareItemClickListener open the matching screen. An intent
 * extra named "item" can pick a row by simulating a click at that position, both at creation and
 * when a new intent arrives. While started, the activity listens on the event bus for connection
 * errors and forwards each one to its SquareHandler as message 4.
 */
package com.cyvaza.activity.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.R;
import com.cyvaza.activity.MainTab;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.util.ArrayList;

public class SquareActivity extends Activity implements EventListener {

    protected ArrayList items;
    protected SquareAdapter adapter;
    protected ListView listView;
    protected ResultHandler userService;
    protected UserStore dataService;
    protected UserInfo provider;
    protected EventBus connectionNotifier;
    protected Context context;
    protected Context intentContext;
    private AdapterView.OnItemClickListener itemClickListener = new SquareItemClickListener(this);
    /**
     * Created during construction, so the Handler is bound to the looper of the thread that builds
     * the activity.
     */
    protected Handler handler = new SquareHandler(this);

    public SquareActivity() {
        userService = AppServices.getInstance().getMessageRouter();
        dataService = AppServices.getInstance().getConfigManager();
        provider = dataService.getCurrentUser();
        connectionNotifier = AppServices.getInstance().getEventBus();
        context = this;
        intentContext = this;
    }

    /**
     * Clears and refills the list in a fixed order. SquareItemClickListener maps positions 0 to 4
     * to screens in this same order, so a reorder here must be matched there. The sixth row gets
     * no title and is the last row, which SquareAdapter.isEnabled treats as disabled.
     */
    protected void loadItems() {
        if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }
        SquareItem item1 = new SquareItem(this);
        item1.icon = getResources().getDrawable(R.drawable.icon_square_map);
        item1.title = getString(R.string.title_friends_on_map);
        item1.description = getString(R.string.description_friends_on_map);
        items.add(item1);
        SquareItem item2 = new SquareItem(this);
        item2.icon = getResources().getDrawable(R.drawable.icon_square_neighbors);
        item2.title = getString(R.string.title_neighbors);
        item2.description = getString(R.string.description_neighbors);
        items.add(item2);
        SquareItem item3 = new SquareItem(this);
        item3.icon = getResources().getDrawable(R.drawable.icon_square_missed_encounters);
        item3.title = getString(R.string.title_missed_encounters);
        item3.description = getString(R.string.description_missed_encounters);
        items.add(item3);
        SquareItem item4 = new SquareItem(this);
        item4.icon = getResources().getDrawable(R.drawable.icon_square_visitors);
        item4.title = getString(R.string.title_visitors);
        item4.description = getString(R.string.description_visitors);
        items.add(item4);
        SquareItem item5 = new SquareItem(this);
        item5.icon = getResources().getDrawable(R.drawable.icon_square_hello);
        item5.title = getString(R.string.title_hello);
        item5.description = getString(R.string.description_hello);
        items.add(item5);
        SquareItem item6 = new SquareItem(this);
        item6.icon = getResources().getDrawable(R.drawable.icon_square_more);
        item6.description = getString(R.string.description_more);
        items.add(item6);
    }

    /**
     * Only the connection-error type is acted on. It posts message 4, so the reaction runs on the
     * handler's thread rather than on the caller's.
     */
    @Override
    public void onEvent(Object obj, String type) {
        if (type.equals("com.cyvaza.http.ConnectionError")) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square);
        listView = (ListView) findViewById(R.id.square_list);
        listView.setBackgroundResource(R.drawable.bg_list_item_selected);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(itemClickListener);
        // Items must exist before the adapter is built, because the adapter keeps and reads this
        // same list.
        loadItems();
        adapter = new SquareAdapter(this, this, R.layout.square_item, items);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        // A value of 0, which is also the default, triggers no click, so the first row cannot be
        // chosen this way. performItemClick passes a null view, which the click listener never
        // reads.
        if (intent.hasExtra("item")) {
            int position = intent.getIntExtra("item", 0);
            if (position != 0) {
                listView.performItemClick(null, position, adapter.getItemId(position));
            }
        }
    }

    /**
     * getParent must be a MainTab, or the cast throws. Every key but menu, back included, returns
     * false without calling super, so those keys are reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        MainTab activityGroup = (MainTab) getParent();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            activityGroup.openOptionsMenu();
            handled = true;
        }
        return handled;
    }

    /**
     * Same selection rule as in onCreate, for an activity that is already running; the intent is
     * not stored with setIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("item")) {
            int position = intent.getIntExtra("item", 0);
            if (position != 0) {
                listView.performItemClick(null, position, adapter.getItemId(position));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Paired with the removal in onStop, so connection errors are only received while the activity
     * is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        connectionNotifier.addListener(this, "com.cyvaza.http.ConnectionError");
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectionNotifier.removeListener(this, "com.cyvaza.http.ConnectionError");
    }

}
