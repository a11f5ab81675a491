package com.mivinex.ott.search.thrift;

import com.mivinex.ott.util.ThriftStruct;

import java.util.List;
import java.util.Map;

/**
 * The search service's result: the number of matches and the page of them that was asked for.
 */
public class CommonSearchResult extends ThriftStruct {
	public int totalNum;
	public List<Map<String, String>> rtList;

	public CommonSearchResult() {
		super("totalNum", "rtList");
	}

	public int getTotalNum() {
		return this.totalNum;
	}

	public List<Map<String, String>> getRtList() {
		return this.rtList;
	}
}
