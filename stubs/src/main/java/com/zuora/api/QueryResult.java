// Stand-in for Zuora's generated SOAP client: the objects a query found.
package com.zuora.api;

import java.util.List;

import com.zuora.api.object.ZObject;

public class QueryResult {
	private final List<ZObject> records;

	public QueryResult(List<ZObject> records) { this.records = records; }

	public List<ZObject> getRecords() { return records; }

	public int getSize() { return records.size(); }
}
