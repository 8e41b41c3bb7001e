/*
 * Stand-in API server codes of the notices area (the product's server can't be had): the notice board
 * (INTER00031), the rules list (INTER30069), the monthly settlement (INTER30059), the trial codes
 * (INTER31009 check, INTER31012 use) and the article page (news/FyTermNews!showDetail.action). All
 * answers come from the store (stubs/server/data/notices.json); using a trial code marks it used there.
 * A settlement dated there by "monthsAgo" (months before the current one) and "settleDay" ("dd HH:mm") gets
 * its settleDate when the server starts, so the shipped ones stay in the months the bill screen reaches.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

public class NoticesApi {

	public static void register(final ApiServer s) {
		for (Object o : s.store.getJSONArray("settlements")) {
			JSONObject settle = (JSONObject) o;
			if (settle.containsKey("monthsAgo")) {
				String day = YearMonth.now().minusMonths(settle.getIntValue("monthsAgo")) + "-" + settle.getString("settleDay");
				settle.put("settleDate", LocalDateTime.parse(day, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
						.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			}
		}
		s.on("INTER00031", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				JSONObject reply = new JSONObject();
				reply.put("msgList", page(s.store.getJSONArray("notices"), data.getJSONObject("pageInfo")));
				return ApiServer.Reply.ok(reply);
			}
		});
		s.on("INTER30069", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				JSONArray rules = new JSONArray();
				for (Object o : s.store.getJSONArray("news")) {
					JSONObject news = (JSONObject) o;
					if (news.getString("newsType").equals(data.getString("newsType"))) {
						JSONObject row = new JSONObject();
						row.put("newsId", news.getString("newsId"));
						row.put("newsTitle", news.getString("newsTitle"));
						rules.add(row);
					}
				}
				JSONObject reply = new JSONObject();
				reply.put("ruleList", page(rules, data.getJSONObject("pageInfo")));
				return ApiServer.Reply.ok(reply);
			}
		});
		s.on("INTER30059", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				JSONObject user = s.user(header);
				if (user == null) {
					return ApiServer.Reply.fail("10100007", "用户未登录");
				}
				JSONArray month = new JSONArray();
				BigDecimal total = BigDecimal.ZERO;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
				for (Object o : s.store.getJSONArray("settlements")) {
					JSONObject settle = (JSONObject) o;
					if (settle.getString("docUserId").equals(user.getString("userId"))
							&& format.format(new Date(settle.getLongValue("settleDate"))).equals(data.getString("settleDate"))) {
						month.add(settle);
						total = total.add(new BigDecimal(settle.getString("settleAmount")));
					}
				}
				JSONObject reply = new JSONObject();
				reply.put("totalAmount", total.toPlainString());
				reply.put("settleList", page(month, data.getJSONObject("pageInfo")));
				return ApiServer.Reply.ok(reply);
			}
		});
		s.on("INTER31009", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				return checkCode(s, data.getString("qRCodeNum"));
			}
		});
		s.on("INTER31012", new ApiServer.Handler() {
			public ApiServer.Reply handle(ApiServer s, JSONObject header, JSONObject data) {
				JSONObject user = s.user(header);
				if (user == null) {
					return ApiServer.Reply.fail("10100007", "用户未登录");
				}
				ApiServer.Reply reply = checkCode(s, data.getString("qRCodeNum"));
				if ("00000000".equals(reply.code)) {
					JSONObject code = s.store.getJSONObject("trialCodes").getJSONObject(data.getString("qRCodeNum"));
					code.put("usedBy", user.getString("userId"));
					code.put("usedTime", System.currentTimeMillis());
				}
				return reply;
			}
		});
		s.page("FyTermNews!showDetail.action", new ApiServer.Page() {
			public String html(Map<String, String> query) {
				for (Object o : s.store.getJSONArray("news")) {
					JSONObject news = (JSONObject) o;
					if (news.getString("newsId").equals(query.get("fyTermNews.termNewsId"))) {
						return "<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width="
								+ query.get("w") + "\"><title>" + news.getString("newsTitle") + "</title></head><body><h1>"
								+ news.getString("newsTitle") + "</h1><p>" + news.getString("content") + "</p></body></html>";
					}
				}
				return null;
			}
		});
	}

	/** 101200107 not a code, 101200108 unknown, 101200109 used, 101200106 expired, else valid. */
	private static ApiServer.Reply checkCode(ApiServer s, String num) {
		if (num == null || !num.matches("[A-Za-z0-9]+")) {
			return ApiServer.Reply.fail("101200107", "验证未通过");
		}
		JSONObject code = s.store.getJSONObject("trialCodes").getJSONObject(num);
		if (code == null) {
			return ApiServer.Reply.fail("101200108", "体验码不存在");
		}
		if (code.getString("usedBy") != null) {
			return ApiServer.Reply.fail("101200109", "体验码已使用");
		}
		if (code.getString("expireDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			return ApiServer.Reply.fail("101200106", "体验码已过期");
		}
		return ApiServer.Reply.ok(null);
	}

	/** Rows startIndex..endIndex (1-based, inclusive) of the list. */
	private static JSONArray page(JSONArray list, JSONObject pageInfo) {
		int start = pageInfo == null ? 1 : pageInfo.getIntValue("startIndex");
		int end = pageInfo == null ? list.size() : pageInfo.getIntValue("endIndex");
		JSONArray rows = new JSONArray();
		for (int i = Math.max(start, 1) - 1; i < Math.min(end, list.size()); i++) {
			rows.add(list.get(i));
		}
		return rows;
	}
}
