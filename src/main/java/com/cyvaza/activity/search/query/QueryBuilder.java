/*
 * Common contract for query builders: outer builders page the query and wrap a delegate whose
 * build supplies the condition.
 */
package com.cyvaza.activity.search.query;

import java.io.Serializable;

public abstract interface QueryBuilder extends Serializable {
	public abstract void setDelegate(QueryBuilder delegate);

	public abstract String build();

	public abstract void setPageSize(int pageSize);

	public abstract void setPage(int page);
}
