/*
 * Supplies the condition JSON that BaseQueryBuilder or UserQueryBuilder can use as a delegate. The
 * values come from the current user's saved searchCondition or, when there is no current user,
 * from fixed defaults. Only build does real work: setDelegate ignores its argument, and
 * setPageSize and setPage throw RuntimeException.
 */
package com.cyvaza.activity.search.query;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.SearchCondition;
import com.cyvaza.service.config.UserInfo;

public class DefaultQueryBuilder implements QueryBuilder {
	/**
	 * Fixed fallback values: sex f, age 18 to 35, height 160 to 185, location, sublocation,
	 * marriage and education 0, income 10 and avatar 1.
	 */
	protected String defaultQuery() {
		StringBuilder q = new StringBuilder("");
		q.append("{\"sex\":\"f\"");

		q.append(",\"min_age\":18");
		q.append(",\"max_age\":35");

		q.append(",\"work_location\":0");
		q.append(",\"work_sublocation\":0");

		q.append(",\"min_height\":160");
		q.append(",\"max_height\":185");

		q.append(",\"marriage\":0");
		q.append(",\"education\":0");
		q.append(",\"income\":10");
		q.append(",\"avatar\":1}");

		return q.toString();
	}

	/**
	 * Each field of sc is copied as it is, and only sex is quoted. avatar is always 1, and a null
	 * sc throws NullPointerException.
	 */
	protected String buildFromProfile(SearchCondition sc) {
		StringBuilder q = new StringBuilder();
		q.append("{\"sex\":\"").append(sc.sex).append("\"");
		q.append(",\"min_age\":").append(sc.minAge);
		q.append(",\"max_age\":").append(sc.maxAge);

		q.append(",\"work_location\":").append(sc.workLocation);
		q.append(",\"work_sublocation\":").append(sc.workSubLocation);

		q.append(",\"min_height\":").append(sc.minHeight);
		// An unset maxHeight (a condition copied from an empty match condition) is sent as 0, no
		// limit, and any other value passes through.
		if (sc.maxHeight == null)
			q.append(",\"max_height\":").append(0);
		else {
			q.append(",\"max_height\":").append(sc.maxHeight);
		}
		q.append(",\"marriage\":").append(sc.marriage);
		q.append(",\"education\":").append(sc.education);

		q.append(",\"income\":").append(sc.income);

		q.append(",\"avatar\":1}");
		return q.toString();
	}

	@Override
	public void setDelegate(QueryBuilder d) {
	}

	@Override
	public String build() {
		UserInfo user = AppServices.getInstance().getConfigManager().getCurrentUser();
		if (user == null) {
			return defaultQuery();
		}
		return buildFromProfile(user.searchCondition);
	}

	@Override
	public void setPageSize(int ps) {
		throw new RuntimeException("not implemented");
	}

	@Override
	public void setPage(int p) {
		throw new RuntimeException("not implemented");
	}
}
