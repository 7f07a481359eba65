package com.cyvaza.activity.smspay;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 检查新的未读的短信
 */

public class CheckSMSService extends Service {

    /** sms操作的辅助类 */
    protected SmsHelper smsHelper = new SmsHelper();

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 读取之前保存的sms_id
     */
    public Object readSavedSmsId() {
        Object res = null;
        InputStream in = null;
        try {
            Properties p = null;

            String path = getFilesDir().getAbsolutePath() + "/sms_id.properties";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            in = new FileInputStream(file);
            p = new Properties();
            p.load(in);
            if (p.containsKey("smsid")) {
                res = p.get("smsid");
            }
            return res;
        } catch (Resources.NotFoundException e1) {
            logger.error("raw sms_id not found", e1);
        } catch (IOException e2) {
            logger.error("read raw sms_id error", e2);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("close raw sms_id error", e);
            }
        }
        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // 收件箱
        Uri uriSms = Uri.parse("content://sms/inbox");
        // 读取save的sms_id
        Object smsId = readSavedSmsId();
        if (smsId == null) { // 如果本地没有保存sms_id，查找近7天的未读短信
            long time = System.currentTimeMillis();
            // 七天前的日期
            time -= 1000 * 60 * 60 * 24 * 7;
            // 未读的新短信
            Cursor c = getContentResolver().query(uriSms, new String[] { "_id", "body" }, "date>=? and read=?", new String[] { time + "", "0" },
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    int smsid = c.getInt(0);
                    String body = c.getString(1);
                    if (smsHelper.matchPaySms(this, body)) {
                        // 保存当前的sms_id
                        smsHelper.saveSmsId(this, smsid);
                        // 标记短信为已读
                        smsHelper.markSmsRead(this, smsid);
                        // 显示状态栏通知
                        smsHelper.showPayNotification(this, smsid, smsHelper.getChannel(), smsHelper.getCode());
                    }
                }
                c.close();
            }
        } else { // 如果本地保存了sms_id，记载sms_id之后的新短信
            smsId = (String) smsId;
            Cursor c = getContentResolver().query(uriSms, new String[] { "_id", "body" }, "_id>?", new String[] { (String) smsId }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int smsid = c.getInt(0);
                    String body = c.getString(1);
                    if (smsHelper.matchPaySms(this, body)) {
                        // 保存当前的sms_id
                        smsHelper.saveSmsId(this, smsid);
                        // 标记短信为已读
                        smsHelper.markSmsRead(this, smsid);
                        // 显示状态栏通知
                        smsHelper.showPayNotification(this, smsid, smsHelper.getChannel(), smsHelper.getCode());
                    }
                }
                c.close();
            }
        }
    }
}
