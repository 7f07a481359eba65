/*
 * Builds the outer query string for a paged search from the location, the current user, the rule
 * type, the delegate's condition JSON and the page number. Before build, setPageSize needs a
 * positive value, setRuleType needs a value other than -1, and setDelegate must have been called,
 * since build calls the delegate. pageSize is only checked and is never written into the query.
 */
package com.cyvaza.activity.search.query;

import android.location.Location;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;

public class BaseQueryBuilder implements QueryBuilder {
	protected QueryBuilder delegate;
	protected int page;
	protected int pageSize = -1;
	protected int ruleType = -1;

	/**
	 * Both fields start at -1, so calling build before they are set throws RuntimeException; a
	 * page size of 0 also throws.
	 */
	protected void checkParams() {
		if (this.pageSize <= 0) {
			throw new RuntimeException("need set page size firstly");
		}

		if (this.ruleType == -1) {
			throw new RuntimeException("need set searchRuleType firstly");
		}
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	public void setDelegate(QueryBuilder delegate) {
		this.delegate = delegate;
	}

	protected void appendLocation(StringBuilder q) {
		Location location = AppServices.getInstance().getLocationHub().getLocation();
		// Only a non-zero latitude and longitude are sent. A missing fix or a zero
		// coordinate leaves out loc, and the query then starts with "&".
		if ((location == null) || (location.getLatitude() == 0.0D)
				|| (location.getLongitude() == 0.0D))
			return;
		q.append("loc={\"lng\":");
		q.append(location.getLongitude());
		q.append(",\"lat\":");
		q.append(location.getLatitude());
		q.append("}");
	}

	protected void appendUser(StringBuilder q, UserInfo info) {
		q.append("&user={\"uid\":").append(info.userId);
		q.append(",\"sex\":");
		// Only "m", in either case, is sent as 1, and any other value is sent as 0. A null sex
		// throws NullPointerException.
		if (info.sex.equalsIgnoreCase("m"))
			q.append(1);
		else {
			q.append(0);
		}

		q.append("}");
	}

	@Override
	public String build() {
		checkParams();

		UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
		StringBuilder q = new StringBuilder();

		appendLocation(q);
		// With no current user the &user part is left out entirely.
		if (userInfo != null) {
			appendUser(q, userInfo);
		}

		// The m field is always 0. With rule type 3, page 2 and a location fix, the result runs
		// loc={...}&user={...}&status={"t":3,"m":0}&condition=...&p=2.
		q.append("&status={\"t\":");
		q.append(this.ruleType);
		q.append(",\"m\":");
		q.append(0);
		q.append("}&condition=");
		q.append(this.delegate.build());
		q.append("&p=");
		q.append(this.page);

		return q.toString();
	}

	@Override
	public void setPageSize(int ps) {
		this.pageSize = ps;
	}

	@Override
	public void setPage(int p) {
		this.page = p;
	}
}
