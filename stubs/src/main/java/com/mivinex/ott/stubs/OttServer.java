/*
 * Stand-in for the OTT search server (TSearchService, port 15413) and the common portal server
 * (TCommonService, port 15415), which these machines lack. It serves both over one in-memory store
 * of records (string maps), which can be loaded from a file of key=value&key=value lines.
 */
package com.mivinex.ott.stubs;

import com.mivinex.ott.common.thrift.TCommonService;
import com.mivinex.ott.search.thrift.CommonSearchResult;
import com.mivinex.ott.search.thrift.MzSearchResult;
import com.mivinex.ott.search.thrift.TSearchService;
import com.mivinex.ott.util.ConstValue.CommonActionType;
import com.mivinex.ott.util.ThriftStruct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;

/**
 * Arguments, in any order: the search port and then the common port, a records file, and --async
 * to serve both through their AsyncProcessor on a TNonblockingServer (framed transport).
 */
public class OttServer implements TSearchService.Iface, TCommonService.Iface {
	// Parameters that steer a call rather than filter the records.
	private static final List<String> CONTROL = Arrays.asList("commActionType", "pageSize", "pageYema", "kwords", "ifFree");

	private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	public static void main(String[] args) throws Exception {
		OttServer store = new OttServer();
		List<Integer> ports = new ArrayList<Integer>();
		boolean async = false;
		for (String arg : args) {
			if (arg.equals("--async")) {
				async = true;
			} else if (arg.matches("\\d+")) {
				ports.add(Integer.valueOf(arg));
			} else {
				for (String line : Files.readAllLines(Paths.get(arg))) {
					Map<String, String> record = new HashMap<String, String>();
					for (String pair : line.split("&")) {
						String[] kv = pair.split("=", 2);
						if (kv.length == 2) {
							record.put(kv[0], kv[1]);
						}
					}
					if (!record.isEmpty()) {
						store.records.add(record);
					}
				}
			}
		}
		ports.addAll(Arrays.asList(15413, 15415));

		// The async handler hands each call to the store's method of the same name.
		Object handler = Proxy.newProxyInstance(OttServer.class.getClassLoader(),
				new Class<?>[] {TSearchService.AsyncIface.class, TCommonService.AsyncIface.class}, (proxy, method, a) -> {
					@SuppressWarnings("unchecked")
					AsyncMethodCallback<Object> resultHandler = (AsyncMethodCallback<Object>) a[1];
					try {
						resultHandler.onComplete(OttServer.class.getMethod(method.getName(), Map.class).invoke(store, a[0]));
					} catch (InvocationTargetException e) {
						resultHandler.onError((Exception) e.getCause());
					}
					return null;
				});
		TProcessor[] processors = async
				? new TProcessor[] {new TSearchService.AsyncProcessor<>((TSearchService.AsyncIface) handler), new TCommonService.AsyncProcessor<>((TCommonService.AsyncIface) handler)}
				: new TProcessor[] {new TSearchService.Processor<>(store), new TCommonService.Processor<>(store)};
		for (int i = 0; i < 2; i++) {
			TServer server = async
					? new TNonblockingServer(new TNonblockingServer.Args(new TNonblockingServerSocket(ports.get(i))).processor(processors[i]))
					: new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(ports.get(i))).processor(processors[i]));
			new Thread(server::serve).start();
		}
		System.out.println("OTT搜索服务端口 " + ports.get(0) + ", 通用Portal服务端口 " + ports.get(1) + (async ? " (async)" : "")
				+ ", 记录数 " + store.records.size());
	}

	/**
	 * The records that hold every param given but the control ones; kwords matches a record that
	 * holds it in any value, and searchType may list several types joined by commas.
	 */
	private List<Map<String, String>> find(Map<String, String> params) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (records) {
			for (Map<String, String> record : records) {
				boolean match = true;
				for (Map.Entry<String, String> e : params.entrySet()) {
					String key = e.getKey();
					String value = e.getValue();
					if (key.equals("kwords")) {
						match &= record.values().stream().anyMatch(v -> v.contains(value));
					} else if (key.equals("searchType")) {
						match &= Arrays.asList(value.split(",")).contains(record.get(key));
					} else if (!CONTROL.contains(key)) {
						match &= Objects.equals(value, record.get(key));
					}
				}
				if (match) {
					found.add(record);
				}
			}
		}
		return found;
	}

	private Map<String, String> last(Map<String, String> params) {
		List<Map<String, String>> found = find(params);
		return found.isEmpty() ? new HashMap<String, String>() : found.get(found.size() - 1);
	}

	/**
	 * totalNum, and the page of matches that pageSize (default 10) and pageYema (from 1) select.
	 */
	private <T extends ThriftStruct> T search(T result, Map<String, String> params) {
		List<Map<String, String>> found = find(params);
		int size = Integer.parseInt(params.getOrDefault("pageSize", "10"));
		int from = Math.min(found.size(), Math.max(0, Integer.parseInt(params.getOrDefault("pageYema", "1")) - 1) * size);
		result.set(0, found.size());
		result.set(1, new ArrayList<Map<String, String>>(found.subList(from, Math.min(found.size(), from + size))));
		return result;
	}

	public CommonSearchResult getCommonSearch(Map<String, String> params) {
		return search(new CommonSearchResult(), params);
	}

	public MzSearchResult getMultMzSearch(Map<String, String> params) {
		return search(new MzSearchResult(), params);
	}

	public Map<String, String> getMzDetail(Map<String, String> params) {
		return last(params);
	}

	public List<Map<String, String>> getSimilarInfo(Map<String, String> params) {
		return find(params);
	}

	/**
	 * add* stores the params as a record of its kind and gives 1; del* removes the matching records,
	 * updateUser updates the users of the same userName, and the rest count the matching users.
	 */
	public int actionOperate(Map<String, String> params) throws TException {
		CommonActionType action = null;
		for (CommonActionType t : CommonActionType.values()) {
			if (String.valueOf(t.getActionType()).equals(params.get("commActionType"))) {
				action = t;
			}
		}
		if (action == null) {
			throw new TException("未知的commActionType: " + params.get("commActionType"));
		}
		String name = action.name();
		Map<String, String> record = new HashMap<String, String>(params);
		record.keySet().removeAll(CONTROL);
		record.put("searchType", name.endsWith("Comment") ? "comments" : name.endsWith("Collect") ? "collects"
				: name.endsWith("Praise") ? "praise" : name.endsWith("Sugget") ? "sugget" : "user");
		synchronized (records) {
			if (name.startsWith("add")) {
				records.add(record);
				return 1;
			}
			Map<String, String> filter = record;
			if (name.equals("updateUser")) {
				filter = new HashMap<String, String>();
				filter.put("searchType", "user");
				filter.put("userName", record.get("userName"));
			}
			List<Map<String, String>> found = find(filter);
			if (name.startsWith("del")) {
				records.removeAll(found);
			} else if (name.equals("updateUser")) {
				for (Map<String, String> user : found) {
					user.putAll(record);
				}
			}
			return found.size();
		}
	}

	public List<Map<String, String>> getSubLm(Map<String, String> params) {
		return find(params);
	}

	public List<Map<String, String>> getRecomMz(Map<String, String> params) {
		return find(params);
	}

	public String findUname(Map<String, String> params) {
		return last(params).getOrDefault("userName", "");
	}

	public Map<String, String> getInfoDetail(Map<String, String> params) {
		return last(params);
	}

	public Map<String, String> liveOprate(Map<String, String> params) {
		return last(params);
	}

	public Map<String, String> shareOprate(Map<String, String> params) {
		return last(params);
	}

	public String otherOprate(Map<String, String> params) {
		return last(params).getOrDefault("userName", "");
	}
}
