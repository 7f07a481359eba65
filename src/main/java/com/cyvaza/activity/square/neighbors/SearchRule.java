/*
 * Builds the query string for a page of the neighbour list. checkParams makes build fail until
 * both a positive page size and a rule type have been set. For signed-in user 42 on page 3 at
 * longitude 10.5 and latitude 20.25, build returns &uid=42&p=3&loc={"lng":10.5,"lat":20.25}.
 */
package com.cyvaza.activity.square.neighbors;

import android.location.Location;

import com.cyvaza.activity.search.query.QueryBuilder;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;

public class SearchRule implements QueryBuilder {

	/**
	 * -1 marks an unset size; any value of 0 or below fails checkParams. The size is checked but
	 * is not written into the query.
	 */
	protected int pageSize = -1;

	protected int pageIndex;

	/**
	 * -1 marks an unset type, which checkParams rejects.
	 */
	protected int ruleType = -1;

	protected QueryBuilder nextRule;

	protected void checkParams() {
		if (this.pageSize <= 0) {
			throw new RuntimeException("need set page size firstly");
		}

		if (this.ruleType == -1)
			throw new RuntimeException("need set searchRuleType firstly");
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	public void setDelegate(QueryBuilder rule) {
		this.nextRule = rule;
	}

	/**
	 * Only coordinates with both latitude and longitude other than 0 are sent. Zero values are
	 * left out.
	 */
	protected void appendLocation(StringBuilder sb) {
		Location location = AppServices.getInstance().getLocationHub().getLocation();

		if ((location != null) && (location.getLatitude() != 0.0D)
				&& (location.getLongitude() != 0.0D)) {
			sb.append("&loc={\"lng\":").append(location.getLongitude());
			sb.append(",\"lat\":").append(location.getLatitude()).append("}");
		}
	}

	protected void appendUid(StringBuilder sb, UserInfo currentUser) {
		sb.append("&uid=").append(currentUser.userId);
	}

	@Override
	public String build() {
		checkParams();
		// Without a signed-in user the uid part is left out and the string starts at &p=.
		UserInfo currentUser = AppServices.getInstance().getConfigManager().getCurrentUser();

		StringBuilder sb = new StringBuilder();
		if (currentUser != null) {
			appendUid(sb, currentUser);
		}
		sb.append("&p=").append(this.pageIndex);
		appendLocation(sb);

		return sb.toString();
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setPage(int page) {
		this.pageIndex = page;
	}
}
