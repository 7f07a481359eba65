/*
 * Activity that lists visitor records fetched for the logged-in user, sorted by visit time with
 * the newest first. onCreate sends the request through messageRouter. onResponse buffers the
 * reply, and parseVisitors fills visitorList, sorts it and posts message 1 so VisitorsHandler
 * builds the adapter. Portraits go through loadPortrait, which keeps bitmaps in a soft-reference
 * cache and skips fetching while isScrolling is set. Arriving images and the end of scrolling
 * trigger notifyDataSetChanged to rebind the rows. Parse failures and connection errors, which are
 * listened for only between onResume and onStop, become handler messages.
 */
package com.cyvaza.activity.square.visitors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visitors extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener, StreamHandler, ResponseListener
{
	protected UserStore userStore = AppServices.getInstance().getConfigManager();
    protected UserInfo userInfo = userStore.getCurrentUser();
    protected ResultHandler messageRouter = AppServices.getInstance().getMessageRouter();
    protected ResultHandler pushManager = AppServices.getInstance().getPushManager();
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected DataStore dataStore = AppServices.getInstance().getDataStore();
    protected EventBus eventBus = AppServices.getInstance().getEventBus();
    protected ImageLoader imageLoader = AppServices.getInstance().getSession();
    protected Map pendingRequests = new HashMap();
    /**
     * Maps avatarKey to PortraitRef; loadPortrait removes the entries whose bitmaps were collected
     * by polling referenceQueue.
     */
    protected HashMap bitmapCache = new HashMap();
    /**
     * Receives each PortraitRef after the collector clears its bitmap; only loadPortrait polls it.
     */
    protected ReferenceQueue referenceQueue = new ReferenceQueue<PortraitRef>();
    /**
     * Appended to and sorted in parseVisitors, and read by position in the adapter, onItemClick
     * and cancelRequests.
     */
    protected ArrayList visitorList = new ArrayList();
    protected ArrayList pendingList = new ArrayList();
    
    protected ListView listView;
    protected VisitorAdapter adapter;
    protected Bitmap defaultBitmap;
    protected View progressBar;
    protected Context context;
    
    // token of the pending visitors request
    protected Object requestToken;
    /**
     * Created together with the activity, so its messages run on the thread that built the
     * activity; parseVisitors, handleStream and onEvent post to it instead of touching views.
     */
    protected Handler handler = new VisitorsHandler(this);
    /**
     * Set by onScrollStateChanged during a touch scroll or fling; loadPortrait and handleStream
     * check it to hold off fetching and refreshing.
     */
    protected boolean isScrolling;
    
    /**
     * setup adapter data source for list.
     */
    public void setupAdapter()
    {
        adapter = new VisitorAdapter(this, (Activity) context, visitorList);
        // With auto-notify off, changes to visitorList appear only after an explicit
        // notifyDataSetChanged, as on the next lines and in the scroll and image paths.
        adapter.setNotifyOnChange(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * show the default portrait while the real one is unavailable.
     */
    public void showDefaultPortrait(ImageView portrait)
    {
        // The placeholder is decoded once and reused for every row; onDestroy clears it.
        if (defaultBitmap == null)
        {
            // A current user with sex "f" gets the male placeholder and anyone else gets the
            // female one; sex must be non-null here.
            if (userStore.getCurrentUser().sex.equals("f"))
            {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_male_portrait_loading_big);
            }
            else
            {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_female_portrait_loading_big);
            }
        }
        portrait.setImageBitmap(defaultBitmap);
    }
    
    /**
     * display the portrait of a visitor.
     */
    public void loadPortrait(ImageView portrait, int position)
    {
        try
        {
            String avatarKey = ((VisitorInfo)visitorList.get(position)).avatarKey;
            // A hit needs both a map entry and a bitmap that the soft reference still holds;
            // otherwise the image is fetched again.
            PortraitRef ref = (PortraitRef) bitmapCache.get(avatarKey);
            Bitmap bitmap = null;
            if (ref != null)
            {
                bitmap = (Bitmap) ref.get();
            }
            if (bitmap != null)
            {
                portrait.setImageBitmap(bitmap);
            }
            else
            {
                // During a touch scroll or fling only the placeholder is shown; the idle-state
                // refresh in onScrollStateChanged rebinds the rows and runs this again.
                if (!isScrolling)
                {
                    // request portrait image and show it if available.
                    InputStream portraitImage = imageLoader.getStream(avatarKey, this,
                    "REQUEST_TYPE_DIRECT");
                    // A null stream leaves the placeholder in place; if the image later arrives
                    // through handleStream, message 3 rebinds the rows and this lookup repeats.
                    if (portraitImage != null)
                    {
                        Bitmap pending = BitmapFactory.decodeStream(portraitImage);
                        // If close throws, the IOException is caught below and only logged, and
                        // the portrait keeps whatever it showed before.
                        portraitImage.close();
                        // drop cache entries whose bitmaps were collected.
                        while (true)
                        {
                            PortraitRef r = (PortraitRef) referenceQueue.poll();
                            if (r == null)
                            {
                                break;
                            }
                            bitmapCache.remove(r.key);
                        }
                        ref = new PortraitRef(this, avatarKey, pending, referenceQueue);
                        bitmapCache.put(avatarKey, ref);
                        // The soft reference may already be cleared under memory pressure, and
                        // decodeStream yields null for data it can't decode, so both cases fall
                        // back to the placeholder.
                        if (ref.get() != null)
                        {
                            portrait.setImageBitmap((Bitmap)ref.get());
                        }
                        else
                        {
                            showDefaultPortrait(portrait);
                        }
                    }
                    else
                    {
                        showDefaultPortrait(portrait);
                    }
                }
                else
                {
                    showDefaultPortrait(portrait);
                }
            } 
        }
        catch (IOException e)
        {
            logger.error("decode image error:", e);
        }
    }
    
    /**
     * handle received data as visitors string.
     */
    @Override
    public void onResponse(final Object token, InputStream in)
        throws IOException
    {
        // read data-stream completely
        StringBuilder profileBuffer = new StringBuilder();
        // The whole body is buffered before parsing, using the platform default charset; lines are
        // joined without separators, which doesn't affect JSON parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        while (true)
        {
            String line = reader.readLine();
            if (line == null)
            {
                break;
            }
            profileBuffer.append(line);
        }
        // parse the visitors string.
        parseVisitors(token, profileBuffer.toString());
    }
    
    @Override
    public void onEvent(Object source, String event)
    {       
        // Message 5 matches no case in VisitorsHandler, so its only effect is hiding the progress
        // bar.
        if (event.equals("com.cyvaza.http.ConnectionError"))
        {
            handler.sendEmptyMessage(5);
        }
    }
    
    /**
     * cancel pending image requests.
     */
    protected void cancelRequests()
    {
        // Cancels by each visitor's avatarKey, the same key loadPortrait fetches with; an empty
        // list cancels nothing.
        if (visitorList.size() != 0)
        {
            Iterator keyIter = visitorList.iterator();
            while (keyIter.hasNext())
            {
                VisitorInfo info = (VisitorInfo) keyIter.next();
                imageLoader.cancel(info.avatarKey, this);
            }
        }
    }
    
    @Override
    public void handleStream(Object token, InputStream portraitImage)
    {
        // called whenever a requested image arrives; the list is refreshed
        // only while the user is not scrolling, for smoother scrolling.
        if (!isScrolling)
        {
            // The stream itself is ignored here; message 3 rebinds the visible rows, and
            // loadPortrait then asks imageLoader for the image by key.
            handler.sendEmptyMessage(3);
        }
    }

    public void parseVisitors(Object token, String profileString)
    {
        logger.debug(profileString);
        // A reply whose token isn't the one stored in onCreate is ignored, with no message posted,
        // so the progress bar stays visible.
        if (token.equals(requestToken))
        {
            // release the request token.
            messageRouter.setResult(token);
            try
            {
                JSONObject json = new JSONObject(profileString);
                // A retcode other than 1 skips parsing but still sorts and posts message 1, which
                // shows the no-visitors toast when the list is empty.
                if (json.getInt("retcode") == 1)
                {
                    JSONArray visitorsArray = json.getJSONArray("wholookme");
                    int length = visitorsArray.length();
                    // parse json encoded visitor data.
                    for (int i=0; i<length; i++)
                    {
                        // A missing key or a wrong type in any entry throws JSONException, which
                        // abandons the remaining entries and posts message 4; entries already
                        // added stay in visitorList.
                        JSONObject rawInfo = visitorsArray.getJSONObject(i);
                        JSONObject info = rawInfo.getJSONObject("info");
                        VisitorInfo visitor = new VisitorInfo();
                        // Top-level key 0 holds the uid and key 1 holds the visit time in seconds;
                        // all other fields come from the nested info object.
                        visitor.uid = rawInfo.getString("0"); 
                        visitor.visitTime =  rawInfo.getLong("1"); 
                        
                        visitor.nickname =  (info.getString("3"));
                        visitor.sex = (info.getString("2"));
                        // The age, as the other lists read key 6.
                        visitor.age = (info.getInt("6"));
                        visitor.education = (info.getInt("104"));
                        visitor.income = (info.getInt("114"));
                        visitor.height = (info.getString("112"));
                        visitor.workLocation = (info.getInt("100"));
                        visitor.workSubLocation = (info.getInt("101"));
                        visitor.avatarKey = info.getString("221");
                        
                        visitorList.add(visitor);
                    }
                    
                    
                }
                // 按浏览时间倒序排列
                Comparator comparator = new VisitTimeComparator(this);
                // Newest first, before message 1 hands the list to the UI thread.
                Collections.sort(visitorList, comparator);
                handler.sendEmptyMessage(1);
            }
            catch (JSONException e)
            {
                logger.error("parse visitors data error:", e);
                handler.sendEmptyMessage(4);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.visitors);
        context=this;
        progressBar = findViewById(R.id.progressbar);
        // The progress bar consumes touches until VisitorsHandler hides it.
        progressBar.setOnTouchListener(new TouchBlocker(this));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // a user must be logged in.
        if (userInfo == null || userInfo.userId == null || userInfo.userId.equals(""))
        {
            // Without a user id the activity starts Login and finishes without sending any
            // request.
            Intent intent = new Intent (this, Login.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // list view.
            listView = (ListView) findViewById(R.id.visitors_list);
            listView.setOnScrollListener(this);
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            int wh = w/2;
            int hh = h/2;
            StringBuffer postBuffer = new StringBuffer();
            postBuffer.append("uid=").append(userInfo.userId);
            // The type codes cover the info keys that parseVisitors reads.
            postBuffer.append("&userinfotypes=").append("[2,3,5,6,100,101,104,112,114,221]");
            progressBar.setVisibility(View.VISIBLE);
            // The returned token is matched in parseVisitors and released in onDestroy.
            requestToken = this.messageRouter.parseText(this,
                    new String[] { "relation/get_wholookme_info.php?", postBuffer.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        defaultBitmap = null;
        // release the request token.
        messageRouter.setResult(requestToken);
        cancelRequests();
        // request garbage collection.
        System.gc();
    }
    
    /**
     * open the profile of the clicked visitor.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        VisitorInfo visitor = (VisitorInfo) visitorList.get(position);
        Intent intent = new Intent(context, ProfileActivity.class);
        // position indexes visitorList directly, matching the order the adapter shows;
        // ProfileActivity receives the uid and sex as extras.
        intent.putExtra("uid", visitor.uid);
        intent.putExtra("sex", visitor.sex);
        startActivity(intent);
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with removeListener in onStop, so connection errors are handled only while the
        // activity is visible.
        eventBus.addListener(this, "com.cyvaza.http.ConnectionError");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // see: handleStream(Object token, InputStream portraitImage)
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any active scroll sets isScrolling; only the idle state clears it and rebinds the rows
        // so that portraits skipped during scrolling get loaded.
        switch (scrollState)
        {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            isScrolling = false;
            // request not-yet-loaded portraits on end of scrolling.
            adapter.notifyDataSetChanged();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            isScrolling = true;
            // pause loading picture in this case.
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            isScrolling = true;
            break;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        eventBus.removeListener(this, "com.cyvaza.http.ConnectionError");
    }
}
