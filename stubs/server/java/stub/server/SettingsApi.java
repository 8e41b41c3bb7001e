/*
 * Stand-in for the product's API server (settings area): logout, password change and reset by SMS
 * check code, feedback and the update check, worked on the server's store (stubs/server/data/settings.json
 * and the accounts). The SMS gateway can't be had: an issued check code is only kept in
 * store.settings.checkCodes[phone], where a test reads it.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.utils.CommonUtil;

import java.util.Map;
import java.util.Random;

public class SettingsApi {

	private static final Random RANDOM = new Random();

	public static void register(ApiServer s) {
		s.on("INTER00007", new ApiServer.Handler() { // logout
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				if (s.user(header) == null) {
					return ApiServer.Reply.fail("10100007", "用户未登录");
				}
				s.tokens.remove(header.getString("tokenId"));
				return ApiServer.Reply.ok(result("logoutResult", "SUCC"));
			}
		});
		s.on(CommonUtil.REQ_GET_CHECK_CODE, new ApiServer.Handler() { // send a check code to the phone
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				String phone = data.getString("regNum");
				if (accountByPhone(s, phone) == null) {
					return ApiServer.Reply.fail("10700115", "该手机号不存在");
				}
				JSONObject issued = new JSONObject();
				issued.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
				issued.put("checked", false);
				settings(s).getJSONObject("checkCodes").put(phone, issued);
				return ApiServer.Reply.ok(new JSONObject());
			}
		});
		s.on("INTER00009", new ApiServer.Handler() { // check the code
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				JSONObject issued = settings(s).getJSONObject("checkCodes").getJSONObject(data.getString("regNum"));
				boolean ok = issued != null && issued.getString("code").equals(data.getString("checkNum"));
				if (ok) {
					issued.put("checked", true);
				}
				return ApiServer.Reply.ok(result("checkResult", ok ? "SUCC" : "FAIL"));
			}
		});
		s.on("INTER00008", new ApiServer.Handler() { // change (oldPwd) or reset (regNum + checked code)
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				String phone = data.getString("regNum");
				JSONObject account;
				if (phone != null && !phone.isEmpty()) {
					JSONObject issued = settings(s).getJSONObject("checkCodes").getJSONObject(phone);
					account = issued != null && issued.getBooleanValue("checked") ? accountByPhone(s, phone) : null;
					settings(s).getJSONObject("checkCodes").remove(phone);
				} else {
					account = s.user(header);
					if (account == null) {
						return ApiServer.Reply.fail("10100007", "用户未登录");
					}
					if (!account.getString("password").equalsIgnoreCase(data.getString("oldPwd"))) {
						account = null;
					}
				}
				String newPwd = data.getString("newPwd");
				if (account == null || newPwd == null || newPwd.isEmpty()) {
					return ApiServer.Reply.ok(result("updateResult", "FAIL"));
				}
				account.put("password", newPwd.toLowerCase());
				return ApiServer.Reply.ok(result("updateResult", "SUCC"));
			}
		});
		s.on("INTER00010", new ApiServer.Handler() { // feedback
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				String text = data.getString("suggContent");
				if (text == null || text.trim().isEmpty()) {
					return ApiServer.Reply.fail("10100003", "意见内容为空");
				}
				JSONObject entry = new JSONObject();
				JSONObject user = s.user(header);
				entry.put("userId", user == null ? null : user.getString("userId"));
				entry.put("suggContent", text);
				entry.put("time", System.currentTimeMillis());
				settings(s).getJSONArray("feedback").add(entry);
				return ApiServer.Reply.ok(result("suggResult", "SUCC"));
			}
		});
		s.on("INTER00033", new ApiServer.Handler() { // update check
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				return ApiServer.Reply.ok(latest(s, data.getString("apkCode")));
			}
		});
	}

	/** The one latest version (store.settings.latestVersion), isNeedUpdate Y when above the app's apkCode. */
	static JSONObject latest(ApiServer s, String apkCode) {
		JSONObject latest = (JSONObject) settings(s).getJSONObject("latestVersion").clone();
		latest.put("isNeedUpdate", compare(latest.getString("apkCode"), apkCode) > 0 ? "Y" : "N");
		return latest;
	}

	private static JSONObject settings(ApiServer s) {
		return s.store.getJSONObject("settings");
	}

	private static JSONObject result(String key, String value) {
		JSONObject o = new JSONObject();
		o.put(key, value);
		return o;
	}

	private static JSONObject accountByPhone(ApiServer s, String phone) {
		JSONObject accounts = s.store.getJSONObject("accounts");
		if (phone != null && accounts != null) {
			for (Map.Entry<String, Object> e : accounts.entrySet()) {
				JSONObject account = (JSONObject) e.getValue();
				if (phone.equals(account.getString("phone"))) {
					return account;
				}
			}
		}
		return null;
	}

	/** Compares the versions in two apk codes such as UNION_A_B_V1.0.1_20150801 (a missing one is oldest). */
	static int compare(String a, String b) {
		String[] va = version(a), vb = version(b);
		for (int i = 0; i < Math.max(va.length, vb.length); i++) {
			int x = i < va.length ? Integer.parseInt(va[i]) : 0, y = i < vb.length ? Integer.parseInt(vb[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	private static String[] version(String apkCode) {
		if (apkCode != null) {
			for (String part : apkCode.split("_")) {
				if (part.matches("V\\d+(\\.\\d+)*")) {
					return part.substring(1).split("\\.");
				}
			}
		}
		return new String[0];
	}
}
