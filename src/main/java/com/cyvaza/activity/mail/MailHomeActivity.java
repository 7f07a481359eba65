package com.cyvaza.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.SettingsStore;
import com.cyvaza.util.StreamUtils;
import com.cyvaza.widget.MyListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MailHomeActivity extends Activity implements View.OnClickListener, EventListener, MyListView.OnRefreshListener{
	protected int currentTabIndex = 0;
	protected boolean[] tabSelected={false,false,false,false};
	protected boolean allSelected = false; //记录全选按钮的状态
	protected boolean recvAllSelected;
	protected boolean sentAllSelected;
	protected boolean unreadAllSelected;
	protected boolean systemAllSelected;
	protected int recvPage = 1;
	protected int sentPage = 1;
	protected int unreadPage = 1;
	protected int systemPage = 1;
	protected int pageSize = 10;
	protected boolean recvRequestPending;
	protected boolean sentRequestPending;
	protected boolean unreadRequestPending;
	protected boolean systemRequestPending;
	protected boolean recvEndReached;
	protected boolean sentEndReached;
	protected boolean unreadEndReached;
	protected boolean systemEndReached;
	protected View recvFooter;
	protected View sentFooter;
	protected View unreadFooter;
	protected View systemFooter;
	protected ListView recvList;
	protected ListView sentList;
	protected ListView unreadList;
	protected ListView systemList;
	protected View recvFront;
	protected View sentFront;
	protected View unreadFront;
	protected View systemFront;
	protected Button recvGetMore;
	protected Button sentGetMore;
	protected Button unreadGetMore;
	protected Button systemGetMore;
	protected View recvBack;
	protected View sentBack;
	protected View unreadBack;
	protected View systemBack;
	protected View menuBar;
	protected Button deleteButton;
	protected Button cancelButton;
	protected Button invertButton;
	protected Button topButton;
	protected Button unreadButton;
	protected Button recvAllButton;
	protected Button sentButton;
	protected Button systemButton;
	protected Button editButton;
	
	protected View progressBar;
	protected Animation slideInLeft;
	protected Animation slideOutLeft;
	protected Animation slideInRight;
	protected Animation slideOutRight;
	protected TranslateAnimation pointerAnim;
	protected Logger logger = LoggerFactory.getLogger(MailHomeActivity.class);
	protected EventBus serviceEvents = AppServices.getInstance().getEventBus();
	protected ResultHandler userService = AppServices.getInstance().getMessageRouter();
	protected MailListRequest recvMailTask;
	protected SentMailLoader sentMailTask;
	protected MailListLoader unreadMailTask;
	protected SystemMailLoader systemMailTask;
	protected MailDetailLoader mailOpener;
	protected Handler handler;
	protected Context context;
	protected ArrayList recvMails=new ArrayList();
	protected ArrayList sentMails=new ArrayList();
	protected ArrayList unreadMails=new ArrayList();
	protected ArrayList systemMails=new ArrayList();
	protected RecvAllMailAdapter recvAdapter;
	protected RecvAllMailAdapter sentAdapter;
	protected RecvAllMailAdapter unreadAdapter;
    protected SystemMailAdapter systemAdapter;
    protected boolean destroyed;
    protected int currentTab;
    protected ImageView pointer;
    protected boolean loadingMore;
    /** The SettingsStore key of the "reading may cost a stamp" choice. */
    protected String settingsKey;
	protected View.OnClickListener buttonClickListener = new MailHomeClickListener(this);

	private void showRecvAllTab(){
		recvList.setVisibility(View.VISIBLE);
		if(currentTab!=1){
			if(currentTab<1){
				recvList.startAnimation(this.slideInLeft);
				this.getTabView(currentTab).startAnimation(slideOutLeft);
			}else{
				recvList.startAnimation(this.slideInRight);
				this.getTabView(currentTab).startAnimation(slideOutRight);
			}
			int width = pointer.getWidth();
			pointerAnim = new TranslateAnimation(width*(currentTab-1),0,0,0);
		}
		unreadList.setVisibility(View.GONE);
		sentList.setVisibility(View.GONE);
		systemList.setVisibility(View.GONE);
		currentTabIndex = 1;
		currentTab = 1;
		selectTab(recvAllButton);
		allSelected = recvAllSelected;
		if(!loadingMore){
			recvFront.setVisibility(View.GONE);
			if(!recvRequestPending && recvMails.size() == 0){
				recvPage = 1;
				recvRequestPending = true;
				recvMailTask.setPage(recvPage);
				recvMailTask.setPageSize(pageSize);
				recvBack.setVisibility(View.VISIBLE);
				recvMailTask.loadMessages();
				recvMailTask.loadNewMessageCount();
			}
		}else{
			recvFront.setVisibility(View.VISIBLE);
		}
	}
	
	private void showSentTab(){
		sentList.setVisibility(View.VISIBLE);
		if(currentTab!=2){
			if(currentTab<2){
				sentList.startAnimation(this.slideInLeft);
				this.getTabView(currentTab).startAnimation(slideOutLeft);
			}else{
				sentList.startAnimation(this.slideInRight);
				this.getTabView(currentTab).startAnimation(slideOutRight);
			}
			int width = pointer.getWidth();
			pointerAnim = new TranslateAnimation(width*(currentTab-1),width,0,0);
		}
		recvList.setVisibility(View.GONE);
		unreadList.setVisibility(View.GONE);
		systemList.setVisibility(View.GONE);
		currentTabIndex = 2;
		currentTab = 2;
		selectTab(sentButton);
		allSelected = sentAllSelected;
		if(!loadingMore){
			sentFront.setVisibility(View.GONE);
			if(!sentRequestPending && sentMails.size() == 0){
				sentPage = 1;
				sentRequestPending = true;
				sentMailTask.setPageIndex(sentPage);
				sentMailTask.setPageSize(pageSize);
				sentBack.setVisibility(View.VISIBLE);
				sentMailTask.loadList();
			}
		}else{
			sentFront.setVisibility(View.VISIBLE);
		}
	}
	
	private void showSystemTab(){
		systemList.setVisibility(View.VISIBLE);
		if(currentTab!=3){
			systemList.startAnimation(this.slideInLeft);
			this.getTabView(currentTab).startAnimation(slideOutLeft);
			int width = pointer.getWidth();
			pointerAnim = new TranslateAnimation(width*(currentTab-1),width*2,0,0);
		}
		recvList.setVisibility(View.GONE);
		unreadList.setVisibility(View.GONE);
		sentList.setVisibility(View.GONE);
		currentTab = 3;
		currentTabIndex = 3;
		selectTab(systemButton);
		allSelected = systemAllSelected;
		if(!loadingMore){
			systemFront.setVisibility(View.GONE);
			if(!systemRequestPending && systemMails.size() == 0){
				systemPage = 1;
				systemRequestPending = true;
				systemMailTask.setPageIndex(systemPage);
				systemMailTask.setPageSize(pageSize);
				systemBack.setVisibility(View.VISIBLE);
				systemMailTask.loadList();
			}
		}else{
			systemFront.setVisibility(View.VISIBLE);
		}
	}
	
	private void showUnreadTab(){
		unreadList.setVisibility(View.VISIBLE);
		if(currentTab!=0){
			unreadList.startAnimation(this.slideInRight);
			this.getTabView(currentTab).startAnimation(slideOutRight);
			int width = pointer.getWidth();
			pointerAnim = new TranslateAnimation((currentTab - 1)*width,-width,0,0);
		}
		recvList.setVisibility(View.GONE);
		sentList.setVisibility(View.GONE);
		systemList.setVisibility(View.GONE);
		currentTabIndex = 0;
		currentTab = 0;
		selectTab(unreadButton);
		allSelected = unreadAllSelected;
		if(!loadingMore){
			unreadFront.setVisibility(View.GONE);
			if(!unreadRequestPending && unreadMails.size() == 0 && !loadingMore){
				this.unreadPage = 1;
				this.unreadRequestPending = true;
				this.unreadMailTask.setPage(unreadPage);
				this.unreadMailTask.setPageSize(pageSize);
				this.unreadBack.setVisibility(View.VISIBLE);
				this.unreadMailTask.loadPage();
				this.unreadMailTask.requestNewCount();
			}
		}else{
			unreadFront.setVisibility(View.VISIBLE);
		}
	}
	
	protected void resetSelection(){
    	tabSelected[currentTabIndex]=false;
    	setEditMode(tabSelected[currentTabIndex]);
    	editButton.setSelected(false);
    	allSelected=false;
    	menuBar.setVisibility(View.GONE);
    	recvAllSelected=false;
    	sentAllSelected=false;
    	unreadAllSelected=false;
    	systemAllSelected=false;
    	switch(this.currentTabIndex){
    	case 0: this.clearReadFlags(this.unreadMails); 
    		break;
    	case 1: this.clearReadFlags(this.recvMails);
    		break;
    	case 2:this.clearReadFlags(this.sentMails);
    		break;
    	case 3: this.clearReadFlags(this.systemMails);
    		break;
    	default: break;
    	}
	}
    
	public void selectTab(Button button){
    	unreadButton.setEnabled(true);
    	recvAllButton.setEnabled(true);
    	sentButton.setEnabled(true);
    	systemButton.setEnabled(true);
    	button.setEnabled(false);
    	clearAllSelection();
    	resetSelection();
    }
    
    protected void clearAllSelection(){
    	//tab标记修改
    	tabSelected[0]=false;
    	tabSelected[1]=false;
    	tabSelected[2]=false;
    	tabSelected[3]=false;
    	//去除mails 里面内容的选中标记
    	this.setMailsChecked(this.unreadMails, false);
    	this.unreadAdapter.notifyDataSetChanged();
    	setMailsChecked(this.recvMails,false);
    	recvAdapter.notifyDataSetChanged();
    	setMailsChecked(this.sentMails,false);
    	sentAdapter.notifyDataSetChanged();
    	setMailsHighlighted(this.systemMails,false);
    	systemAdapter.notifyDataSetChanged();
    }
    
    public void setUnreadCount(int count){
    	StringBuffer buf = new StringBuffer();		
    	buf.append(getResources().getString(R.string.mail_home_text_unread)).append("(").append(count).append(")");
    	this.unreadButton.setText(buf.toString());
    }
    
    public void onLoadFinished(Message msg){
	    ((MyListView)recvList).setState(3);
	    ((MyListView)unreadList).setState(3);
	    ((MyListView)sentList).setState(3);
	    ((MyListView)systemList).setState(3);
		progressBar.setVisibility(View.GONE);
		recvBack.setVisibility(View.GONE);
		unreadBack.setVisibility(View.GONE);
		sentBack.setVisibility(View.GONE);
		systemBack.setVisibility(View.GONE);
		recvRequestPending = false;
		recvEndReached = false;
		sentRequestPending = false;
		sentEndReached = false;
		unreadRequestPending = false;
		unreadEndReached = false;
		systemRequestPending = false;
		systemEndReached = false;
		switch(currentTabIndex){
		case 0: this.unreadFront.setVisibility(View.VISIBLE);break;
		case 1: this.recvFront.setVisibility(View.VISIBLE);break;
		case 2: this.sentFront.setVisibility(View.VISIBLE);break;
		case 3: this.systemFront.setVisibility(View.VISIBLE);break;
		default:
		}
    }
    
    @Override
    public void onEvent(Object event, String action) {
		handler.sendEmptyMessage(0);
    }
    
    protected void clearReadFlags(ArrayList mails){
    		if (mails == null || mails.size() == 0) return;
    		if(mails.get(0) instanceof MailItem){
    			Iterator iterator = mails.iterator();
    			while(iterator.hasNext()){
    				MailItem mail = (MailItem)iterator.next();
    				mail.selected=false;
    	    	}
    		}else if(mails.get(0) instanceof SystemMailItem){
    			Iterator iterator = mails.iterator();
    			while(iterator.hasNext()){
    				SystemMailItem mail = (SystemMailItem)iterator.next();
    				mail.marked = false;
    	    	}
    		}
	}
    
    public void addAllMails(ArrayList data, ArrayList mails) {
		Iterator iterator = null;
		iterator = data.iterator();
		while (iterator.hasNext()) {
			mails.add(iterator.next());
		}
	}
    
    protected void setMailsChecked(ArrayList mails,boolean selected){
    	if(mails==null||mails.size()==0) return;
    	Iterator iterator = mails.iterator();
    	while(iterator.hasNext()){
    		MailItem mail =(MailItem) iterator.next();
    		mail.checked = selected;
    	}
    }
    
    protected void setMailsHighlighted(ArrayList mails,boolean hilighted){
    	if(mails==null||mails.size()==0) return;
    	Iterator iterator = mails.iterator();
    	while(iterator.hasNext()){
    		SystemMailItem mail =(SystemMailItem) iterator.next();
    		mail.hidden = hilighted;
    	}
    }
   /**
    * 设置编辑模式
    * @param selected
    */
    protected void setEditMode(boolean selected) {
		switch (currentTabIndex) {
		case 0: 
			this.setMailsChecked(this.unreadMails, selected);
			if(selected){
				this.unreadList.setPadding(0, 0, 0, menuBar.getHeight());
			}else{
				this.unreadList.setPadding(0, 0, 0, 0);
			}
			unreadAdapter.notifyDataSetChanged();
			break;
		case 1:
			this.setMailsChecked(this.recvMails,selected);
			if(selected){
				recvList.setPadding(0, 0, 0, menuBar.getHeight());
			}else{
				recvList.setPadding(0, 0, 0, 0);
			}
			recvAdapter.notifyDataSetChanged();
			break;

		case 2:			
			this.setMailsChecked(this.sentMails, selected);
			if (selected) {
				sentList.setPadding(0, 0, 0, menuBar.getHeight());
			} else {
				sentList.setPadding(0, 0, 0, 0);
			}
			sentAdapter.notifyDataSetChanged();
			break;
		case 3:
			setMailsHighlighted(this.systemMails, selected);
			if (selected) {
				systemList.setPadding(0, 0, 0, menuBar.getHeight());
			} else {
				systemList.setPadding(0, 0, 0, 0);
			}
			systemAdapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
    /**
     * 返回顶部
     */
    protected void scrollToTop(){
    	switch(currentTabIndex){
    	case 0: 
    		this.unreadList.setSelection(0);
    		break;
    	case 1: 
    		recvList.setSelection(0);
    		break;
    	case 2: 
    		sentList.setSelection(0);
    		break;
    	case 3: 
    		systemList.setSelection(0);
    		break;
    	default:break;
    	}
    }
    
    public void openMail(int position){
    		if(this.currentTabIndex == 1){
    			if(((MailItem)recvMails.get(position)).readState.equalsIgnoreCase("1")){
    				openMailDetail(position);
    			}else{
    				checkStampThenOpen(position);
    			}
    		}else if(currentTabIndex == 0){
    			if(((MailItem)unreadMails.get(position)).readState.equalsIgnoreCase("1")){
    				openMailDetail(position);
    			}else{
    				checkStampThenOpen(position);
    			}
    		}
    }
        
    public void onRefreshData(Message msg){
    	ArrayList data = (ArrayList) msg.obj;
		String from = msg.getData().getString("from");
		boolean refresh = msg.getData().getBoolean("refresh");
		Iterator iterator = null;
		if (from.equals("recvall")) {
			recvBack.setVisibility(View.GONE);
			if(refresh) recvMails.clear();
			addAllMails(data, recvMails);
			if (recvAllSelected) {
				iterator = recvMails.iterator();
				while (iterator.hasNext()) {
					MailItem mail = (MailItem) iterator.next();
					mail.selected = true;
				}
			}
			iterator = recvMails.iterator();
			while (iterator.hasNext()) {
				MailItem mail = (MailItem) iterator.next();
				mail.checked = tabSelected[currentTabIndex];
			}
			((MyListView) recvList).onRefreshComplete();
			recvAdapter.notifyDataSetChanged();
			recvRequestPending = false;
		} else if (from.equals("sended")) {
			sentBack.setVisibility(View.GONE);
			if(refresh) sentMails.clear();
			addAllMails(data, sentMails);
			if (sentAllSelected) {
				iterator = sentMails.iterator();
				while (iterator.hasNext()) {
					MailItem mail = (MailItem) iterator.next();
					mail.selected = true;
				}
			}
			iterator = sentMails.iterator();
			while (iterator.hasNext()) {
				MailItem mail = (MailItem) iterator.next();
				mail.checked = tabSelected[currentTabIndex];
			}
			((MyListView) sentList).onRefreshComplete();
			sentAdapter.notifyDataSetChanged();
			sentRequestPending = false;
		} else if (from.equals("unread")) {
			unreadBack.setVisibility(View.GONE);
			if(refresh) unreadMails.clear();
			addAllMails(data, unreadMails);
			if (unreadAllSelected) {
				iterator = unreadMails.iterator();
				while (iterator.hasNext()) {
					MailItem mail = (MailItem) iterator.next();
					mail.selected = true;
				}
			}
			iterator = unreadMails.iterator();
			while (iterator.hasNext()) {
				MailItem mail = (MailItem) iterator.next();
				mail.checked = tabSelected[currentTabIndex];
			}
			((MyListView) unreadList).onRefreshComplete();
			unreadAdapter.notifyDataSetChanged();
			unreadRequestPending = false;
		}
    }

    public void selectAll(boolean selected){
    	switch(currentTabIndex){
    	case 0:
    		for(int i=0;i<unreadMails.size();i++){
    			((MailItem)unreadMails.get(i)).selected=selected;
    		}
    		unreadAllSelected=selected;
    		unreadAdapter.notifyDataSetChanged();
    		break;
    	case 1:
    		for(int i=0;i<recvMails.size();i++){
        		((MailItem)recvMails.get(i)).selected=selected;
        	}
    		recvAllSelected=selected;
    		recvAdapter.notifyDataSetChanged();
    		break;
    	case 2:
    		for(int i=0;i<sentMails.size();i++){
    			((MailItem)sentMails.get(i)).selected=selected;
    		}
    		sentAllSelected=selected;
    		sentAdapter.notifyDataSetChanged();
    		break;
    	case 3:
    		for(int i=0;i<systemMails.size();i++){
    			((SystemMailItem)systemMails.get(i)).marked=selected;
    		}
    		systemAllSelected=selected;
    		systemAdapter.notifyDataSetChanged();
    		break;
    	default:
    		break;
    	}
    }
    
    public void initHandler(){
    	handler = new MailHomeHandler(this);
    }

    public void onLoadError(Message msg){
    	String from = msg.getData().getString("from");
    	if (from.equals("recvall")) {
			recvBack.setVisibility(View.GONE);
			recvPage--;
			recvRequestPending = false;
			recvEndReached = true;
			((MyListView) recvList).onRefreshComplete();
			
		} else if (from.equals("sended")) {
			sentBack.setVisibility(View.GONE);
			sentPage--;
			sentRequestPending = false;
			sentEndReached = true;
			((MyListView) sentList).onRefreshComplete();
		} else if (from.equals("unread")) {
			unreadBack.setVisibility(View.GONE);
			unreadPage--;
			unreadRequestPending = false;
			unreadEndReached = true;
			((MyListView) unreadList).onRefreshComplete();
		}else if (from.equals("system")){
			systemBack.setVisibility(View.GONE);
			systemPage--;
			systemRequestPending = false;
			systemEndReached = true;
			((MyListView) systemList).onRefreshComplete();
		}
    	if((currentTabIndex == 1 && from.equals("recvall"))
    	   ||(currentTabIndex == 2 && from.equals("sended"))
    	   ||(currentTabIndex == 0 && from.equals("unread"))
    	   ||(currentTabIndex == 3 && from.equals("system"))){
    		Toast.makeText(context, R.string.mail_no_record, Toast.LENGTH_SHORT).show();
		}
    }
    
    public void checkStampThenOpen(final int position){
    	String isFree = SettingsStore.getMailFreeFlag(context);
    	if(isFree.equalsIgnoreCase("1")){
    		openMailDetail(position);
    	}else{
    		new AlertDialog.Builder(context)
    		.setTitle(R.string.mail_stamp_alert_title)
    		.setMessage(R.string.mail_stamp_alert_msg)
    		.setPositiveButton(R.string.cancel, new MailDialogNoOpListener(this))
    		.setNegativeButton(R.string.mail_home_is_free_1, new MailDeleteClickListener(this,position))
    		.create()
    		.show();
    	}
    }
    
    public void openMailDetail(int position){
        switch(currentTabIndex){
        case 1:        	
        case 0: 
			mailOpener.setPosition(position);
			mailOpener.setBoxType("inbox");	
			if(currentTabIndex == 1){
				mailOpener.setMsgId(((MailItem)recvMails.get(position)).msgId);
			}
			if(currentTabIndex == 0){
				mailOpener.setMsgId(((MailItem)unreadMails.get(position)).msgId);
			}
			progressBar.setVisibility(View.VISIBLE);
			mailOpener.requestDetail();		
			break;
        case 2: 
			mailOpener.setPosition(position);
			mailOpener.setBoxType("outbox");
			mailOpener.setMsgId(((MailItem)sentMails.get(position)).msgId);	
			progressBar.setVisibility(View.VISIBLE);
			mailOpener.requestDetail();
			break;
        case 3:
			((SystemMailItem) systemMails.get(position)).toStatus = 1;
			systemAdapter.notifyDataSetChanged();
			// 打开系统邮件查看页面
			Intent vsIntent = new Intent();
			vsIntent.putExtra("msg_id",((SystemMailItem) systemMails.get(position)).msgId);
			vsIntent.setClass(context, MailSystemReadActivity.class);
			startActivity(vsIntent);
        	break;
        }
    }
    
    public void confirmDelete(){
    	if(!loadingMore){
    		ArrayList uids =null;
    		switch(currentTabIndex){
    		case 0:
    			uids = new ArrayList();
    			for(int i=unreadMails.size()-1;i>=0;i--){
    				MailItem mail = (MailItem) unreadMails.get(i);
    				if(mail.selected){
    					uids.add(mail.fromUid);
    				}
    			}
    			if(uids.size()!=0){
    				showDialog(0);
    			}else{
    				Toast.makeText(context, R.string.mail_delete_no_item_selected, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 1:
    			uids = new ArrayList();
    			for(int i=recvMails.size()-1;i>=0;i--){
    				MailItem mail = (MailItem) recvMails.get(i);
    				if(mail.selected){
    					uids.add(mail.fromUid);
    				}
    			}
    			if(uids.size()!=0){
    				showDialog(0);
    			}else{
    				Toast.makeText(context, R.string.mail_delete_no_item_selected, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 2:
    			uids = new ArrayList();
    			for(int i=sentMails.size()-1;i>=0;i--){
    				MailItem mail = (MailItem) sentMails.get(i);
    				if(mail.selected){
    					uids.add(mail.fromUid);
    				}
    			}
    			if(uids.size()!=0){
    				showDialog(0);
    			}else{
    				Toast.makeText(context, R.string.mail_delete_no_item_selected, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 3:
    			uids = new ArrayList();
    			for(int i=systemMails.size()-1;i>=0;i--){
    				SystemMailItem mail = (SystemMailItem) systemMails.get(i);
    				if(mail.marked){
    					uids.add(mail.msgId);
    				}
    			}
    			if(uids.size()!=0){
    				showDialog(0);
    			}else{
    				Toast.makeText(context, R.string.mail_delete_no_item_selected, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    public void onDeleteResult(Message msg){
    	int count = (Integer) msg.obj;
    	String from = msg.getData().getString("from");
		if (recvMails.size() == 0) {
			recvAllSelected = false;
			if(currentTabIndex == 1 && from.equals("recvall")){
				allSelected = recvAllSelected;
				loadMore();
			}
		}
		if (sentMails.size() == 0) {
			sentAllSelected = false;
			if(currentTabIndex == 2 && from.equals("sended")){
				allSelected = sentAllSelected;
				loadMore();
			}
		}
		if (unreadMails.size() == 0) {
			unreadAllSelected = false;
			if(currentTabIndex == 0 && from.equals("unread")){
				allSelected = unreadAllSelected;
				loadMore();
			}
		}
		if (systemMails.size() == 0) {
			systemAllSelected = false;
			if(currentTabIndex == 3 && from.equals("system")){
				allSelected = systemAllSelected;
				loadMore();
			}
		}
		if((currentTabIndex == 1 && from.equals("recvall"))
		   ||(currentTabIndex == 2 && from.equals("sended"))
		   ||(currentTabIndex == 0 && from.equals("unread"))
		   ||(currentTabIndex == 3 && from.equals("system")))
			Toast.makeText(context,getString(R.string.mail_delete_all).replace("n", count+""), Toast.LENGTH_LONG).show();
    }
    
    public void onPreReadResult(Message msg){
	    try{
	    	int position = msg.getData().getInt("pos");
	    	JSONObject object = (JSONObject) msg.obj;
			if(object.has("retcode") && object.getInt("retcode") == -8){
				new SmsPayDialog(context).show();
				return;
			}
			Intent i = new Intent();
			if (currentTabIndex == 1 || currentTabIndex == 0) {
				i.putExtra("msg_id", object.getString("msg_id"));
				i.putExtra("uid", object.getString("from_uid"));
				if(currentTabIndex == 1){
					((MailItem) recvMails.get(position)).content = object.getString("content");
					i.putExtra("box_type", "inbox");
					if(((MailItem)recvMails.get(position)).readFlag == 0){
						MailItem mailItem = ((MailItem) recvMails.get(position));
						if(unreadMails.contains(mailItem)){
							int unreadpos = unreadMails.indexOf(mailItem);
							unreadMails.remove(unreadpos);
							unreadAdapter.notifyDataSetChanged();
						}
						mailItem.readFlag = 1;
						mailItem.readState = "1";
						mailItem.toStatus = 1;
						recvAdapter.notifyDataSetChanged();
					}
				}else if(currentTabIndex == 0){					
					((MailItem) unreadMails.get(position)).content = object.getString("content");
					i.putExtra("box_type", "inbox");
					if(((MailItem)unreadMails.get(position)).readFlag == 0){
						MailItem mailItem = ((MailItem) unreadMails.get(position));
						unreadMails.remove(position);
						if(recvMails.contains(mailItem)){
							int recvpos = recvMails.indexOf(mailItem);
							((MailItem) recvMails.get(recvpos)).readFlag = 1;
							((MailItem) recvMails.get(recvpos)).readState = "1";
							((MailItem) recvMails.get(recvpos)).toStatus = 1;
							recvAdapter.notifyDataSetChanged();
						}
						unreadAdapter.notifyDataSetChanged();
					}
				}				
			} else if (currentTabIndex == 2) {
				i.putExtra("msg_id", object.getString("msg_id"));
				i.putExtra("uid", object.getString("to_uid"));
				((MailItem) sentMails.get(position)).content = object.getString("content");
				i.putExtra("box_type", "outbox");
			}
			i.putExtra("send_time", object.getString("send_time"));
			i.putExtra("content", object.getString("content"));
			if(StreamUtils.isWebUid(object.getString("from_uid"))){
				i.setClass(context, MailReadWebActivity.class);
			}else{
				i.setClass(context, MailReadActivity.class);
			}
			context.startActivity(i);
			recvMailTask.loadNewMessageCount();
	    }catch(JSONException e){
	    	logger.error("pre read mail result parse json error:"+msg.obj, e);
	    	handler.sendEmptyMessage(7);
	    }
    }
    
    public void deleteSelected() {
		tabSelected[currentTabIndex] = false; 		
		switch (currentTabIndex) {
		case 0:
			ArrayList msgIds = new ArrayList();
			MailItem unreadMail;
			for (int i = unreadMails.size() - 1; i >= 0; i--) {
				unreadMail = (MailItem) unreadMails.get(i);
				if (unreadMail.selected) {
					msgIds.add(unreadMail.msgId);
					unreadMails.remove(i);
				}
			}
			this.setMailsChecked(unreadMails,tabSelected[currentTabIndex]);
			if (msgIds.size() != 0) {
				unreadMailTask.setMsgIds(msgIds);
				unreadMailTask.setBoxType("inbox");
				unreadMailTask.setAdmin(false);
				unreadMailTask.deleteMsgs();
				unreadAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			msgIds = new ArrayList();
			MailItem recv;
			for (int i = recvMails.size() - 1; i >= 0; i--) {
				recv = (MailItem) recvMails.get(i);
				if (recv.selected) {
					msgIds.add(recv.msgId);
					recvMails.remove(i);
				}
			}
			this.setMailsChecked(recvMails,tabSelected[currentTabIndex]);
			if (msgIds.size() != 0) {
				recvMailTask.setMsgIds(msgIds);
				recvMailTask.setBoxType("inbox");
				recvMailTask.setAdmin(false);
				recvMailTask.deleteMessages();
				recvAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			msgIds = new ArrayList();
			MailItem mail;
			for (int i = sentMails.size() - 1; i >= 0; i--) {
				mail = (MailItem) sentMails.get(i);
				if (mail.selected) {
					msgIds.add(mail.msgId);
					sentMails.remove(i);
				}
			}
			this.setMailsChecked(sentMails,tabSelected[currentTabIndex]);
			if (msgIds.size() != 0) {
				sentMailTask.setSelectedMsgIds(msgIds);
				sentMailTask.setBoxType("outbox");
				sentMailTask.setAdmin(false);
				sentMailTask.deleteSelected();
				sentAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			msgIds = new ArrayList();
			SystemMailItem systemMail;
			for (int i = systemMails.size() - 1; i >= 0; i--) {
				systemMail = (SystemMailItem) systemMails.get(i);
				if (systemMail.marked) {
					msgIds.add(systemMail.msgId);
					systemMails.remove(i);
				}
			}
			this.setMailsHighlighted(systemMails, tabSelected[currentTabIndex]);
			if (msgIds.size() != 0) {
				systemMailTask.setSelectedMsgIds(msgIds);
				systemMailTask.setAdmin(true);
				systemMailTask.deleteSelected();
				systemAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
    
    /**
	 * 重新加载列表
	 */
	public void reloadAll() {
		resetSelection();
		loadingMore = false;
		this.recvMails.clear();
		this.sentMails.clear();
		this.unreadMails.clear();
		this.systemMails.clear();
		this.recvAdapter.notifyDataSetChanged();
		this.sentAdapter.notifyDataSetChanged();
		this.unreadAdapter.notifyDataSetChanged();
		this.systemAdapter.notifyDataSetChanged();
		switch (currentTabIndex) {
		case 0:
			this.unreadAllSelected = false;
			this.unreadRequestPending = true;
			this.unreadEndReached = false;
			this.unreadPage = 1;
			this.unreadMailTask.setPage(unreadPage);
			this.unreadMailTask.setPageSize(pageSize);
			this.unreadFront.setVisibility(View.GONE);
			this.unreadBack.setVisibility(View.VISIBLE);
			this.unreadMailTask.loadPage();
			this.unreadMailTask.requestNewCount();
			break;
		case 1:
			this.recvAllSelected = false;
			this.recvRequestPending = true;
			this.recvEndReached = false;
			this.recvPage = 1;
			this.recvMailTask.setPage(recvPage);
			this.recvMailTask.setPageSize(pageSize);
			this.recvFront.setVisibility(View.GONE);
			this.recvBack.setVisibility(View.VISIBLE);
			this.recvMailTask.loadMessages();
			this.recvMailTask.loadNewMessageCount();
			break;
		case 2:
			this.sentAllSelected = false;
			this.sentRequestPending = true;
			this.sentEndReached = false;
			this.sentPage = 1;
			this.sentMailTask.setPageIndex(sentPage);
			this.sentMailTask.setPageSize(pageSize);
			this.sentFront.setVisibility(View.GONE);
			this.sentBack.setVisibility(View.VISIBLE);
			this.sentMailTask.loadList();
			break;
		case 3:
			this.systemAllSelected = false;
			this.systemRequestPending = true;
			this.systemEndReached = false;
			this.systemPage = 1;
			this.systemMailTask.setPageIndex(systemPage);
			this.systemMailTask.setPageSize(pageSize);
			this.systemFront.setVisibility(View.GONE);
			this.systemBack.setVisibility(View.VISIBLE);
			this.systemMailTask.loadList();
			break;
		default:
			break;
		}
		tabSelected[currentTabIndex] = false;
	}
    
    /**
	 * 发送翻页请求
	 */
	public void loadMore() {
		if (!loadingMore) {
			switch (currentTabIndex) {
			case 0:
				if (!unreadRequestPending && !unreadEndReached) {
					unreadPage++;
					unreadMailTask.setPage(unreadPage);
					unreadBack.setVisibility(View.VISIBLE);
					unreadFront.setVisibility(View.GONE);
					unreadMailTask.loadPage();
					unreadRequestPending = true;
				}
				break;
			case 1:
				if (!recvRequestPending && !recvEndReached) {
					recvPage++;
					recvMailTask.setPage(recvPage);
					recvBack.setVisibility(View.VISIBLE);
					recvFront.setVisibility(View.GONE);
					recvMailTask.loadMessages();
					recvRequestPending = true;
				}
				break;
			case 2:
				if (!sentRequestPending && !sentEndReached) {
					sentPage++;
					sentMailTask.setPageIndex(sentPage);
					sentBack.setVisibility(View.VISIBLE);
					sentFront.setVisibility(View.GONE);
					sentMailTask.loadList();
					sentRequestPending = true;
				}
				break;
			case 3:
				if (!systemRequestPending && !systemEndReached) {
					systemPage++;
					systemMailTask.setPageIndex(systemPage);
					systemBack.setVisibility(View.VISIBLE);
					systemFront.setVisibility(View.GONE);
					systemMailTask.loadList();
					systemRequestPending = true;
				}
				break;
			}
		}
	}
    
	public View getTabView(int tabIndex){
		if (tabIndex > 3 || tabIndex < 0 )return null;
		switch(tabIndex){
		case 0: return this.unreadList;
		case 1: return this.recvList;
		case 2:return this.sentList;
		case 3:return this.systemList;
		default:
			return null;
		}
	}
	//按钮点击事件侦听器
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mail_home_button_unread:showUnreadTab();
			break;
		case R.id.mail_home_button_recv_all:showRecvAllTab();
			break;
		case R.id.mail_home_button_sended:showSentTab();
			break;
		case R.id.mail_home_button_system:showSystemTab();
			break;
		case R.id.mail_home_button_edit:
			editButton.setSelected(true);
			invertButton.setText(R.string.menu_item_select_all);
			tabSelected[currentTabIndex]=true;
			setEditMode(tabSelected[currentTabIndex]);
			menuBar.setVisibility(View.VISIBLE);
			break;
		default:break;
		}
		if (pointerAnim != null) {
			pointerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			pointerAnim.setFillAfter(true);
			pointerAnim.setDuration(300);
			pointer.startAnimation(pointerAnim);
		}
		if (v.getTag() != null) {
			int index = (Integer)v.getTag();
			switch (index) {
			case 0:
				this.loadingMore = false;
				this.unreadPage = this.unreadMails.size() / pageSize;
				if (!this.unreadEndReached) {
					loadMore();
				}
				this.unreadFront.setVisibility(View.GONE);
				break;
			case 1:
				this.loadingMore = false;
				this.recvPage = this.recvMails.size() / pageSize;
				if (!this.recvEndReached) {
					loadMore();
				}
				this.recvFront.setVisibility(View.GONE);
				break;
			case 2:
				this.loadingMore = false;
				this.sentPage = this.sentMails.size() / pageSize;
				if (!this.sentEndReached) {
					loadMore();
				}
				this.sentFront.setVisibility(View.GONE);
				break;
			case 3:
				this.loadingMore = false;
				this.systemPage = this.systemMails.size() / pageSize;
				if (!this.systemEndReached) {
					loadMore();
				}
				this.systemFront.setVisibility(View.GONE);
				break;
			default:break;
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailhomeactivity);
		context = this;
		settingsKey = getString(R.string.prefs_mail_free_key);
		
		unreadButton = (Button)findViewById(R.id.mail_home_button_unread);
		unreadButton.setOnClickListener(this);
		recvAllButton = (Button)findViewById(R.id.mail_home_button_recv_all);
		recvAllButton.setOnClickListener(this);
		sentButton = (Button) findViewById(R.id.mail_home_button_sended);
		sentButton.setOnClickListener(this);
		systemButton = (Button) findViewById(R.id.mail_home_button_system);
		systemButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.mail_home_button_edit);
		editButton.setOnClickListener(this);
		
		recvList = (ListView) findViewById(R.id.mail_home_recvall);
		recvList.setFastScrollEnabled(true);
		sentList = (ListView) findViewById(R.id.mail_home_sended);
		sentList.setFastScrollEnabled(true);
		unreadList = (ListView) findViewById(R.id.mail_home_unread);
		unreadList.setFastScrollEnabled(true);
		systemList = (ListView) findViewById(R.id.mail_home_system);
		systemList.setFastScrollEnabled(true);
		progressBar = findViewById(R.id.mail_progressbar);
		progressBar.setOnTouchListener(new MailHomeTouchListener(this));
		//底部控件
		menuBar = findViewById(R.id.mail_home_menu_bar);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(buttonClickListener);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(buttonClickListener);
		invertButton = (Button) findViewById(R.id.btn_invertion);
		invertButton.setOnClickListener(buttonClickListener);
		topButton = (Button) findViewById(R.id.btn_mail_list_top);
		topButton.setOnClickListener(buttonClickListener);
		
		recvMailTask = new MailListRequest();
		sentMailTask = new SentMailLoader();
		unreadMailTask = new MailListLoader();
		systemMailTask = new SystemMailLoader();
		mailOpener = new MailDetailLoader();
		initHandler();
		recvMailTask.setHandler(handler);
		sentMailTask.setHandler(handler);
		unreadMailTask.setHandler(handler);
		systemMailTask.setHandler(handler);
		systemMailTask.setContext(context);
		mailOpener.setHandler(handler);
		recvFooter = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		unreadFooter = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		sentFooter = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		systemFooter = getLayoutInflater().inflate(R.layout.refresh_footer, null);
		recvList.addFooterView(recvFooter);
		recvList.setFooterDividersEnabled(false);
		unreadList.addFooterView(unreadFooter);
		unreadList.setFooterDividersEnabled(false);
		sentList.addFooterView(sentFooter);
		sentList.setFooterDividersEnabled(false);
		systemList.addFooterView(systemFooter);
		systemList.setFooterDividersEnabled(false);
		//光棒控件
		recvBack = recvFooter.findViewById(R.id.back);
		unreadBack = unreadFooter.findViewById(R.id.back);
		sentBack = sentFooter.findViewById(R.id.back);
		systemBack = systemFooter.findViewById(R.id.back);
		//获取更多控件
		recvFront = recvFooter.findViewById(R.id.front);
		recvGetMore = (Button) recvFront.findViewById(R.id.get_more);
		recvGetMore.setTag(1);
		recvGetMore.setOnClickListener(this);
		unreadFront = unreadFooter.findViewById(R.id.front);
		unreadGetMore = (Button) unreadFront.findViewById(R.id.get_more);
		unreadGetMore.setTag(0);
		unreadGetMore.setOnClickListener(this);
		sentFront = sentFooter.findViewById(R.id.front);
		sentGetMore = (Button) sentFront.findViewById(R.id.get_more);
		sentGetMore.setTag(2);
		sentGetMore.setOnClickListener(this);
		systemFront = systemFooter.findViewById(R.id.front);
		systemGetMore = (Button) systemFront.findViewById(R.id.get_more);
		systemGetMore.setTag(3);
		systemGetMore.setOnClickListener(this);
		
		recvAdapter=new RecvAllMailAdapter(context,recvMails,handler,true);
		sentAdapter = new RecvAllMailAdapter(context,sentMails,handler,false);
		unreadAdapter = new RecvAllMailAdapter(context,unreadMails,handler,true);
		systemAdapter = new SystemMailAdapter(context,systemMails,handler);
		recvList.setAdapter(recvAdapter);;
		unreadList.setAdapter(unreadAdapter);
		sentList.setAdapter(sentAdapter);
		systemList.setAdapter(systemAdapter);
		
		recvList.setOnScrollListener(new MailListScrollListener(this));
		sentList.setOnScrollListener(new MailListScrollListener(this));
		unreadList.setOnScrollListener(new MailListScrollListener(this));
		systemList.setOnScrollListener(new MailListScrollListener(this));
		( (MyListView) recvList).setonRefreshListener(this);
		( (MyListView) sentList).setonRefreshListener(this);
		( (MyListView) unreadList).setonRefreshListener(this);
		( (MyListView) systemList).setonRefreshListener(this);
        MailItemClickListener listener = new MailItemClickListener(this);
        recvList.setOnItemClickListener(listener);
        sentList.setOnItemClickListener(listener);
        unreadList.setOnItemClickListener(listener);
        systemList.setOnItemClickListener(listener);
		
		slideInLeft = AnimationUtils.loadAnimation(context,R.anim.push_left_in);
		slideOutLeft = AnimationUtils.loadAnimation(context,R.anim.push_left_out);
		slideInRight = AnimationUtils.loadAnimation(context,R.anim.push_right_in);
		slideOutRight = AnimationUtils.loadAnimation(context,R.anim.push_right_out);
		pointer = (ImageView) findViewById(R.id.pointer);
		currentTab = 1;
		showRecvAllTab();
	}
	//创建对话框
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog=null;
		switch(id){
		case 0:
			dialog=new AlertDialog.Builder(this).setTitle(getString(R.string.mail_delete_dialog_title))
					.setPositiveButton(getString(R.string.dialog_btn_ok), new MailHomeDialogListener(this))
					.setNegativeButton(getString(R.string.dialog_btn_cancel), null).create();break;
		default : dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
	}
	/**
	 * 返回键关闭进度条，菜单键打开父界面的菜单
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		MainTab parent = (MainTab) getParent();
		if(keyCode == KeyEvent.KEYCODE_BACK && progressBar.isShown()){
			progressBar.setVisibility(View.GONE);
			flag = true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			parent.openOptionsMenu();
			flag = true;
		}
		return flag;
	}

	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("mail")) {
			if (intent.getStringExtra("mail").equals("refresh")) {
				recvMails.clear();
				sentMails.clear();
				unreadMails.clear();
				systemMails.clear();
				recvAdapter.notifyDataSetChanged();
				sentAdapter.notifyDataSetChanged();
				unreadAdapter.notifyDataSetChanged();
				systemAdapter.notifyDataSetChanged();
				tabSelected[currentTabIndex] = false;
				recvAllButton.performClick();
			}
		}
	}
    //注销侦听器
	protected void onPause() {
		super.onPause();
		serviceEvents.removeListener(this, "com.cyvaza.http.ConnectionError");
	}
    //下拉刷新
	public void onRefresh() {
		switch(currentTabIndex){
		case 0:
			this.unreadRequestPending = true;
			this.unreadEndReached = false;
			this.unreadPage = 1;
			this.unreadMailTask.setPage(unreadPage);
			this.unreadMailTask.setPageSize(pageSize);
			this.unreadBack.setVisibility(View.GONE);
			this.unreadMailTask.refreshList();
			this.unreadMailTask.requestNewCount();
			break;
		case 1:
			this.recvRequestPending = true;
			this.recvEndReached = false;
			this.recvPage = 1;
			this.recvMailTask.setPage(recvPage);
			this.recvMailTask.setPageSize(pageSize);
			this.recvBack.setVisibility(View.GONE);
			this.recvMailTask.refreshMessages();
			this.recvMailTask.loadNewMessageCount();
			break;
		case 2:
			this.sentRequestPending = true;
			this.sentEndReached = false;
			this.sentPage = 1;
			this.sentMailTask.setPageIndex(sentPage);
			this.sentMailTask.setPageSize(pageSize);
			this.sentBack.setVisibility(View.GONE);
			this.sentMailTask.reloadList();
			break;
		case 3:
			this.systemRequestPending = true;
			this.systemEndReached = false;
			this.systemPage = 1;
			this.systemMailTask.setPageIndex(systemPage);
			this.systemMailTask.setPageSize(pageSize);
			this.systemBack.setVisibility(View.GONE);
			this.systemMailTask.reloadList();
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		serviceEvents.addListener(this, "com.cyvaza.http.ConnectionError");
	}



}
