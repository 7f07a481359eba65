/*
 * Turns parsed socket messages into status-bar notifications and builds the request that opens the
 * live connection. showNotification checks the user's enable flag and quiet hours, takes a title
 * from getNoticeText, builds the message from the protocol's fields, applies sound and vibration
 * settings, and attaches a tap intent from createTargetIntent. Every setting is read through the
 * shared static account.
 */
package com.cyvaza.service.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvaza.R;
import com.cyvaza.activity.Splash;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.socket.protocol.LookingMeProtocol;
import com.cyvaza.service.socket.protocol.Protocol;
import com.cyvaza.service.socket.protocol.ReceiveEmailProtocol;
import com.cyvaza.util.Sha1Digest;
import com.cyvaza.service.AppServices;

import java.util.Calendar;

public class SocketNotifier {
	
	/**
	 * Shared by all static methods here; set when the class loads and set again by
	 * buildLiveRequest.
	 */
	static UserStore account = AppServices.getInstance().getConfigManager();
	/**
	 * Codes are kept as text to match what getCmd returns.
	 */
	public static String cmdRedirect = "122";

	public static String cmdHeartbeat = "14";

	public static String cmdReceiveEmail = "101";
	
	//查询访客
	public static String cmdLookingMe = "103";
	
	public static long timeout = 5000L;
	
	
	/**
	 * For "103" the content becomes the uid extra; "101" and "102" both open Splash on page 2 with
	 * mail set to refresh and ignore the content. Any other or null command returns an intent with
	 * no target class.
	 */
	public static Intent createTargetIntent(Context context,String cmd,String content){
	    	Intent intent = new Intent();
	    	if(cmd!=null){
	    		if(cmd.equals("103")){ 
	        		intent.putExtra("uid", content);
	        		intent. setClass(context, Splash.class);
	        	}
	    		//新留言
	        	else if(cmd.equals("101") ){ 
	        		intent. setClass(context, Splash.class);
	            	intent.putExtra("page", 2);
	            	intent.putExtra("mail", "refresh");
	        	}
	        	//提醒邮件
	        	else if(cmd.equals("102") ){ 
	        		intent. setClass(context, Splash.class);
	            	intent.putExtra("page", 2);
	            	intent.putExtra("mail", "refresh");
	        	}
	    	}
	    	
	    	
	    	return intent;
	    }

	/**
	 * E.g. user 42 gives "get /live?user=42&hash=" plus the SHA-1 digest of the password, then
	 * "&mid=android_" plus ANDROID_ID, "&cid=123&ver=1.0 HTTP/1.0" and a blank line that ends the
	 * header.
	 */
	public static String buildLiveRequest(Context context){
		account = AppServices.getInstance().getConfigManager();
		StringBuffer sb = new StringBuffer();
		String aid = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
		
		sb.append("get /live?user=").append(account.getCurrentUser().userId).append("&hash=")
		.append(Sha1Digest.digestString(account.getCurrentUser().password, "SHA-1"))
		.append("&mid=").append("android_").append(aid).append("&cid=123&ver=1.0")
		.append(" HTTP/1.0\n\n");
		return sb.toString();
		
	}
	    
    /**
     * Null or unknown codes give an empty string, never null.
     */
    public static String getNoticeText(Context context, String cmd){
    	String text = "";
    	if(cmd!=null){
    		//新留言
        	if(cmd.equals("101") ){ 
        		text = context.getResources().getString(R.string.socket_have_email);
        	}
        	//提醒邮件
        	else if(cmd.equals("102") ){ 
        		text = context.getResources().getString(R.string.socket_emailed);
        	}
        	//谁看过我
        	else if(cmd.equals("103") ){ 
        		text = context.getResources().getString(R.string.socket_looking_you);
        	}
        	//匹配好友
        	else if(cmd.equals("104") ){ 
        		text = context.getResources().getString(R.string.socket_makefriend);
        	}
        	//头像更新
        	else if(cmd.equals("115") ){ 
        		text = context.getResources().getString(R.string.socket_update_pic);
        	}
        	//收到礼物
        	else if(cmd.equals("119") ){ 
        		text = context.getResources().getString(R.string.socket_have_gift);
        	}
    	}
    	
    	
    	return text;
    }

	public static void showNotification(Context context, Protocol protocol) {
		// Both gates return silently, so nothing is built when notifications are off or the hour
		// is quiet.
		if(!isNotifyEnabled()){
			return;
		}
		if(isInQuietHours()){
			return;
		}
		
		String cmd = protocol.getCmd();
		String uid = "";
		String text = getNoticeText(context,cmd);
		String message = "";
		// Only these two types add text; for any other protocol both message and uid stay empty.
		if(protocol instanceof LookingMeProtocol){
			LookingMeProtocol look = (LookingMeProtocol) protocol;
			String nick = look.getNick();
			uid = look.getUid();
			message = nick+text;
		}else if(protocol instanceof ReceiveEmailProtocol){
			ReceiveEmailProtocol receiveEmail = (ReceiveEmailProtocol) protocol;
			String nick = receiveEmail.getNick();
			uid = receiveEmail.getUid();
			String desc = receiveEmail.getDesc();
			message = "("+desc+")"+text;
		}
		Notification notification = new Notification(R.drawable.icon, message,
				System.currentTimeMillis());
		
		//根据用户的声音与震动设置决定通知的默认效果
		if(account!=null&&account.getCurrentUser()!=null){
			String audioType = account.getCurrentUser().socketAudioType;
			String vibrateType = account.getCurrentUser().socketVibrateType;
			// With neither flag "true", defaults stay 0 and the notification is silent.
			if(audioType!=null&&audioType.equals("true")&&vibrateType!=null&&vibrateType.equals("true")){
				notification.defaults = Notification.DEFAULT_ALL;
			}else if(audioType!=null&&audioType.equals("true")){
				notification.defaults = Notification.DEFAULT_SOUND;
			}else if(vibrateType!=null&&vibrateType.equals("true")){
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
		}
		
		// DEFAULT_ALL also sets this bit. The pattern waits 0 ms, vibrates 100, pauses 200, then
		// vibrates 300.
		if((notification.defaults & Notification.DEFAULT_VIBRATE) != 0){
			notification.vibrate = new long[] { 0, 100, 200, 300 };
		}
		Intent intent = createTargetIntent(context, cmd,uid);
		// A distinct action per call keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT
		// does not overwrite the extras of an earlier notification.
		intent.setAction(""+System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, text, message, contentIntent);
		NotificationManager nm = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the numeric command, so "101" gives 101 and a newer notice of that type
		// replaces the older one; a non-numeric cmd throws NumberFormatException.
		nm.notify(new Integer(cmd).intValue(), notification);	
		
	}

	public static boolean isNotifyEnabled() {
		// True only when the setting is exactly the text "true".
		if(account.getCurrentUser().socketIson!=null&&
				account.getCurrentUser().socketIson.equals("true")){
			return true;
		}else{
			return false;
		}
	}
	//安静时间：当前小时不在允许通知的时段内
	public static boolean isInQuietHours() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int start = new Integer(account.getCurrentUser().socketTimeFrom);
		int end = new Integer(account.getCurrentUser().socketTimeEnd);
		// With from 8 and end 22, hour 23 is quiet. When from is greater than end the window wraps
		// midnight: from 22 and end 6 make hour 12 quiet but hour 3 not.
		if(start<=end ? (hour<start||hour>end) : (hour<start&&hour>end)){
			return true;
		}
		return false;
	}
}
