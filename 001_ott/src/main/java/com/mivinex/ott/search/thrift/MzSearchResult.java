package com.mivinex.ott.search.thrift;

import com.mivinex.ott.util.ThriftStruct;

import java.util.List;
import java.util.Map;

/**
 * getMultMzSearch's result, over several search types at once.
 */
public class MzSearchResult extends ThriftStruct {
	public int totalNum;
	public List<Map<String, String>> rtList;

	public MzSearchResult() {
		super("totalNum", "rtList");
	}
}
