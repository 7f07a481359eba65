/*
 * Builds the condition for a nickname search from the first three SearchCondition entries (sex,
 * age and work location) and the URL-encoded nickname, and stores it for build to return. build
 * returns null until initQuery runs, and the other interface methods throw RuntimeException.
 */
package com.cyvaza.activity.search.query;

import android.content.Context;

import com.cyvaza.activity.search.SearchCondition;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NicknameQueryBuilder implements QueryBuilder {
	protected String query;

	@Override
	public void setDelegate(QueryBuilder d) {
		throw new RuntimeException("not implemented");
	}

	public void initQuery(String nickname, ArrayList conditions, Context context) {
		StringBuilder q = new StringBuilder();

		q.append("{\"sex\":\"");
		SearchCondition sc = (SearchCondition) conditions.get(0);
		q.append(OptionLookup.getSexCode(context, sc.minValue));
		sc = (SearchCondition) conditions.get(1);
		q.append("\",\"min_age\":");
		// Age follows the same rule as in DetailedQueryBuilder: position 0 or hasUnit 0 sends 0
		// for that bound.
		if (sc.position == 0)
			q.append(0);
		else
			q.append(sc.minValue);
		q.append(",\"max_age\":");
		if (sc.hasUnit == 0)
			q.append(0);
		else {
			q.append(sc.maxValue);
		}

		sc = (SearchCondition) conditions.get(2);

		q.append(",\"work_location\":");
		int xzxz = LocationLookup.findSearchLocationIndex(context, sc.minValue);
		String xz = LocationLookup.getSearchLocationCode(context, xzxz);
		q.append(xz);

		sc = (SearchCondition) conditions.get(2);
		String ssdq = sc.maxValue;
		q.append(",\"work_sublocation\":");
		int ssdqxz = LocationLookup.findSearchNameIndexInCategory(context,
				xzxz, ssdq);

		String ssdq3 = LocationLookup.getSearchLocationCodeInCategory(context,
				xzxz, ssdqxz);
		q.append(ssdq3);

		q.append(",\"nickname\":\"");
		try {
			// Encoding turns spaces into + and non-ASCII characters into %XX escapes, and a null
			// nickname throws NullPointerException. UTF-8 is always supported, so the catch is
			// never reached.
			q.append(URLEncoder.encode(nickname, "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// userinfotypes sits after the closing brace, so it becomes a separate &-parameter once
		// this text follows condition= in an outer query.
		q.append("\"}&userinfotypes=[2,3,5,6,21,104,100,101,112,114,206,221]");

		this.query = q.toString();
	}

	@Override
	public String build() {
		return this.query;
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
