package com.cyvaza.activity.history;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The uids a screen already sent a greeting to, so that a send to many skips them. One record per
 * name, type and signed-in user (SearchPeople and Neighbors both use "SearchPeople.class", 7),
 * kept in the DataStore between runs.
 */
public class SendHistory {
	protected String name;
	protected int type;
	protected Set sent = new HashSet();

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	protected String key() {
		UserInfo user = AppServices.getInstance().getConfigManager().getCurrentUser();
		return "sendhistory/" + name + "/" + type + "/" + (user == null ? "" : user.userId);
	}

	/** Reads the record of the current user; nothing stored reads as nobody sent to. */
	public synchronized void load() {
		sent.clear();
		InputStream in = AppServices.getInstance().getDataStore().openStream(key(), null);
		if (in == null) {
			return;
		}
		try {
			String[] uids = new String(StreamUtils.readBytes(in), "UTF-8").split(",");
			for (int i = 0; i < uids.length; i++) {
				if (uids[i].length() > 0) {
					sent.add(Long.valueOf(uids[i]));
				}
			}
		} catch (IOException e) {
			sent.clear();
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	public synchronized void add(Long uid) {
		sent.add(uid);
		save();
	}

	public synchronized void recordSent(Set uids) {
		sent.addAll(uids);
		save();
	}

	/** @return the uids of the set not sent to yet */
	public synchronized Set filter(Set uids) {
		Set unsent = new HashSet(uids);
		unsent.removeAll(sent);
		return unsent;
	}

	protected void save() {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = sent.iterator(); it.hasNext();) {
			sb.append(it.next()).append(',');
		}
		try {
			AppServices.getInstance().getDataStore()
					.saveStream(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")), key());
		} catch (IOException e) {
			// kept in memory for this screen; the next load reads the last saved record
		}
	}
}
