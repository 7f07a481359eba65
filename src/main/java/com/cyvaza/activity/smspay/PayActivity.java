package com.cyvaza.activity.smspay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 支付界面
 */
public class PayActivity extends Activity implements EventListener, ResponseListener {

    protected ResultHandler requestManager = AppServices.getInstance().getMessageRouter();

    protected Context context;

    protected Object requestId;

    /** 当前用户信息 */
    protected UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();

    /** 事件监控 */
    protected EventBus tracker = AppServices.getInstance().getEventBus();

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    protected Handler handler = new PayResultHandler(this);

    @Override
    public void onResponse(Object requestId, InputStream response) throws IOException {
        if (requestId.equals(this.requestId)) {
            requestManager.setResult(requestId);
            StringBuffer res = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response));
            String line = null;
            while ((line = reader.readLine()) != null) {
                res.append(line);
            }

            Message message = new Message();
            message.what = 1;
            message.obj = res.toString();
            handler.sendMessage(message);
        } else {
            return;
        }
    }

    @Override
    public void onEvent(Object source, String eventName) {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paystamp_confirm);
        Button enterBtn, cancleBtn;
        TextView codeTV, numTV;
        context = this;

        // 获取传递数据
        Intent intent = getIntent();
        String num = "" + intent.getIntExtra("value", 0) / 2;
        String code = intent.getStringExtra("code");
        codeTV = (TextView) findViewById(R.id.code);
        codeTV.setText(codeTV.getText() + code);

        numTV = (TextView) findViewById(R.id.num);
        numTV.setText(numTV.getText().toString().replace("n", num));

        enterBtn = (Button) findViewById(R.id.pay);
        cancleBtn = (Button) findViewById(R.id.cancel);

        enterBtn.setOnClickListener(new PayButtonListener(this, code));
        cancleBtn.setOnClickListener(new CancelButtonListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.removeListener(this, "com.cyvaza.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.addListener(this, "com.cyvaza.http.ConnectionError");
    }

}
