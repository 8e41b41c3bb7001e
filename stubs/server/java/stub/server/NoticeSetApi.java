/*
 * Stand-in server part for the notification settings (area noticeset): the do-not-disturb switch
 * and periods of the logged-in account. Each account starts with a copy of "noticeSet" in
 * data/noticeset.json (kept in the account as "noticeSet"), which the requests then change.
 *  INTER30073 {} -> {fazeState}                      the switch ("Y" on, "N" off)
 *  INTER30068 {fazeState Y|N} -> {operateResult}     sets the switch
 *  INTER30066 {} -> {notDisturbList[{disturbId, begTime, endTime}]}
 *  INTER30067 {operateType A|U|D, begTime, endTime "HH:mm", notDisturbId (U, D)} -> {operateResult}
 * operateResult is "SUCC", or "FAIL" for an unknown period, state, type or a time not "HH:mm".
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class NoticeSetApi {

	private static final String TIME = "([01][0-9]|2[0-3]):[0-5][0-9]";

	/** INTER30068: sets the switch. */
	public static final ApiServer.Handler SWITCH = new ApiServer.Handler() {
		public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
			JSONObject set = noticeSet(server, header);
			if (set == null) {
				return notLogged();
			}
			String state = data.getString("fazeState");
			boolean ok = "Y".equals(state) || "N".equals(state);
			if (ok) {
				set.put("fazeState", state);
			}
			return result(ok);
		}
	};

	/** INTER30067: adds, changes or deletes a period. */
	public static final ApiServer.Handler ALTER = new ApiServer.Handler() {
		public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
			JSONObject set = noticeSet(server, header);
			if (set == null) {
				return notLogged();
			}
			String type = data.getString("operateType");
			String beg = data.getString("begTime");
			String end = data.getString("endTime");
			JSONArray list = set.getJSONArray("notDisturbList");
			JSONObject period = find(list, data.getString("notDisturbId"));
			boolean times = beg != null && end != null && beg.matches(TIME) && end.matches(TIME);
			if ("A".equals(type) && times) {
				period = new JSONObject(true);
				int id = set.getIntValue("nextId");
				set.put("nextId", id + 1);
				period.put("disturbId", String.valueOf(id));
				list.add(period);
			} else if ("D".equals(type) && period != null) {
				list.remove(period);
				return result(true);
			} else if (!"U".equals(type) || period == null || !times) {
				return result(false);
			}
			period.put("begTime", beg);
			period.put("endTime", end);
			return result(true);
		}
	};

	public static void register(ApiServer s) {
		s.on("INTER30073", reading("fazeState"));
		s.on("INTER30068", SWITCH);
		s.on("INTER30066", reading("notDisturbList"));
		s.on("INTER30067", ALTER);
	}

	/** Answers the logged-in account's value of the key, under that key. */
	private static ApiServer.Handler reading(final String key) {
		return new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer server, JSONObject header, JSONObject data) {
				JSONObject set = noticeSet(server, header);
				if (set == null) {
					return notLogged();
				}
				JSONObject rsp = new JSONObject();
				rsp.put(key, set.get(key));
				return ApiServer.Reply.ok(rsp);
			}
		};
	}

	/** The account's settings (made from the defaults on first use), or null when not logged in. */
	public static JSONObject noticeSet(ApiServer server, JSONObject header) {
		JSONObject user = server.user(header);
		return user == null ? null : of(server, user);
	}

	/** The settings kept in this account, made from the defaults on first use. */
	public static JSONObject of(ApiServer server, JSONObject account) {
		if (account.getJSONObject("noticeSet") == null) {
			account.put("noticeSet", JSON.parseObject(server.store.getJSONObject("noticeSet").toJSONString()));
		}
		return account.getJSONObject("noticeSet");
	}

	private static JSONObject find(JSONArray list, String id) {
		for (int i = 0; id != null && i < list.size(); i++) {
			if (id.equals(list.getJSONObject(i).getString("disturbId"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A reply with operateResult "SUCC" or "FAIL". */
	public static ApiServer.Reply result(boolean ok) {
		JSONObject rsp = new JSONObject();
		rsp.put("operateResult", ok ? "SUCC" : "FAIL");
		return ApiServer.Reply.ok(rsp);
	}

	private static ApiServer.Reply notLogged() {
		return ApiServer.Reply.fail("10100007", "未登录");
	}
}
