/*
 * Shows a grid of VIP user pictures, plus login and register buttons, by fetching a user list and
 * then each user's picture. onCreate sends the list request, and onResponse parses the matching
 * reply into vipUsers with one null slot per user in bitmaps. It then posts message 1, which makes
 * HomeHandler call loadPictures. Each picture comes from a soft-reference cache or a fetched
 * stream that handleStream decodes, and onImageReady places it and posts message 2 so the grid
 * redraws. Connection errors arrive through onEvent as message 500, and the URL-keyed maps let a
 * tap on a cell find its user.
 */
package com.cyvaza.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.match.MatchUtils;
import com.cyvaza.activity.register.RegisterType;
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
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends Activity implements EventListener,StreamHandler,ResponseListener {

	protected Logger log = LoggerFactory.getLogger(HomeActivity.class);
	protected HomeActivity activityContext = this;
	/**
	 * Sends the VIP list request in onCreate and loadVipList; the handle it returns is kept in
	 * pendingRequest.
	 */
	protected ResultHandler vipListRequester = AppServices.getInstance().getMessageRouter();
	protected ResultHandler pictureRequester = AppServices.getInstance().getPushManager();
    /**
     * onImageReady removes a failed picture's entry here before fetching it again.
     */
    protected DataStore imageCacheManager = AppServices.getInstance().getDataStore();
    protected UserStore userService = AppServices.getInstance().getConfigManager();
    /**
     * This activity is registered here for connection errors in onStart and removed in onDestroy;
     * those events reach onEvent.
     */
    protected EventBus errorMonitor = AppServices.getInstance().getEventBus();
    /**
     * Returns a picture stream for a URL; this activity is passed in as the StreamHandler.
     */
    protected ImageLoader imageFetcher = AppServices.getInstance().getSession();
	
    /**
     * Handle of the latest VIP list request. onResponse ignores responses whose request info
     * does not match it.
     */
    protected Object pendingRequest = null;
	protected Set pendingImages = new HashSet();
	/**
	 * Maps a picture URL to its VipUser; loadPictures fills it and ItemClickListener reads it.
	 */
	protected Map profileByUrl = new HashMap();
	/**
	 * Maps a grid position to a picture URL and is set only when a picture is placed. A cell whose
	 * picture never arrived has no entry, so a tap on it does nothing.
	 */
	protected Map uidByPosition = new HashMap();
	/**
	 * Maps a picture URL to its index in vipUsers and bitmaps, so onImageReady can pick the grid
	 * slot.
	 */
	protected Map positionByUrl = new HashMap();
	protected List vipUsers; //vip用户列表
	/**
	 * Kept the same length as vipUsers; the adapter shows one cell per element, left empty while
	 * the element is null.
	 */
	protected List bitmaps; //bitmap列表
	protected View progressBar;
	/**
	 * Kept after onCreate so that loadVipList can resend the same request.
	 */
	protected String vipInfoPath = null;
	protected String vipInfoParams = null;
	/**
	 * Set in onPause; onResume reloads the pictures only after the activity has paused once.
	 */
	protected boolean resumed = false;
	/**
	 * Maps a picture URL to how many times it was fetched again after a null decode; loadPictures
	 * replaces it.
	 */
	protected Map retryCounts = new HashMap();
	/**
	 * HomeHandler sets this once nine pictures are placed, and from then on onPause skips the
	 * prefetch.
	 */
	protected boolean allLoaded = false;

	/**
	 * Maps a picture URL to a BitmapReference, so the system may drop bitmaps under memory
	 * pressure and a dropped picture is fetched again.
	 */
	protected HashMap imageCache = new HashMap();
	/**
	 * Receives each BitmapReference whose bitmap was cleared; handleStream drains it to drop stale
	 * keys.
	 */
	protected ReferenceQueue referenceQueue  = new ReferenceQueue();
	
	/**
	 * Cell size in pixels, computed in onCreate and used both by the adapter and when decoding.
	 */
	protected int gridItemHeight;
	protected int gridItemWidth;
	
	//处理器
	Handler handler = new HomeHandler(this);
	
	protected Button loginButton;
	protected Button registerButton;


	/**
	 * Sets up the views and listeners, sizes the cells from the screen, and sends the first VIP
	 * list request, whose reply arrives in onResponse.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.home);
        
        //获取书本控件的高度
        int tableHeight = ((TableLayout)findViewById(R.id.home_table_1)).getLayoutParams().height;
        //获取标签控件的高度
        int tableHeight2 = ((LinearLayout)this.getParent().findViewById(R.id.tab_widget)).getLayoutParams().height;
    
        vipUsers = new ArrayList();
        bitmaps = new ArrayList();
        
        //图片网格控件
        GridView gvPictures = (GridView) findViewById(R.id.home_gridView);
        loginButton = (Button) findViewById(R.id.home_botton_login);
        registerButton = (Button) findViewById(R.id.home_botton_register);
        
        progressBar = findViewById(R.id.home_progressbar);
        adapter = new HomeGridAdapter(this, this);
	    gvPictures.setAdapter(adapter);
	    
	    gvPictures.setOnItemClickListener(new ItemClickListener(this));
	    
	    
        registerButtonAlt = (Button) findViewById(R.id.home_botton_register);
	    registerButtonAlt.setOnClickListener(new RegisterClickListener(this));
	    progressBar = findViewById(R.id.home_progressbar);
		loginButton.setOnClickListener(new LoginClickListener(this));
	    // The buttons start hidden when a user is already stored; onResume sets them again on
	    // every resume.
	    if(userService!=null && userService.getCurrentUser()!=null){
	    	registerButtonAlt.setVisibility(Button.INVISIBLE);
	    	loginButton.setVisibility(Button.INVISIBLE);
	    }
	    

        //获取屏幕信息
        DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    // Example: a 480-pixel-wide screen gives 480/3+3 = 163, and the adapter then makes each
	    // cell 163-8 = 155 pixels wide.
	    gridItemWidth = metric.widthPixels/3+3;
	    Double tableCount = 3d; //三张书本
        // Example: an 800-pixel-high screen with a 100-pixel table and a 60-pixel tab bar gives
        // (800-160)/3 = 213.33. intValue makes that 213, and 213-6 = 207.
        gridItemHeight = new Double((metric.heightPixels - (tableHeight+tableHeight2))/tableCount).intValue()-6;
	    
        //屏幕的宽度和高度信息
        int width = (int) (metric.widthPixels + 0.5);
        // Adding 0.5 to an int pixel count and casting back leaves the value unchanged, so these
        // are the raw screen sizes.
        int height = (int) (metric.heightPixels + 0.5);
    
	    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    
	    String clientId = AppServices.getInstance().getStringLookup().getValue("clientID");
	    String channelId = AppServices.getInstance().getStringLookup().getValue("channelID");
		String imei = tm.getDeviceId();
		String sysver =  android.os.Build.VERSION.RELEASE;
		
		StringBuffer url = new StringBuffer("");
		
		url.append("channelid=").append(channelId);
		url.append("&clientid=").append(clientId);
		url.append("&deviceid=").append(imei);
		url.append("&sysver=").append(sysver);
		url.append("&width=").append(width);
		url.append("&height=").append(height);
        	    
	    // With a stored user the token stays empty and a uid parameter follows. Otherwise the
	    // token value is an MD5 hash of the device id, a fixed string and the client id.
	    url.append("&token=");
	    
		UserStore configStore = AppServices.getInstance().getConfigManager();
		
        if (configStore.getCurrentUser() != null) {
        	url.append("&uid=").append(configStore.getCurrentUser().userId);
    	} else {
     		url.append(Md5Util.md5(imei+"TOKEN_SALT_PLACEHOLDER"+clientId));
    	}
        
		vipInfoPath = "uic/vipinfo.php?";
		vipInfoParams = url.toString();
		// onResponse matches this handle against the reply it receives.
		pendingRequest = vipListRequester.parseText(activityContext,new String[]{vipInfoPath,vipInfoParams},"REQUEST_TYPE_DATA","SERVER_TYPE_NORMAL");

	}
	
	/**
	 * Called when the activity is finally destroyed.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy() {
		super.onDestroy();
		// 取消错误监听
		errorMonitor.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	/**
	 * Logic for the menu button.
	 * @param keyCode int
	 * @param event KeyEvent
	 * @return boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Casts to MainTab, so this activity must be hosted by a MainTab.
		MainTab parentActivity = (MainTab) this.getParent(); // 取得主Tab的实例
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			parentActivity.openOptionsMenu();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks that the activity has paused, so the next onResume reloads the pictures. It also
	 * prefetches every picture until all nine are in.
	 */
	public void onPause() {
		super.onPause();
		resumed = true;
		if(!allLoaded){
			requestPictures();
		}
	}
	
	/**
	 * Builds the same URL that loadPictures uses, e.g.
	 * partner/i/vip_user_pic_change.php?url=P&width=210&height=280&qulity=90, with the picUrl
	 * inserted unencoded.
	 */
	public void requestPictures(){
		StringBuffer url;
		for(int i=0;i<vipUsers.size();i++){
			url = new StringBuffer("");
			url.append("partner/i/vip_user_pic_change.php?url=");
			url.append(((VipUser)vipUsers.get(i)).picUrl);
			url.append("&width=");
			url.append(210);
			url.append("&height=");
			url.append(280);
			url.append("&qulity=");
			int qulity = 90;
			url.append(qulity);
			// The pre-fetch only warms the cache; loadPictures decodes the cached image.
			StreamUtils.closeQuietly(AppServices.getInstance().getSession().getStream(url.toString(),this,"REQUEST_TYPE_RESIZED_IMAGE"));
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.getBoolean("");
	}
	
	/**
	 * For each user it builds the resized-picture URL, records its user and position, and places
	 * the picture from the cache or a stream. Resetting loadedCount means HomeHandler counts this
	 * pass from zero.
	 */
	public void loadPictures(){
		//加载图片前，清除之前的加载状态
		pendingImages.clear();
		loadedCount = 0;
		retryCounts = new HashMap();
		StringBuffer url;
		for(int i=0;i<vipUsers.size();i++){
    		url = new StringBuffer("");
			url.append("partner/i/vip_user_pic_change.php?url=");
			url.append(((VipUser)vipUsers.get(i)).picUrl);
			url.append("&width=");
			url.append(210);
			url.append("&height=");
			url.append(280);
			int qulity = 90;
			url.append("&qulity=");
			url.append(qulity);
			profileByUrl.put(url.toString(), vipUsers.get(i));
			positionByUrl.put(url.toString(),new Integer(i));
			BitmapReference bitmapReference = (BitmapReference)imageCache.get(url.toString());
			// A cleared reference and a cached null decode both fall through to a fresh fetch.
			if(bitmapReference!=null && bitmapReference.get()!=null){
				onImageReady(url.toString(), (Bitmap)bitmapReference.get());
			}else{
				InputStream is = imageFetcher.getStream(url.toString(), activityContext,"REQUEST_TYPE_RESIZED_IMAGE");
				// Only a stream that getStream returns right away is decoded here.
				if(is!=null){
					handleStream(url.toString(),is);
				}
			}
			
			
		}
	}
	
	public void onResume(){
		super.onResume();
		
        final UserInfo user = userService.getCurrentUser();

        // A missing user or user id shows both buttons; a stored id hides them.
        if(user==null || user.userId==null){
        	loginButton.setVisibility(Button.VISIBLE);
        	registerButton.setVisibility(Button.VISIBLE);
        }else{
        	if(user.userId!=null){
	        	loginButton.setVisibility(Button.INVISIBLE);
	    	    registerButton.setVisibility(Button.INVISIBLE);
        	}
        }

		// resumed stays false until the first onPause, so the first resume after onCreate leaves
		// loading to message 1 from onResponse.
		if(resumed){
			loadPictures();
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("", true);
		super.onSaveInstanceState(outState);
	}
	
	public void onStart() {
		super.onStart();
		// 监听错误发生事件
		errorMonitor.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	public void onStop() {
		super.onStop();
	}
	
	//1:获取VIP信息成功
	//2:图片加载完成
	//500:服务器错误
	
	@Override
	public void onEvent(Object cause, String namespace) {
		// Every event in the registered connection-error namespace becomes message 500, which
		// hides the progress bar on the handler's thread.
		handler.sendEmptyMessage(500);
	}	
	
	/**
	 * Pictures placed since the last loadPictures; HomeHandler compares this count with 9.
	 */
	protected int loadedCount;
    
    //图片为空时重新请求，否则放入对应位置
    public void onImageReady(Object fileKey,Bitmap bitmap) {
    	
    	if(bitmap==null){
    		
    		// Trace: the count goes null to 1, then 2, 3 and 4, with a retry at each step. Once
    		// the count is 4 the check fails, so a URL is fetched again at most four times per
    		// loadPictures.
    		if(retryCounts.get(fileKey.toString())==null || ((Integer)retryCounts.get(fileKey.toString())).intValue()<=3){
    			retryCounts.put(fileKey.toString(), retryCounts.get(fileKey.toString())==null?1:((Integer)retryCounts.get(fileKey.toString())).intValue()+1);
    			imageCacheManager.remove(fileKey.toString());
        		InputStream is = imageFetcher.getStream(fileKey.toString(), activityContext,"REQUEST_TYPE_RESIZED_IMAGE");
        		if(is!=null){
    				handleStream(fileKey,is);
    			}
    		}
    	}else{
			// The slot, the position map and the counter are updated together under the activity's
			// lock.
			synchronized (activityContext) {
				try{
					// The slot exists because onResponse adds a null placeholder per user. An
					// unknown URL throws and is only logged.
					bitmaps.set(((Integer)positionByUrl.get(fileKey)).intValue(), bitmap);
					uidByPosition.put(new Integer(((Integer)positionByUrl.get(fileKey)).intValue()), fileKey.toString());
					loadedCount++;
					handler.sendEmptyMessage(2);		 
				}catch(Exception e){
					log.error("homeActivity's onfileReady has error",e);
				}
				
			}
    	}
	}
	
	protected HomeGridAdapter adapter;
	
	/**
	 * 解析返回的VIP列表数据
	 */
	@Override
	public void onResponse(Object requestInfo,InputStream is) throws IOException {
		
		// Compares by toString, so only the reply to the latest request is parsed and older
		// replies are dropped.
		if(pendingRequest!=null && pendingRequest.toString().equals(requestInfo.toString())){
			try {
				
				byte[] bytes = StreamUtils.readBytes(is);
				String jsonString = new String(bytes);
				JSONObject json = new JSONObject(jsonString);
				// Expects a vip array of objects with uid, pic and sex strings. A missing key
				// throws JSONException, which posts message 500.
				JSONArray vipList = json.getJSONArray("vip");
				
				VipUser vipUser;
				JSONObject item;
				// A reload replaces the list, so a refresh does not repeat the users.
				vipUsers.clear();
				bitmaps.clear();
				for(int i=0;i<vipList.length();i++){
					item = vipList.getJSONObject(i);
					vipUser = new VipUser();
					vipUser.uid = item.getString("uid");
					vipUser.picUrl = item.getString("pic");
					vipUser.sex = item.getString("sex");
					// Each user gets a matching null bitmap slot.
					vipUsers.add(vipUser);
					bitmaps.add(null);
				}
				// Message 1 makes HomeHandler call loadPictures on the handler's thread.
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				handler.sendEmptyMessage(500);
				log.error("split json data error : ",e);
			}
		}		
	}
	
	//去注册
	public void openRegister(){
        Intent intent = new Intent(this, RegisterType.class);
		startActivity(intent);
	}
	
	protected Button registerButtonAlt;
	
	@Override
	public void handleStream(Object key, InputStream inputStream) {
		
		//内存不用计数，用了软引用
		// Scaled to cover the cell plus 12 pixels of height.
		Bitmap bitmap = MatchUtils.scaleBitmap(null,inputStream,gridItemWidth,gridItemHeight);
		
		BitmapReference tempSoftReference;
		
		// 去掉无效的软引用
		while ((tempSoftReference = (BitmapReference) referenceQueue.poll()) != null) {
			imageCache.remove(tempSoftReference.key);
		}
		
		// A null decode is cached too, with a null referent, and loadPictures treats that entry as
		// a miss.
		BitmapReference bitmapReference = new BitmapReference(this,key.toString(),bitmap,referenceQueue);
		imageCache.put(key.toString(),bitmapReference);
		
		pendingImages.remove(key);
		// onImageReady either retries a null bitmap or places a decoded one.
		onImageReady(key,bitmap);
		
	}
	
	
	/**
	 * Shows the progress bar. It resends the list request when fewer than nine users are held;
	 * otherwise it only reloads the pictures.
	 */
	public void loadVipList(){
		
		progressBar.setVisibility(View.VISIBLE);
		
		if(vipUsers==null || vipUsers.size()==0 || vipUsers.size()<9){
			pendingRequest = vipListRequester.parseText(activityContext,new String[]{vipInfoPath,vipInfoParams},"REQUEST_TYPE_DATA","SERVER_TYPE_NORMAL");
		}else{
			loadPictures();
		}
		
	}
	
}
