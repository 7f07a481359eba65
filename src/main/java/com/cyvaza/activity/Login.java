/*
 * Login screen that fills the user name and password from one of several sources and can start a
 * login by itself. onCreate sends the user to Splash if AppServices is not initialised. Otherwise
 * it builds LoginHandler and LoginTask and wires the widgets. It then tries, in order, the
 * one-time credentials in shared preferences, a saved session taken from intent extras or from the
 * stored auto-login user, and finally the last-login account with an autocomplete list of all
 * stored names. login() shows progress dialog 0 and hands the trimmed input to LoginTask. While
 * resumed, the screen forwards EventBus connection errors to the handler as message 0.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.register.RegisterType;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.Encrypter;
import com.cyvaza.util.StreamUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Login extends Activity implements EventListener {
	protected final int noServiceType = 0;

	// widgets
	protected CheckBox savePasswordCheckBox;
	protected CheckBox autoLoginCheckBox;
	protected EditText passwordInput;
	protected AutoCompleteTextView emailInput;
	protected Context context;

	/**
	 * UI操作线程
	 */
	protected Handler handler;

	protected SessionManager dataLoader;
	protected String email;
	protected String password;
	/**
	 * true-记住密码; false-不记住密码  
	 */
	protected boolean savePassword;
	/**
	 * true-自动登录; false- 手动登录
	 */
	protected boolean autoLogin;
	protected boolean destroyed;
	protected UserInfo pendingAccount;
	protected List savedAccounts;
	protected String[] accountNames;
	protected boolean fromAuto = false;
	protected boolean loginInProgress = false;
	protected UserInfo currentAccount;
	protected LoginTask loginRequest;
	protected UserStore config = AppServices.getInstance().getConfigManager();
	protected EventBus eventBus = AppServices.getInstance().getEventBus();
	protected Logger logger = LoggerFactory.getLogger(Login.class);
	protected boolean fromSavedExtras = false;
	protected boolean autoLoginExtra = false;

	/**
	 * 到注册人类型的界面
	 */
	final void startRegister() {
		// Opens the registration-type screen without finishing, so Login stays on the back stack.
		Intent intent = new Intent(Login.this, RegisterType.class);
		startActivity(intent);
	}

	/**
	 * @param serviceArray 用户的服务类型列表
	 * @return 服务类型名称的字符串资源, 无匹配时为-1
	 */
	public int getServiceTypeName(JSONArray serviceArray) {
		// Chooses by priority, not by array order: code 40 beats 38, 38 beats 2, and 2 beats 999.
		// For example, [2, 40] yields the diamond type because the 40 loop runs first, and [5]
		// yields -1. A null or empty array, or an empty first element, also gives -1. An element
		// that cannot be read as a number when it is reached throws JSONException, which is
		// logged, and the method returns -1.
		try {
			if ((serviceArray != null) && (serviceArray.length() != 0)) {
				if (!serviceArray.getString(0).equalsIgnoreCase("")) {
					// 钻石VIP会员/钻石VIP会员试用
					for (int i = 0; i < serviceArray.length(); i++) {
						if (40 == serviceArray.getInt(i)) {
							return R.string.user_service_type_diamond;
						}
					}

					// 包月包季到期会员
					for (int i = 0; i < serviceArray.length(); i++) {
						if (38 == serviceArray.getInt(i)) {
							return R.string.user_service_type_read_month;
						}
					}

					// 高级注册会员
					for (int i = 0; i < serviceArray.length(); i++) {
						if (2 == serviceArray.getInt(i)) {
							return R.string.user_service_type_senior;
						}
					}

					// 新注册人免付费会员
					for (int i = 0; i < serviceArray.length(); i++) {
						if (999 == serviceArray.getInt(i)) {
							return R.string.user_service_type_new_reg;
						}
					}
				}
			}
		} catch (JSONException ex) {
			logger.error("parse service type error:", ex);
		}

		return -1;
	}

	public void initHandler() {
		// Must run before LoginTask is created, because onCreate passes this handler to it.
		handler = new LoginHandler(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyvaza.service.listener.EventListener#onEvent(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public void onEvent(Object source, String eventName) {
		// the Login will listen for ConnectionError event from any other source
		if (eventName.equals("com.cyvaza.http.ConnectionError")) {
			// Sending through the handler runs the response on the handler's thread rather than on
			// the thread that raised the event.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 是否存在可用于自动登录的本地保存的session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean hasSavedSession() {
		// Two sources. Intent extras with isAutoLogin "1" and no "auto" extra return true without
		// setting currentAccount. Otherwise a non-empty auto-login id from the user store loads
		// currentAccount and returns true. A null or empty id returns false.
		config = AppServices.getInstance().getConfigManager();
		String auto = config.getAutoLogin();
		Intent i = getIntent();
		Bundle values = i.getExtras();

		if ((values != null) && !i.hasExtra("auto")) {
			String isAutoLogin = values.getString("isAutoLogin");
			if ((isAutoLogin != null) && isAutoLogin.equals("1")) {
				return true;
			}
		}

		if ((auto != null) && !auto.equals("")) {
			currentAccount = config.getUser(auto);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 发送登录请求
	 */
	public void login() {
		// The progress dialog is shown before the input is checked, and it is dismissed again when
		// either field is empty after trimming; for example, an e-mail of "  " becomes "" and is
		// rejected.
		showDialog(0);
		email = emailInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		savePassword = savePasswordCheckBox.isChecked();
		autoLogin = autoLoginCheckBox.isChecked();

		if (!email.equals("") && (email != null) && (password != null)
				&& !password.equals("")) {
			// LoginTask reports its result through the handler it was given in onCreate.
			loginRequest.setUserName(email);
			loginRequest.setPassword(password);
			loginRequest.setRemember(savePassword);
			loginRequest.setAutoLogin(autoLogin);
			loginRequest.startLogin();
		} else {
			Toast.makeText(context, getString(R.string.login_text_edittext_check),
					Toast.LENGTH_LONG).show();
			try {
				// dismissDialog throws IllegalArgumentException if dialog 0 was not created
				// through showDialog.
				dismissDialog(0);
			} catch (IllegalArgumentException ex) {
				// dialog has been dismissed
				logger.error("dialog not found", ex);
			}
		}
	}

	/**
	 * Called when the activity is first created: <br/>
	 * App Services未初始化时转到起始界面; <br/>
	 * 初始化用户账户列表；<br/>
	 * 以保存过的曾登录的账户为默认账户进行登录；<br/>
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes through Splash when AppServices reports it is not initialised, and skips all of
		// the set-up below.
		if (!AppServices.getInstance().isInitialized()) {
			// 如若App服务未起, 我们就必须先进入起始界面.
			Intent intent = new Intent(this.getApplicationContext(), Splash.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.login);
			context = this;

			if (getIntent().hasExtra("auto")) {
				// Guarded by hasExtra, so the default true is used only when the extra exists with
				// a non-boolean type; without the extra, autoLoginExtra stays false.
				autoLoginExtra = getIntent().getBooleanExtra("auto", true);
			}

			logger.debug("is from auto ?:" + autoLoginExtra);

			initHandler();

			loginRequest = new LoginTask();
			loginRequest.setHandler(handler);

			emailInput = (AutoCompleteTextView) findViewById(R.id.login_edit_text_mail);
			emailInput.setLines(1);
			emailInput.addTextChangedListener(new EmailTextWatcher(this));

			passwordInput = (EditText) findViewById(R.id.login_edit_text_password);
			passwordInput.setLines(1);

			savePasswordCheckBox = (CheckBox) findViewById(R.id.login_savePassword_checkbox);
			// Both boxes start checked; the saved preferences or accounts below may override them.
			savePasswordCheckBox.setChecked(true);
			savePasswordCheckBox
					.setOnCheckedChangeListener(new RememberUncheckListener(this));

			autoLoginCheckBox = (CheckBox) findViewById(R.id.login_autoLogin_checkbox);
			autoLoginCheckBox.setChecked(true);
			autoLoginCheckBox
					.setOnCheckedChangeListener(new RememberCheckListener(this));

			Button loginButton = (Button) findViewById(R.id.login_button_login);
			loginButton.setOnClickListener(new HideKeyboardClickListener(this));

			Button registerBtn = (Button) findViewById(R.id.login_button_register);
			registerBtn.setOnClickListener(new LoginClickListener(this));

			// 尝试读取偏好设置中保存的登陆信息
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			String nameKey = context.getString(R.string.prefs_user_name_key);
			String name = prefs.getString(nameKey, null);
			String passwordKey = context.getString(R.string.prefs_password_key);
			String pass = prefs.getString(passwordKey, null);

			boolean auto_login = prefs.getBoolean(context
					.getString(R.string.prefs_auto_login_key), false);
			boolean save_password = prefs.getBoolean(context
					.getString(R.string.prefs_save_password_key), false);

			// Credentials in preferences take priority over any saved session. The password is
			// stored encrypted and is decrypted here.
			if ((name != null) && (pass != null)) {
				emailInput.setText(name);
				passwordInput.setText(new Encrypter().decrypt(pass));
				savePasswordCheckBox.setChecked(save_password);
				autoLoginCheckBox.setChecked(auto_login);

				// 尝试清空已使用的登陆信息
				SharedPreferences.Editor edit = prefs.edit();
				// Putting null removes the stored name and password, so these preference values
				// serve a single launch.
				edit.putString(nameKey, null);
				edit.putString(passwordKey, null);
				edit.commit();

				// Logs in at once only when auto login was saved as true; otherwise the fields are
				// just filled in.
				if (auto_login) {
					login();
				}
			} else {
				// 推荐如果存在记住的用户, 进行自登录
				if (this.hasSavedSession()) {
					Intent intent = this.getIntent();
					Bundle values = intent.getExtras();

					// Picks the source with the same extras test as hasSavedSession, not by which
					// branch returned true. Whenever extras exist without "auto", the fields come
					// from the "email" and "pass" extras.
					if ((values != null) && !intent.hasExtra("auto")) {
						fromSavedExtras = true;
						String extraEmail = values.getString("email");
						String extraPassword = values.getString("pass");
						emailInput.setText(extraEmail);
						passwordInput.setText(extraPassword);
					} else {
						emailInput.setText(currentAccount.userName);
						passwordInput.setText(currentAccount.password);
					}

					// A saved session always logs in with both boxes checked.
					savePasswordCheckBox.setChecked(true);
					autoLoginCheckBox.setChecked(true);
					login();
				} else {
					// 加载上次访问的信息
					String userId = config.getLastLogin();
					savedAccounts = config.getAllUsers();

					// The last-login account fills the e-mail field, and fills the password only
					// when its savePassword string equals "true".
					if ((userId != null) && !userId.equals("")) {
						UserInfo account = config.getUser(userId);
						emailInput.setText(account.userName);
						emailInput.setSelectAllOnFocus(true);
						if (account.savePassword.equals("true")) {
							passwordInput.setText(account.password);
							savePasswordCheckBox.setChecked(true);
						}
					}

					// 个性自动完成列表
					accountNames = new String[savedAccounts.size()];
					for (int i = 0; i < savedAccounts.size(); i++) {
						accountNames[i] = ((UserInfo)savedAccounts.get(i)).userName;
					}

					ArrayAdapter adapter = new ArrayAdapter(context,
							R.layout.dropdownitem, accountNames);
					emailInput.setAdapter(adapter);
					emailInput
							.setOnItemClickListener(new AccountSelectListener(this));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: -5 and -1 are error dialogs with different messages, 0 is the indeterminate
		// progress dialog used by login(), and 2 is the wrong name or password dialog. Other ids
		// fall through to the platform.
		switch (id) {
		// 禁止访问
		case -5:
			Dialog pd = StreamUtils.createDialog(this,
					R.string.login_error, R.string.on_black_id);
			return pd;
		case -1:
			Dialog pa = StreamUtils.createDialog(this,
					R.string.login_error, R.string.black_id);
			return pa;
		// 登录中 提示
		case 0:
			ProgressDialog pb = new ProgressDialog(this);
			pb.setTitle(getResources().getString(R.string.login_text_login));
			pb.setMessage(getResources().getString(R.string.login_text_loading));
			pb.setIndeterminate(true);
			return pb;
		// 用户名或密码错误
		case 2:
			Dialog pc = StreamUtils.createDialog(this,
					R.string.login_error, R.string.id_pwd_error);
			return pc;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * onDestroy <br/>
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Removed here and added in onResume, so connection errors are forwarded only while the
		// activity is in the foreground.
		eventBus.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the initialisation check on every resume; the listener is added only when
		// services are initialised.
		if (!AppServices.getInstance().isInitialized()) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), Splash.class);
			startActivity(intent);
			finish();
		} else {
			eventBus.addListener(this, "com.cyvaza.http.ConnectionError");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

}
