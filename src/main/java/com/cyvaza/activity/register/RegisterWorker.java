/*
 * Builds the reg/register.php query in one of two constructors, one for an e-mail account and one
 * for a mobile number with its code, both ending with the shared profile fields from profile().
 * send() then posts that query through the message router. The reply is read whole as UTF-8 text
 * and handed to the handler unparsed, as what 2 under "rtnData". Photo picking comes from
 * PhotoCaptureHelper, whose activity and handler the constructors set.
 */
package com.cyvaza.activity.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.activity.more.PhotoCaptureHelper;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The registration form's helper: picks the head photo (PhotoCaptureHelper) and sends the
 * registration, whose reply text goes to the handler as what 2 with "rtnData".
 */
class RegisterWorker extends PhotoCaptureHelper implements ResponseListener {
	/**
	 * Set only by the two long constructors, so send() needs one of them to have run first.
	 */
	protected String query;
	protected ResultHandler sender = AppServices.getInstance().getMessageRouter();

	/**
	 * The long constructors call this first, so activity is set before profile() passes it to
	 * OptionLookup.
	 */
	RegisterWorker(RegisterActivity activity, Handler handler) {
		setActivity(activity);
		setHandler(handler);
	}

	/** Registration with an e-mail address; the note is already URL-encoded. */
	RegisterWorker(RegisterActivity activity, Handler handler, String email, String password, String nickname,
			String sex, int year, int month, int day, String workLocation, String workSubLocation, String height,
			String marriage, String education, String income, String note) {
		this(activity, handler);
		query = "email=" + encode(email) + profile(password, nickname, sex, year, month, day, workLocation,
				workSubLocation, height, marriage, education, income, note);
	}

	/** Registration with a mobile number and the code sent to it (validationType 1 = code required). */
	RegisterWorker(RegisterActivity activity, Handler handler, String mobile, String validationCode,
			int validationType, int registerType, String password, String nickname, String sex, int year,
			int month, int day, String workLocation, String workSubLocation, String height, String marriage,
			String education, String income, String note) {
		this(activity, handler);
		// The mobile number and code are encoded, while the two type numbers go in as plain ints.
		query = "mobile=" + encode(mobile) + "&validation_code=" + encode(validationCode) + "&validation_type="
				+ validationType + "&register_type=" + registerType + profile(password, nickname, sex, year,
						month, day, workLocation, workSubLocation, height, marriage, education, income, note);
	}

	private String profile(String password, String nickname, String sex, int year, int month, int day,
			String workLocation, String workSubLocation, String height, String marriage, String education,
			String income, String note) {
		// Password and nickname are encoded here, but the location codes, height and note are
		// appended as given, so callers must pass them ready for a query. Sex, marriage, education
		// and income arrive as shown texts and OptionLookup turns them into codes. The birthday is
		// not zero-padded: 1990, 3, 7 gives "birthday=1990-3-7".
		return "&password=" + encode(password) + "&nickname=" + encode(nickname) + "&sex="
				+ OptionLookup.getSexCode(activity, sex) + "&birthday=" + year + "-" + month + "-" + day
				+ "&work_location=" + workLocation + "&work_sublocation=" + workSubLocation + "&height=" + height
				+ "&marriage=" + OptionLookup.getMarriageCode(activity, marriage) + "&education="
				+ OptionLookup.getEducationCode(activity, education) + "&income="
				+ OptionLookup.getIncomeCode(activity, income) + "&note=" + note;
	}

	private static String encode(String value) {
		try {
			// A null becomes "", so a missing field is sent empty rather than as the text "null".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback to the raw value is
			// not reached in practice.
			return value;
		}
	}

	void send() {
		// The returned request id is not kept, so onResponse handles whatever reply it is given.
		sender.parseText(this, new String[] { "reg/register.php?", query }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}

	@Override
	public void onResponse(Object requestId, InputStream in) throws IOException {
		// The request is marked done with the router first; then the whole stream is decoded.
		sender.setResult(requestId);
		Message msg = handler.obtainMessage(2);
		Bundle data = new Bundle();
		data.putString("rtnData", new String(StreamUtils.readBytes(in), "UTF-8"));
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
