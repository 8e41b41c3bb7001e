/*
 * Stand-in API server: device registration, anonymous token and login (data: stubs/server/data/accounts.json).
 * INTER00001 keeps the request's token when the server knows it (and so its login), else issues a new one;
 * it answers the IM password (store "imPassword", the password of every account's XMPP login), and the
 * latest version (SettingsApi.latest, as INTER00033 sees it) only when it is above the app's apkCode.
 * INTER00032 issues a token. INTER00006 checks userName and the MD5 password against store "accounts",
 * binds the token to that account and answers with its user data, or refuses (10700115 no such user,
 * 10700121 wrong password).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class LoginApi {

	public static void register(ApiServer s) {
		s.on("INTER00001", (server, header, data) -> {
			if (data.getString("deviceSn") == null) {
				return ApiServer.Reply.fail("10100003", "消息缺少必要字段：deviceSn");
			}
			JSONObject latest = SettingsApi.latest(server, data.getString("apkCode"));
			JSONObject reply = new JSONObject();
			reply.put("impassword", server.store.getString("imPassword"));
			reply.put("versionInfo", "Y".equals(latest.getString("isNeedUpdate")) ? JSON.toJSONString(latest) : null);
			String token = header.getString("tokenId");
			return ApiServer.Reply.ok(reply).token(server.tokens.containsKey(token) ? token : server.newToken());
		});
		s.on("INTER00032", (server, header, data) -> ApiServer.Reply.ok(null).token(server.newToken()));
		s.on("INTER00006", (server, header, data) -> {
			JSONObject account = server.store.getJSONObject("accounts").getJSONObject(data.getString("userName"));
			if (account == null) {
				return ApiServer.Reply.fail("10700115", "用户不存在");
			}
			if (!account.getString("password").equalsIgnoreCase(data.getString("password"))) {
				return ApiServer.Reply.fail("10700121", "密码错误");
			}
			server.tokens.put(header.getString("tokenId"), data.getString("userName"));
			JSONObject user = (JSONObject) account.clone();
			user.remove("password");
			return ApiServer.Reply.ok(user);
		});
	}
}
