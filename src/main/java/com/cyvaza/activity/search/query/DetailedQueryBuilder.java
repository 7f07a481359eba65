package com.cyvaza.activity.search.query;

import android.content.Context;

import com.cyvaza.activity.search.SearchCondition;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.util.List;

/**
 * Turns a list of SearchCondition entries into condition JSON. initQuery builds the text once and
 * each build call returns it unchanged. Entries are read by fixed position: 0 sex, 1 age, 2 work
 * location, 3 height, 4 income, 5 marriage and 6 education; when there are more than seven
 * entries, entries 7 to 18 add extended fields. build returns null before initQuery runs, and the
 * other interface methods throw RuntimeException.
 */
public class DetailedQueryBuilder implements QueryBuilder {
	protected String query;

	/**
	 * The list needs at least seven entries, and nineteen once it has more than seven, or get
	 * throws IndexOutOfBoundsException.
	 */
	private String buildQuery(List conditions, Context context) {
		StringBuilder q = new StringBuilder();

		q.append("{\"sex\":\"")
				.append(OptionLookup.getSexCode(context,
						((SearchCondition) conditions.get(0)).minValue));
		SearchCondition sc = (SearchCondition) conditions.get(1);
		q.append("\",\"min_age\":");
		// In a range entry, position 0 sends a lower bound of 0 and hasUnit 0 sends an upper bound
		// of 0; otherwise minValue and maxValue are appended unchanged. For example, position 2,
		// hasUnit 1, minValue 25 and maxValue 30 give min_age 25 and max_age 30.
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
		// The work location name in minValue is turned into an index. That index gives the
		// location code and also picks the category in which the sublocation name in maxValue is
		// looked up.
		int xzxz = LocationLookup.findSearchLocationIndex(context, sc.minValue);
		String xz = LocationLookup.getSearchLocationCode(context, xzxz);
		q.append(xz);

		q.append(",\"work_sublocation\":");
		int ssdqxz = LocationLookup.findSearchNameIndexInCategory(context,
				xzxz, sc.maxValue);
		String ssdq = LocationLookup.getSearchLocationCodeInCategory(context,
				xzxz, ssdqxz);
		q.append(ssdq);

		sc = (SearchCondition) conditions.get(3);
		q.append(",\"min_height\":");
		if (sc.position == 0)
			q.append(0);
		else q.append(sc.minValue);
		q.append(",\"max_height\":");
		if (sc.hasUnit == 0)
			q.append(0);
		else {
			q.append(sc.maxValue);
		}

		sc = (SearchCondition) conditions.get(5);
		q.append(",\"marriage\":");
		String hy = OptionLookup.getSearchMarriageCode(context, sc.minValue);
		q.append(hy);

		sc = (SearchCondition) conditions.get(6);
		q.append(",\"education\":");
		String xl = OptionLookup.getSearchEducationCode(context, sc.minValue);
		q.append(xl);

		// Income comes from entry 4 but is written after marriage (5) and education (6), so the
		// key order does not follow the list order.
		sc = (SearchCondition) conditions.get(4);
		q.append(",\"income\":");
		String sr = OptionLookup.getSearchIncomeCode(context, sc.minValue);
		q.append(sr);

		// edu_more_than is always 1.
		q.append(",\"edu_more_than\":1");

		if (conditions.size() > 7) {
			sc = (SearchCondition) conditions.get(7);
			// The extended entries send their position index directly, with no lookup.
			q.append(",\"astro\":").append(sc.position);
			sc = (SearchCondition) conditions.get(8);
			q.append(",\"bloodtype\":").append(sc.position);
			sc = (SearchCondition) conditions.get(9);
			q.append(",\"house\":").append(sc.position);
			sc = (SearchCondition) conditions.get(10);
			q.append(",\"auto\":").append(sc.position);
			sc = (SearchCondition) conditions.get(11);
			q.append(",\"children\":").append(sc.position);
			sc = (SearchCondition) conditions.get(12);
			q.append(",\"level\":").append(sc.position);
			sc = (SearchCondition) conditions.get(13);
			q.append(",\"industry\":").append(sc.position);
			sc = (SearchCondition) conditions.get(14);
			q.append(",\"company\":").append(sc.position);

			sc = (SearchCondition) conditions.get(15);
			// The home location uses position as the location index and hasUnit as the sublocation
			// index, while the work location is looked up by name.
			xz = LocationLookup.getSearchLocationCode(context, sc.position);
			q.append(",\"home_location\":").append(xz);

			String jg = LocationLookup.getSearchLocationCodeInCategory(context,
					sc.position, sc.hasUnit);
			q.append(",\"home_sublocation\":").append(jg);

			sc = (SearchCondition) conditions.get(16);
			q.append(",\"nation\":").append(sc.position);

			sc = (SearchCondition) conditions.get(17);
			q.append(",\"belief\":").append(sc.position);

			sc = (SearchCondition) conditions.get(18);
			// In the long form avatar comes from entry 18; the short form always sends 1.
			q.append(",\"avatar\":").append(sc.position).append("}");
		} else {
			q.append(",\"avatar\":1}");
		}

		return q.toString();
	}

	@Override
	public void setDelegate(QueryBuilder d) {
		throw new RuntimeException("not implemented");
	}

	/**
	 * Must be called before build. The query is fixed here, so later changes to the list have no
	 * effect until this method is called again.
	 */
	public void initQuery(List conditions, Context context) {
		this.query = buildQuery(conditions, context);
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
