/*
 * Adapter for nickname search results: it cuts the server reply into one small JSON object per
 * user and hands each to parseUserMap, turns each user object into a SearchResultItem, and pages
 * through results with the nickname search endpoint. Paging state such as page, hasMore, paused
 * and pendingRequest is inherited from SearchResultAdapter and shared with it.
 */
package com.cyvaza.activity.search;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameAdapter extends SearchResultAdapter {
	@Override
	protected SearchResultItem parseUser(JSONObject user) {
		UserStore m = AppServices.getInstance().getConfigManager();
		UserInfo thisUser = m.getCurrentUser();
		SearchResultItem item = new SearchResultItem();
		try {
			item.sex = user.getString(intToString(2));
			// Matching is allowed when the sexes differ, ignoring case; with no logged-in user it
			// is always allowed.
			if (thisUser != null)
				item.matchEnabled = !thisUser.sex.equalsIgnoreCase(item.sex);
			else {
				item.matchEnabled = true;
			}
			item.nickname = user.getString("3");
			item.age = user.getInt(intToString(114));
			item.height = user.getInt(intToString(112));
			try {
				item.distance = user.getString("dis");
			} catch (Exception e) {
				item.distance = null;
			}

			item.photoId = user.getInt(intToString(6));
			item.photoName = user.getString(intToString(5));
			// The avatar field reuses the photo id rather than a separate value.
			item.avatarUrl = item.photoId;
			item.marriageStatus = user.getInt(intToString(104));
			item.education = user.getInt(intToString(100));
			item.income = user.getInt(intToString(101));
			item.onlineStatus = user.getInt(intToString(206));
			item.city = user.getString(intToString(221));
			if (user.has("service")) {
				item.services = user.getJSONArray("service");
			}
		} catch (JSONException e) {
			logger.error("error on parse server response: " + user.toString(), e);
			item = null;
		}

		return item;
	}

	@Override
	protected List parseResponse(String data) throws JSONException {
		StringBuilder text = new StringBuilder(data);
		JSONObject json = new JSONObject(text.toString());
		List list = new ArrayList();
		int count = json.getInt("count");

		if (count > 0) {
			// Takes the text between the first ":{" and "}},\"priority\"" and splits it on "},";
			// e.g. {"count":2,"list":{"a":{"x":1},"b":{"x":2}},"priority":0} gives "a":{"x":1 and
			// "b":{"x":2, each rewrapped below as {"a":{"x":1}}.
			String userData = text.substring(text.indexOf(":{") + 2, text.indexOf("}},\"priority\""));
			String[] rawUsers = userData.split("\\},");
			for (String rawUser : rawUsers) {
				// The same builder is reused for each piece, so it is emptied first.
				text.setLength(0);
				text.append("{").append(rawUser).append("}}");
				List users = parseUserMap(text.toString());
				if (users != null) {
					list.addAll(users);
				}
			}
		}
		return list.size() > 0 ? list : null;
	}

	@Override
	protected void loadMore(int currentPosition) {
		if ((this.pendingRequest != null) || (this.paused) || (!this.hasMore)
				|| (this.items.size() - currentPosition >= 10))
			return;
		this.searchParams.setPage(++this.page);
		this.searchParams.setPageSize(20);
		String query = this.searchParams.build();
		this.pendingRequest = AppServices.getInstance().getMessageRouter().parseText(this,
				new String[] { "search/http_get_full.php?", query }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}
}
