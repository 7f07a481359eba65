package com.cyvaza.activity.smspay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * sms操作辅助类
 * 
 */
public class SmsHelper {

    protected String code;

    protected String channel;

    protected Logger logger = LoggerFactory.getLogger(SmsHelper.class);

    /**
     * 标记最近的短信为已读，返回其id
     */
    public int markLatestSmsRead(Context context) {
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor c = context.getContentResolver().query(uri, new String[] { "max(_id)" }, null, null, null);
        c.moveToFirst();
        int smsid = c.getInt(0);
        c.close();
        ContentValues values = new ContentValues();
        values.put("read", 1);
        context.getContentResolver().update(uri, values, "_id=?", new String[] { smsid + "" });
        return smsid;
    }

    /**
     * 获取最近解析的短信中支付通道
     */
    public String getChannel() {
        return this.channel;
    }

    /**
     * 获取最近解析的短信中的支付验证码
     */
    public String getCode() {
        return this.code;
    }

    /**
     * 保存短信id
     */
    public void saveSmsId(Context context, int smsId) {
        OutputStream out = null;
        try {
            Properties p = null;

            String path = context.getFilesDir().getAbsolutePath() + "/sms_id.properties";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            p = new Properties();
            p.setProperty("smsid", smsId + "");
            p.store(out, null);
        } catch (Resources.NotFoundException e1) {
            logger.error("raw sms_id not found:", e1);
        } catch (IOException e2) {
            logger.error("get raw sms_id error:", e2);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("raw sms_id close inputstream error:", e);
            }
        }
    }

    /**
     * 标记id为smsId的短信为已读
     */
    public void markSmsRead(Context context, int smsId) {
        Uri uri = Uri.parse("content://sms/inbox");
        ContentValues values = new ContentValues();
        values.put("read", 1);
        context.getContentResolver().update(uri, values, "_id=?", new String[] { smsId + "" });
    }

    /**
     * 显示状态栏提醒
     */
    public void showPayNotification(Context context, int smsid, String num, String code) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建通知,并在状态栏显示，此处可以设置显示的文本和提醒声音等
        String tickerText = context.getString(R.string.sms_pay_notify_title);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(R.drawable.icon, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 在此处设置Activity
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("value", Integer.parseInt(num));
        intent.putExtra("code", code);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notification.setLatestEventInfo(context, context.getString(R.string.sms_pay_notify_title),
                context.getString(R.string.sms_pay_notify_content), contentIntent);
        nm.notify(smsid, notification);
    }

    /**
     * 匹配短信是否是支付短信
     */
    public boolean matchPaySms(Context context, String smsBody) {
        Pattern p = Pattern.compile(context.getString(R.string.sms_pay_regex));
        Matcher m = p.matcher(smsBody);
        if (m.find()) {
            channel = m.group(1);
            code = m.group(2);
        } else {
            Pattern p2 = Pattern.compile(context.getString(R.string.sms_pay_regex_unicom));
            Matcher m2 = p2.matcher(smsBody);
            if (m2.find()) {
                channel = "2";
                code = m2.group(1);
            } else {
                return false;
            }
        }
        return true;
    }
}
