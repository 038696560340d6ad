// Stand-in for the app's news server, its routes: each reply is computed from the data files and
// the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Out;
import stubserver.StubServer.Req;

class Routes {
	static final String BASE = "http://i.newsportal.example";
	private static final String EXPIRED = "用户已经过期";
	private static final int NEWS = 1, FIGURE = 2; // collect types (Const.COLLECT_TYPE_NEWS / _FIGURE)
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final List<JsonObject> news, subjects, figures, categories, products, videos, users, collects, programmes;
	private final JsonObject catalog, site, userData;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final Map<String, String> scored = new HashMap<String, String>();

	Routes() throws IOException {
		JsonObject n = read("news.json").getAsJsonObject();
		news = sorted(n.getAsJsonArray("news"));
		subjects = sorted(n.getAsJsonArray("subjects"));
		figures = sorted(read("figures.json").getAsJsonArray());
		catalog = read("catalog.json").getAsJsonObject();
		categories = list(catalog.getAsJsonArray("categories"));
		products = list(catalog.getAsJsonArray("products"));
		videos = sorted(catalog.getAsJsonArray("videos"));
		userData = read("users.json").getAsJsonObject();
		users = list(userData.getAsJsonArray("users"));
		collects = list(userData.getAsJsonArray("collects"));
		programmes = list(userData.getAsJsonArray("programmes"));
		site = read("site.json").getAsJsonObject();
	}

