/*
 * Stand-in server part for the main screen's tabs (area main-tabs): the doctor's person center data
 * and the four problem-library lists with their take codes. The lists live in "problemLibrary" of
 * data/main.json and are shared by all doctors; taking a consultation changes its state there, so a
 * reload shows it taken, and a second take of the same consultation answers "FAIL".
 *  INTER30058 {userType}          -> the account's userId, userName, nickName, picUrl plus
 *                                    "doctorInfo".<userId> (deptName, hosName, jobTitle, ...)
 *  INTER30060 {} -> {orderList[{orderId, age, pregWeek, desc, robType 0|1, robStatus 0|1}]}
 *  INTER30061 {orderId}           -> {resultMsg SUCC|FAIL}   takes an image consultation
 *  INTER30062 {} -> {thirdAsksList[{askSubjectId, askMark, askText, createTime, unreadCount, status "1"|"2"}]}
 *  INTER30064 {askSubjectId}      -> {resultMsg SUCC|FAIL}   takes a text consultation
 *  INTER230080 {} -> {helpInfoList[{helpId, describe, helpPrice, helpTel, createTime, helpStatus 0-6}]}
 *  INTER230081 {helpId}           -> {resultMsg SUCC|FAIL}   takes a reward help (status 0 -> 1)
 *  INTER30056 {} -> {orderList[...robType 2]}
 *  INTER30057 {orderId, operType} -> {resultMsg SUCC|FAIL}   "1" accepts, "2" declines (removes it)
 * An unknown id answers 10100003. Without a logged-in account every code answers 10100007.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MainApi {

	public static void register(ApiServer s) {
		s.on("INTER30058", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
				JSONObject user = server.user(header);
				if (user == null) {
					return notLogged();
				}
				JSONObject rsp = new JSONObject(true);
				for (String key : new String[] { "userId", "userName", "nickName", "picUrl" }) {
					rsp.put(key, user.getString(key));
				}
				JSONObject info = server.store.getJSONObject("doctorInfo").getJSONObject(user.getString("userId"));
				if (info != null) {
					rsp.putAll(info);
				}
				return ApiServer.Reply.ok(rsp);
			}
		});
		list(s, "INTER30060", "imageOrders", "orderList");
		list(s, "INTER30062", "textAsks", "thirdAsksList");
		list(s, "INTER230080", "rewardHelps", "helpInfoList");
		list(s, "INTER30056", "callOrders", "orderList");
		take(s, "INTER30061", "imageOrders", "orderId", "robStatus", 0, 1);
		take(s, "INTER30064", "textAsks", "askSubjectId", "status", "1", "2");
		take(s, "INTER230081", "rewardHelps", "helpId", "helpStatus", 0, 1);
		s.on("INTER30057", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
				if (server.user(header) == null) {
					return notLogged();
				}
				JSONArray list = lists(server).getJSONArray("callOrders");
				JSONObject order = find(list, "orderId", data.getString("orderId"));
				String operType = data.getString("operType");
				if (order == null || !("1".equals(operType) || "2".equals(operType))) {
					return ApiServer.Reply.fail("10100003", "参数错误");
				}
				boolean open = order.getIntValue("robStatus") == 0;
				if (open && "1".equals(operType)) {
					order.put("robStatus", 1);
				} else if (open) {
					list.remove(order);
				}
				return result(open);
			}
		});
	}

	private static void list(ApiServer s, String code, final String name, final String key) {
		s.on(code, new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
				if (server.user(header) == null) {
					return notLogged();
				}
				JSONObject rsp = new JSONObject();
				rsp.put(key, lists(server).getJSONArray(name));
				return ApiServer.Reply.ok(rsp);
			}
		});
	}

	/** Takes the item whose idKey is the request's: its state goes from open to taken. */
	private static void take(ApiServer s, String code, final String name, final String idKey,
			final String stateKey, final Object open, final Object taken) {
		s.on(code, new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
				if (server.user(header) == null) {
					return notLogged();
				}
				JSONObject item = find(lists(server).getJSONArray(name), idKey, data.getString(idKey));
				if (item == null) {
					return ApiServer.Reply.fail("10100003", "参数错误");
				}
				boolean ok = open.equals(item.get(stateKey));
				if (ok) {
					item.put(stateKey, taken);
				}
				return result(ok);
			}
		});
	}

	private static JSONObject lists(ApiServer server) {
		return server.store.getJSONObject("problemLibrary");
	}

	private static JSONObject find(JSONArray list, String idKey, String id) {
		for (int i = 0; id != null && i < list.size(); i++) {
			if (id.equals(list.getJSONObject(i).getString(idKey))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static ApiServer.Reply result(boolean ok) {
		JSONObject rsp = new JSONObject();
		rsp.put("resultMsg", ok ? "SUCC" : "FAIL");
		return ApiServer.Reply.ok(rsp);
	}

	private static ApiServer.Reply notLogged() {
		return ApiServer.Reply.fail("10100007", "未登录");
	}
}