	private static JsonElement read(String file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(StubServer.DATA + file).toPath()),
				StandardCharsets.UTF_8));
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		return l;
	}

	/** Newest first by create_dt. */
	private static List<JsonObject> sorted(JsonArray a) {
		List<JsonObject> l = list(a);
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return s(y, "create_dt").compareTo(s(x, "create_dt"));
			}
		});
		return l;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void add(JsonObject o, String k, int by) {
		o.addProperty(k, String.valueOf(n(o, k) + by));
	}

	private static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l)
			if (s(o, key).equalsIgnoreCase(value) && value.length() > 0)
				return o;
		return null;
	}

	/** The user who signs in with this name: the login name or the mail. */
	private JsonObject byNameOrMail(String name) {
		JsonObject o = find(users, "loginname", name);
		return o != null ? o : find(users, "mail", name);
	}

	private static int nextId(List<JsonObject> l) {
		int max = 0;
		for (JsonObject o : l)
			max = Math.max(max, n(o, "id"));
		return max + 1;
	}

	/** Absolute picture URLs for a comma list of paths. */
	static String url(String paths) {
		StringBuilder b = new StringBuilder();
		for (String p : paths.split(","))
			if (p.length() > 0)
				b.append(b.length() > 0 ? "," : "").append(p.startsWith("/") ? BASE + p : p);
		return b.toString();
	}

	private static String first(String paths) {
		return url(paths.split(",")[0]);
	}

	/** Items older than nextTime (none = from the newest), at most limit of them. */
	private static List<JsonObject> page(List<JsonObject> all, String nextTime, int limit) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all)
			if ((nextTime.length() == 0 || s(o, "create_dt").compareTo(nextTime) < 0) && l.size() < limit)
				l.add(o);
		return l;
	}

	private static List<JsonObject> where(List<JsonObject> all, String key, String value) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all)
			if (s(o, key).equals(value))
				l.add(o);
		return l;
	}

	private static Map<String, String> m(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	// ---- XML (util/HttpUtil + xml/*Parser), non-ASCII as character references

	static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '"')
				b.append("&quot;");
			else if (c > 126)
				b.append("&#").append((int) c).append(';');
			else
				b.append(c);
		}
		return b.toString();
	}

	private static String rec(String tag, Map<String, String> m) {
		StringBuilder b = new StringBuilder("<" + tag + ">");
		for (Map.Entry<String, String> e : m.entrySet())
			b.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		return b.append("</").append(tag).append('>').toString();
	}

	private static String recs(String tag, List<Map<String, String>> l) {
		StringBuilder b = new StringBuilder("<list>");
		for (Map<String, String> m : l)
			b.append(rec(tag, m));
		return b.append("</list>").toString();
	}

	private static Out ok(String inner) {
		return new Out("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result><flag>true</flag></result>"
				+ inner + "</root>");
	}

	private static Out fail(String msg) {
		return new Out("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result><msg>" + esc(msg)
				+ "</msg><flag>false</flag></result></root>");
	}

	/** JSON with non-ASCII as \\u escapes, so any reader charset gets the same text. */
	private static Out json(Object o) {
		StringBuilder b = new StringBuilder();
		for (char c : GSON.toJson(o).toCharArray())
			b.append(c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return new Out("application/json", b.toString());
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", "");
		if (key != null)
			m.put(key, value);
		return m;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px;background:#fff;color:#222}"
				+ "body.night{background:#222;color:#aaa}img{max-width:100%}a{color:#3F92D8}</style><script>"
				+ "var ijmSDK={ijmDay:function(){document.body.className='day'},ijmNight:function(){document.body.className='night'},"
				+ "ijmVoid:function(){var m=document.querySelectorAll('audio,video');for(var i=0;i<m.length;i++)m[i].pause()}};"
				+ "</script></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	// ---- records

	private Map<String, String> newsRow(JsonObject o, boolean json) {
		return m("id", s(o, "id"), "title", s(o, "title"), "desc", s(o, "desc"), json ? "dispType" : "disptype",
				s(o, "dispType"), "img", url(s(o, "img")), "sorts", s(o, "sorts"), "create_dt", s(o, "create_dt"), "tag",
				s(o, "tag"), "click_num", s(o, "click_num"), "parise_num", s(o, "parise_num"), "collect_num",
				s(o, "collect_num"), "issubject", "0");
	}

	private List<Map<String, String>> newsRows(List<JsonObject> l, boolean json) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (JsonObject o : l)
			r.add(newsRow(o, json));
		return r;
	}

	private static Map<String, String> subjectRow(JsonObject o) {
		return m("id", s(o, "id"), "title", s(o, "title"), "desc", s(o, "desc"), "imgs", url(s(o, "imgs")), "create_dt",
				s(o, "create_dt"), "issubject", "1");
	}

	private static String images(JsonObject fig, String sep) {
		StringBuilder b = new StringBuilder();
		for (JsonElement p : fig.getAsJsonArray("pics"))
			b.append(b.length() > 0 ? sep : "").append(url(s(p.getAsJsonObject(), "img")));
		return b.toString();
	}

	private static Map<String, String> userRow(JsonObject u) {
		return m("id", s(u, "id"), "username", s(u, "username"), "loginname", s(u, "loginname"), "departname",
				s(u, "departname"), "encryption", s(u, "encryption"), "userimg", url(s(u, "userimg")), "phone", s(u, "phone"),
				"mail", s(u, "mail"), "score", s(u, "score"));
	}

	private JsonObject user(Req r) {
		return find(users, "encryption", r.get("encryption"));
	}

	private JsonObject target(int type, String id) {
		return find(type == NEWS ? news : type == FIGURE ? figures : new ArrayList<JsonObject>(), "id", id);
	}

	private JsonObject programme(JsonObject u, String id) {
		JsonObject p = find(programmes, "id", id);
		return p != null && s(p, "userid").equals(s(u, "id")) ? p : null;
	}

	private static List<Map<String, Object>> kindRows(List<JsonObject> l) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (JsonObject o : l) {
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "dispType", "id", "title", "sorts", "create_dt", "tag", "parise_num", "collect_num", "click_num" })
				b.put(k, s(o, k));
			b.put("issubject", "0");
			b.put("descs", s(o, "desc"));
			b.put("img", s(o, "img").substring(1)); // the app puts its own server base before it
			r.add(b);
		}
		return r;
	}

	Out route(Req r) throws Exception {
		JsonObject u = user(r), o;
		String id = r.get("id");
		int limit = r.num("limit", 10);
		switch (r.name) {
		// ---- start, users
		case "News_init.do": {
			Map<String, String> c = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : site.getAsJsonObject("config").entrySet())
				c.put(e.getKey(), e.getValue().getAsString());
			for (String k : System.getProperties().stringPropertyNames())
				if (k.startsWith(StubServer.CONFIG))
					c.put(k.substring(StubServer.CONFIG.length()), System.getProperty(k));
			return ok(rec("config", c));
		}
		case "User_login.do":
			o = byNameOrMail(r.get("loginname"));
			if (o == null || s(o, "password").length() == 0 || !s(o, "password").equals(r.get("password")))
				return fail("用户名或密码错误");
			return ok(rec("details", userRow(o)));
		case "User_unionLogin.do": {
			String type = r.get("type"), token = r.get("token");
			if (token.length() == 0 || !(type.equals("qq") || type.equals("weibo")))
				return fail("登录失败");
			o = find(users, "union", type + ":" + token);
			if (o == null) {
				int n = nextId(users);
				o = GSON.toJsonTree(m("id", "" + n, "loginname", type + "_" + n, "password", "", "username",
						(type.equals("qq") ? "QQ用户" : "微博用户") + n, "departname", "", "phone", "", "mail", "", "score", "0",
						"userimg", "", "encryption", UUID.randomUUID().toString(), "union", type + ":" + token)).getAsJsonObject();
				users.add(o);
			}
			return ok(rec("details", userRow(o)));
		}
		case "User_register.do": {
			String name = r.get("loginname");
			if (name.length() == 0 || r.get("password").length() == 0)
				return fail("用户名和密码不能为空");
			if (find(users, "loginname", name) != null)
				return fail("用户名已存在");
			String username = r.get("username").length() > 0 ? r.get("username") : name;
			users.add(GSON.toJsonTree(m("id", "" + nextId(users), "loginname", name, "password", r.get("password"),
					"username", username, "departname", "", "phone", "", "mail", name.contains("@") ? name : "", "score",
					"0", "userimg", "", "encryption", UUID.randomUUID().toString(), "union", "")).getAsJsonObject());
			return ok("");
		}
		case "User_forgetPassword.do":
			o = byNameOrMail(r.get("loginname"));
			if (o == null)
				return fail("用户不存在");
			if (s(o, "mail").length() == 0)
				return fail("该用户没有绑定邮箱");
			return ok(rec("details", m("msg", "重置密码的邮件已发送到" + s(o, "mail"))));
		case "User_updateUser.do": {
			if (u == null)
				return fail(EXPIRED);
			JsonObject other = find(users, "loginname", r.get("loginname"));
			if (r.get("loginname").length() == 0)
				return fail("登录名不能为空");
			if (other != null && other != u)
				return fail("用户名已存在");
			u.addProperty("username", r.get("name"));
			u.addProperty("loginname", r.get("loginname"));
			u.addProperty("mail", r.get("email"));
			u.addProperty("phone", r.get("phone"));
			return ok("");
		}
		case "User_updateUserPassword.do":
			if (u == null)
				return fail(EXPIRED);
			if (!s(u, "password").equals(r.get("oldpassword")))
				return fail("原密码错误");
			if (r.get("newpassword").length() == 0)
				return fail("新密码不能为空");
			u.addProperty("password", r.get("newpassword"));
			return ok("");
		case "User_markScore.do": {
			if (u == null)
				return fail(EXPIRED);
			String type = r.get("type"), day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String key = s(u, "id") + ":" + type;
			int add = 0;
			String msg = "今天已经获得过该项积分";
			if (userData.getAsJsonObject("scores").has(type) && !day.equals(scored.get(key))) {
				add = n(userData.getAsJsonObject("scores"), type);
				msg = s(userData.getAsJsonObject("scoremsgs"), type);
				scored.put(key, day);
				add(u, "score", add);
			}
			return ok(rec("details", m("score", s(u, "score"), "addscore", "" + add, "scoremsg", msg)));
		}
		case "UploadImg": {
			if (u == null)
				return json(m("flag", "false", "data", "", "msg", EXPIRED));
			byte[] img = r.files.get("userImg");
			if (img == null || img.length == 0)
				return json(m("flag", "false", "data", "", "msg", "请选择头像图片"));
			String path = "/upload/avatar" + s(u, "id") + "_" + (uploads.size() + 1) + ".jpg";
			uploads.put(path, img);
			u.addProperty("userimg", path);
			return json(m("flag", "true", "data", url(path), "msg", "上传成功"));
		}
		// ---- news (XML)
		case "News_queryNewsDetails.do": {
			o = find(news, "id", id);
			if (o == null)
				return fail("新闻不存在");
			add(o, "click_num", 1);
			List<Map<String, String>> related = new ArrayList<Map<String, String>>();
			for (String rid : s(o, "related").split(","))
				if (find(news, "id", rid) != null)
					related.add(m("id", rid, "title", s(find(news, "id", rid), "title"), "create_dt",
							s(find(news, "id", rid), "create_dt")));
			Map<String, String> d = s(o, "updatedt").equals(r.get("updateDt"))
					? m("id", id, "title", "", "parisenum", s(o, "parise_num"), "collectnum", s(o, "collect_num"))
					: m("id", id, "title", s(o, "title"), "desc", s(o, "desc"), "img", first(s(o, "img")), "content",
							s(o, "content"), "create_dt", s(o, "create_dt"), "updatedt", s(o, "updatedt"), "parisenum",
							s(o, "parise_num"), "collectnum", s(o, "collect_num"));
			return ok(rec("details", d) + recs("new", related));
		}
		case "News_updateNewsParise.do":
		case "News_updateNewsCollect.do":
			o = find(news, "id", id);
			if (o == null)
				return fail("新闻不存在");
			add(o, r.name.contains("Parise") ? "parise_num" : "collect_num", 1);
			return ok("");
		case "News_subjects.do": {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonObject x : page(subjects, r.get("nextTime"), limit))
				l.add(subjectRow(x));
			return ok(recs("subject", l));
		}
		case "News_subjectNews.do":
			return ok(recs("new", newsRows(page(where(news, "subject", r.get("subjectId")), r.get("nextTime"), limit), false)));
		case "News_queryNews.do":
			return ok(recs("new", newsRows(page(where(news, "newsType", r.get("type")), r.get("nextTime"), limit), false)));
		case "News_recommendNews.do":
			return ok(recs("new", newsRows(page(where(news, "recommend", "1"), r.get("nextTime"), limit), false)));
		case "News_allNews.do": {
			StringBuilder b = new StringBuilder(recs("new", newsRows(page(news, r.get("nextTime"), limit), false)));
			if (r.get("nextTime").length() == 0) {
				for (JsonObject x : subjects)
					b.append(rec("subject", subjectRow(x)));
				for (JsonObject x : where(news, "recommend", "1"))
					b.append(rec("recommend", m("id", s(x, "id"), "title", s(x, "title"), "img", first(s(x, "img")),
							"create_dt", s(x, "create_dt"))));
			}
			return ok(b.toString());
		}
		case "News_searchNews.do":
			if (r.get("search").length() == 0)
				return fail("请输入搜索关键词");
			return ok(recs("new", newsRows(page(search(r.get("search")), r.get("nextTime"), limit), false)));
		// ---- news (JSON, SOAP)
		case "getIndexJson": {
			boolean firstPage = r.get("nextTime").length() == 0;
			List<Map<String, String>> top = new ArrayList<Map<String, String>>(), subs = new ArrayList<Map<String, String>>();
			for (JsonObject x : firstPage ? where(news, "recommend", "1") : new ArrayList<JsonObject>())
				top.add(m("id", s(x, "id"), "title", s(x, "title"), "img", first(s(x, "img"))));
			for (JsonObject x : firstPage ? subjects : new ArrayList<JsonObject>()) {
				String[] p = url(s(x, "imgs")).split(",");
				subs.add(m("id", s(x, "id"), "title", s(x, "title"), "pic1", p[0], "pic2", p[1 % p.length], "pic3", p[2 % p.length]));
			}
			Map<String, Object> index = new LinkedHashMap<String, Object>();
			index.put("topPic", map("data", top));
			index.put("news_Subject", map("data", subs));
			index.put("newsList", map("data", newsRows(page(news, r.get("nextTime"), limit), true)));
			return json(map("IndexData", Collections.singletonList(index)));
		}
		case "getSubjectNewsListJson":
			return json(map("data", newsRows(where(news, "subject", r.get("subject_id")), true)));
		case "SearchNewsJson": {
			List<Map<String, String>> l = newsRows(page(search(r.get("keyWord")), r.get("nextTime"), limit), true);
			for (Map<String, String> x : l)
				x.put("despType", x.get("dispType"));
			return json(map("data", l));
		}
		case "getNewsByKindJson":
			return json(kindRows(r.get("kind").length() == 0 ? new ArrayList<JsonObject>() : where(news, "kind", r.get("kind"))));
		case "JoyMainService.asmx":
			return soap(r);
		case "retrieveLatestNewsCount": {
			Date since;
			try {
				since = new SimpleDateFormat("yyyyMMddHHmmss").parse(r.get("date"));
			} catch (ParseException e) {
				return json(m("error", "日期格式不正确"));
			}
			String after = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(since);
			int count = 0;
			for (JsonObject x : news)
				if (s(x, "create_dt").compareTo(after) > 0)
					count++;
			return json(ok("latestNewsCount", count));
		}
		// ---- photo sets
		case "FigureShow_queryFigureShow.do": {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonObject x : page(figures, r.get("nextTime"), limit))
				l.add(m("id", s(x, "id"), "title", s(x, "title"), "create_dt", s(x, "create_dt"), "images", images(x, "|")));
			return ok(recs("figureshow", l));
		}
		case "retrieveZMapDeportList": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			int from = Math.max(0, r.num("firstResult", 0)), max = r.num("maxResults", 10);
			for (int i = from; i < figures.size() && i < from + max; i++) {
				JsonObject x = figures.get(i);
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("id", n(x, "id"));
				p.put("title", s(x, "title"));
				p.put("images", images(x, "|"));
				p.put("pariseNum", n(x, "parise_num"));
				p.put("pariseNumTrue", n(x, "parise_true"));
				p.put("collectNum", n(x, "collect_num"));
				p.put("createDt", s(x, "create_dt"));
				l.add(p);
			}
			return json(ok("mapDepots", l));
		}
		case "FigureShow_queryFigureShowDetails.do": {
			o = find(figures, "id", id);
			if (o == null)
				return fail("图集不存在");
			String parise = "" + (n(o, "parise_num") + n(o, "parise_true"));
			if (s(o, "updatedt").equals(r.get("updateDt")))
				return ok(rec("details", m("id", id, "title", "", "parisenum", parise, "collectnum", s(o, "collect_num"))));
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonElement p : o.getAsJsonArray("pics"))
				l.add(m("img", url(s(p.getAsJsonObject(), "img")), "desc", s(p.getAsJsonObject(), "desc")));
			return ok(rec("details", m("id", id, "title", s(o, "title"), "parisenum", parise, "collectnum", s(o, "collect_num"),
					"create_dt", s(o, "create_dt"), "updatedt", s(o, "updatedt"), "baidu", s(o, "baidu"))) + recs("info", l));
		}
		case "FigureShow_updateFigureShowParise.do":
		case "FigureShow_updateFigureShowCollect.do":
			o = find(figures, "id", id);
			if (o == null)
				return fail("图集不存在");
			add(o, r.name.contains("Parise") ? "parise_true" : "collect_num", 1);
			return ok("");
		// ---- favourites
		case "Collect_sync.do": {
			if (u == null)
				return fail(EXPIRED);
			String[] types = r.get("type").split("\\|"), ids = r.get("objId").split("\\|");
			for (int i = 0; i < Math.min(types.length, ids.length); i++) {
				int type = types[i].matches("\\d+") ? Integer.parseInt(types[i]) : 0;
				boolean have = false;
				for (JsonObject c : collects)
					have |= s(c, "userid").equals(s(u, "id")) && n(c, "type") == type && s(c, "objid").equals(ids[i]);
				if (!have && target(type, ids[i]) != null)
					collects.add(GSON.toJsonTree(m("id", "" + nextId(collects), "userid", s(u, "id"), "type", "" + type,
							"objid", ids[i])).getAsJsonObject());
			}
			return ok("");
		}
		case "Collect_query.do": {
			if (u == null)
				return fail(EXPIRED);
			List<JsonObject> mine = where(collects, "userid", s(u, "id"));
			Collections.reverse(mine);
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			int start = r.num("startId", Integer.MAX_VALUE);
			for (JsonObject c : mine) {
				JsonObject t = target(n(c, "type"), s(c, "objid"));
				if (n(c, "id") < start && l.size() < limit && t != null)
					l.add(m("id", s(c, "id"), "objid", s(c, "objid"), "type", s(c, "type"), "title", s(t, "title"), "desc",
							s(t, "desc"), "img", n(c, "type") == NEWS ? first(s(t, "img")) : images(t, ","), "createdt",
							s(t, "create_dt")));
			}
			return ok(recs("item", l));
		}
		case "Collect_del.do":
			if (u == null)
				return fail(EXPIRED);
			o = find(collects, "id", id);
			if (o == null || !s(o, "userid").equals(s(u, "id")))
				return fail("收藏不存在");
			collects.remove(o);
			return ok("");
		// ---- programmes
		case "Calendar_addProgramme.do":
		case "Calendar_updateProgramme.do": {
			if (u == null)
				return fail(EXPIRED);
			if (r.get("title").length() == 0)
				return fail("日程标题不能为空");
			boolean update = r.name.startsWith("Calendar_update");
			o = update ? programme(u, r.get("proid")) : new JsonObject();
			if (o == null)
				return fail("日程不存在");
			if (!update) {
				o.addProperty("id", "" + nextId(programmes));
				o.addProperty("userid", s(u, "id"));
				programmes.add(o);
			}
			for (String k : new String[] { "title", "content", "push_dt", "remind_dt" })
				o.addProperty(k, r.get(k));
			return ok(rec("details", m("id", s(o, "id"))));
		}
		case "Calendar_queryCalendarDetails.do":
			if (u == null)
				return fail(EXPIRED);
			o = programme(u, id);
			if (o == null)
				return fail("日程不存在");
			return ok(rec("details", m("id", id, "title", s(o, "title"), "content", s(o, "content"), "push_dt",
					s(o, "push_dt"), "remind_dt", s(o, "remind_dt"))));
		case "Calendar_syncProgramme.do": {
			if (u == null)
				return fail(EXPIRED);
			String[] ids = r.get("id").split("\\|"), titles = r.get("title").split("\\|"), contents = r.get("content").split("\\|", -1),
					push = r.get("push_dt").split("\\|"), remind = r.get("remind_dt").split("\\|");
			for (int i = 0; i < titles.length && titles[i].length() > 0; i++) {
				o = programme(u, i < ids.length ? ids[i] : "");
				if (o == null) {
					o = new JsonObject();
					o.addProperty("id", "" + nextId(programmes));
					o.addProperty("userid", s(u, "id"));
					programmes.add(o);
				}
				o.addProperty("title", titles[i]);
				o.addProperty("content", i < contents.length ? contents[i] : "");
				o.addProperty("push_dt", i < push.length ? push[i] : "");
				o.addProperty("remind_dt", i < remind.length ? remind[i] : "");
			}
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonObject p : where(programmes, "userid", s(u, "id")))
				l.add(m("id", s(p, "id"), "title", s(p, "title"), "desc", "", "content", s(p, "content"), "push_dt",
						s(p, "push_dt"), "remind_dt", s(p, "remind_dt"), "userid", s(p, "userid"), "newsid",
						"" + n(p, "newsid"), "type", "" + n(p, "type")));
			return ok(recs("item", l));
		}
		// ---- products, guide, keywords, feedback
		case "Product_getAllProduct.do": {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonObject p : products)
				l.add(m("id", s(p, "id"), "name", s(p, "name"), "url", BASE + "/jm/product.jsp?id=" + s(p, "id"), "img",
						url(s(p, "img"))));
			return ok(recs("product", l));
		}
		case "retrieveAllProductCategory": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (JsonObject c : categories)
				l.add(map("id", n(c, "id"), "name", s(c, "name")));
			return json(ok("productCategories", l));
		}
		case "retrieveProductsByCategoryId": {
			if (find(categories, "id", r.get("categoryId")) == null)
				return json(m("error", "商品分类不存在"));
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (JsonObject p : where(products, "categoryId", r.get("categoryId"))) {
				Map<String, Object> x = map("id", n(p, "id"));
				x.putAll(m("name", s(p, "name"), "imageUrl", url(s(p, "img")), "description", s(p, "desc"), "pageUrl",
						BASE + "/jm/product.jsp?id=" + s(p, "id")));
				l.add(x);
			}
			return json(ok("products", l));
		}
		case "retrieveAllGuide": {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonElement g : catalog.getAsJsonArray("guides"))
				l.add(m("imageUrl", url(s(g.getAsJsonObject(), "imageUrl"))));
			return json(ok("guides", l));
		}
		case "retrieveAllKeyword": {
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (JsonElement k : catalog.getAsJsonArray("keywords"))
				l.add(m("name", k.getAsString()));
			return json(ok("keywords", l));
		}
		case "createFeedback":
			if (r.get("content").length() == 0)
				return json(m("error", "反馈内容不能为空"));
			feedback.add(m("content", r.get("content"), "contactInformation", r.get("contactInformation"), "userId",
					r.get("userId"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return json(ok(null, null));
		// ---- videos, weather
		case "videolist.php": {
			List<Map<String, String>> kv = new ArrayList<Map<String, String>>(), l = new ArrayList<Map<String, String>>();
			String programid = r.get("programid");
			for (JsonObject v : videos) {
				Map<String, String> row = m("id", s(v, "id"), "title", s(v, "title"), "picture", url(s(v, "picture")), "isnew",
						s(v, "isnew"));
				if (programid.equals("0"))
					(s(v, "isnew").equals("1") ? kv : l).add(row);
				else if (s(v, "programid").equals(programid))
					l.add(row);
			}
			return json(map("kv", kv, "list", l));
		}
		case "weather":
			return json(weather(r.get("location").replaceAll("市$", "")));
		// ---- web pages
		case "video.jsp":
			o = find(videos, "id", id);
			return o == null ? null : new Out("text/html", page(s(o, "title"), "<img src=\"" + url(s(o, "picture"))
					+ "\"/><p>" + esc(s(o, "desc")) + "</p><p>" + esc(s(o, "create_dt")) + "</p>"));
		case "product.jsp":
			o = find(products, "id", id);
			return o == null ? null : new Out("text/html", page(s(o, "name"), "<img src=\"" + url(s(o, "img")) + "\"/><p>"
					+ esc(s(o, "desc")) + "</p><p>￥" + esc(s(o, "price")) + "</p>"));
		case "newsDetails.aspx":
		case "Web_newsDetails.do":
			o = find(news, "id", id);
			return o == null ? null : new Out("text/html", page(s(o, "title"), s(o, "content")));
		case "figureShowDetails.aspx":
			o = find(figures, "id", id);
			return o == null ? null : new Out("text/html", page(s(o, "title"), s(o, "baidu") + "<img src=\""
					+ images(o, "\"/><img src=\"") + "\"/>"));
		default:
			return file(r.path);
		}
	}

	private static Map<String, Object> map(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k, v);
		return m;
	}

	private static Map<String, Object> map(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> m = map(k1, v1);
		m.put(k2, v2);
		return m;
	}

	private List<JsonObject> search(String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : news)
			if (key.length() > 0 && (s(o, "title") + "\n" + s(o, "desc") + "\n" + s(o, "tag")).toLowerCase().contains(key.toLowerCase()))
				l.add(o);
		return l;
	}

	/** SOAP 1.1 getNewsInfo: the news of one newsType, .NET style. */
	private Out soap(Req r) {
		Matcher mt = Pattern.compile("<(?:\\w+:)?newsType[^>]*>([^<]*)<").matcher(r.body);
		if (!r.body.contains("getNewsInfo") || !mt.find())
			return null;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><getNewsInfoResponse xmlns=\"http://tempuri.org/\">"
				+ "<getNewsInfoResult>");
		for (JsonObject o : where(news, "newsType", mt.group(1).trim())) {
			Map<String, String> row = newsRow(o, true);
			row.remove("issubject");
			b.append(rec("News", row));
		}
		return new Out("text/xml", b.append("</getNewsInfoResult></getNewsInfoResponse></soap:Body></soap:Envelope>").toString());
	}

	/** Weather of one city, days labelled from today. */
	private Map<String, Object> weather(String city) {
		for (JsonElement e : site.getAsJsonArray("weather")) {
			JsonObject c = e.getAsJsonObject();
			if (!s(c, "city").equals(city))
				continue;
			List<Map<String, String>> index = new ArrayList<Map<String, String>>(), days = new ArrayList<Map<String, String>>();
			for (JsonElement i : c.getAsJsonArray("index")) {
				JsonArray a = i.getAsJsonArray();
				index.add(m("title", a.get(0).getAsString(), "zs", a.get(1).getAsString(), "tipt", a.get(2).getAsString(),
						"des", a.get(3).getAsString()));
			}
			Calendar day = Calendar.getInstance();
			for (JsonElement d : c.getAsJsonArray("days")) {
				JsonArray a = d.getAsJsonArray();
				String icon = "http://api.service.example/weather/icon/" + a.get(3).getAsString() + ".png";
				days.add(m("date", "周" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1) + " "
						+ new SimpleDateFormat("M月d日").format(day.getTime()), "dayPictureUrl", icon, "nightPictureUrl", icon,
						"weather", a.get(0).getAsString(), "wind", a.get(1).getAsString(), "temperature", a.get(2).getAsString()));
				day.add(Calendar.DAY_OF_YEAR, 1);
			}
			Map<String, Object> res = map("currentCity", city, "pm25", s(c, "pm25"));
			res.putAll(map("index", index, "weather_data", days));
			Map<String, Object> out = map("error", 0, "status", "success");
			out.putAll(map("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "results",
					Collections.singletonList(res)));
			return out;
		}
		return map("error", -3, "status", "No result available");
	}

	/** Pages from site.json, uploaded avatars, then files under data/www. */
	private Out file(String path) throws IOException {
		for (JsonElement e : site.getAsJsonArray("pages")) {
			JsonObject p = e.getAsJsonObject();
			for (String alias : s(p, "paths").split(","))
				if (alias.equals(path))
					return new Out("text/html", page(s(p, "title"), s(p, "body")));
		}
		if (uploads.containsKey(path))
			return new Out("image/jpeg", uploads.get(path));
		File f = new File(StubServer.DATA + "www" + path);
		if (path.contains("..") || !f.isFile())
			return null;
		return new Out(path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream", Files.readAllBytes(f.toPath()));
	}
}
