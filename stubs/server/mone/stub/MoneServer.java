/*
 * Stand-in for the servers the Mone app talks to, for the tests and the start command:
 * - the app's own backend (https://api.example/ in ApiConfig): the REST API under api/v1, the OAuth2
 *   login flow (/oauth2/auth, /login, the redirect hops, oauth2/token), uploads and
 *   uploads/mobile_settings.json;
 * - Google's OAuth token endpoint (/token) and the Calendar v3 API (calendar/v3/...).
 * It runs in-process on a free port of 127.0.0.1 (JDK com.sun.net.httpserver + Gson) and keeps real state in
 * memory, starting from seed.json beside this file: it checks logins, codes and bearer tokens, stores what the
 * app posts or puts, and filters, sorts and pages lists with the app's filters grammar. The app reaches it only
 * through the mone.server system property. The JDK server stamps every answer with a Date header of real time,
 * so the stand-in runs on real time too.
 */
package mone.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;

public class MoneServer {
	/** Stored collections by name (users, members, shifts, branches, allocations, claims, attendance, revisions,
	 *  attachments, uploads, cms, push_tokens); live objects, also for tests to read. */
	public final Map<String, JsonArray> db = new LinkedHashMap<>();
	/** mobile_settings.json and the Google section of the seed (client values, accounts, calendars). */
	public JsonObject settings, google;
	/** Uploaded and seeded files by name, served at uploads/files/{name}. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** "METHOD /path?query" of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** Zone of "today" for attendance dates and times; the app reads them in the device zone. */
	public volatile ZoneId zone = ZoneId.systemDefault();

	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern NUM = Pattern.compile("-?\\d+(\\.\\d+)?");
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
	static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

	final Map<String, JsonObject> grants = new HashMap<>();
	final Map<String, String> types = new HashMap<>();
	final List<Route> routes = new ArrayList<>();
	final HttpServer http;
	final ExecutorService pool;
	final String base;
	int seq = 1000;

	interface H { JsonElement run(Ex x, Matcher m) throws Exception; }

	record Route(String method, Pattern path, H h) { }

	record Part(String name, String filename, String type, byte[] data) { }

	static class Fail extends RuntimeException {
		final int status;
		final JsonElement body;

		Fail(int status, JsonElement body) { super(String.valueOf(body), null, false, false); this.status = status; this.body = body; }
	}

	/** One request: query, body, the caller's user once the bearer token is checked, and the answer. */
	static class Ex {
		final HttpExchange ex;
		final Map<String, String> q;
		final byte[] body;
		JsonObject user;
		byte[] raw;
		String type = "application/json; charset=utf-8";

		Ex(HttpExchange ex) throws Exception {
			this.ex = ex;
			this.q = decode(ex.getRequestURI().getRawQuery());
			this.body = ex.getRequestBody().readAllBytes();
		}

		String hdr(String k) { return ex.getRequestHeaders().getFirst(k); }

		String cookie() { return Objects.toString(hdr("Cookie"), ""); }

		JsonObject json() {
			try { return new JsonParser().parse(new String(body, UTF8)).getAsJsonObject(); } catch (Exception e) { throw fail(400, "Body JSON tidak valid"); }
		}

		Map<String, String> form() { return decode(new String(body, UTF8)); }
	}

	public static MoneServer start() throws Exception { return start(null); }

	/** Starts on a free port of 127.0.0.1 with the given seed file, or seed.json (mone.seed property, class path,
	 *  then stubs/server/mone/stub/seed.json under the working directory). */
	public static MoneServer start(Path seed) throws Exception { return new MoneServer(seed); }

	public String baseUrl() { return base; }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	/** A stored collection by name (empty when unknown). */
	public synchronized JsonArray data(String name) { return db.computeIfAbsent(name, k -> new JsonArray()); }

	/** Tokens as oauth2/token would answer them, for tests that skip the login screens. */
	public synchronized JsonObject issueToken(String username) { return token(need("users", username)); }

	/** A one-time server auth code, as Google Sign-In hands to the app for a seeded Google account. */
	public synchronized String googleCode(String email) {
		if (account(email) == null) throw new IllegalArgumentException("no Google account " + email);
		String code = "4/0" + rnd();
		grants.put("gcode:" + code, obj("email", email, "exp", epoch() + 600));
		return code;
	}

	/** Makes every issued access token (own and Google) expired, so the next call gets 401. */
	public synchronized void expireTokens() {
		grants.forEach((k, g) -> { if (k.startsWith("at:") || k.startsWith("gat:")) g.addProperty("exp", 0); });
	}

	MoneServer(Path seed) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		load(seed);
		routes();
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "mone-stub"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---- seed ----

	void load(Path seed) throws Exception {
		String prop = System.getProperty("mone.seed");
		byte[] b;
		if (seed != null || prop != null) {
			b = Files.readAllBytes(seed != null ? seed : Paths.get(prop));
		} else {
			try (InputStream in = MoneServer.class.getResourceAsStream("seed.json")) {
				b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/mone/stub/seed.json"));
			}
		}
		// Placeholders keep the seed current: {base}, {year}, {ym} this month, {nm} next month, {d-3} days from today.
		LocalDate today = now().toLocalDate();
		Matcher m = Pattern.compile("\\{(base|year|ym|nm|d([+-]\\d+))\\}").matcher(new String(b, UTF8));
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String k = m.group(1);
			String v = k.equals("base") ? base : k.equals("year") ? "" + today.getYear()
					: k.equals("ym") ? today.toString().substring(0, 7) : k.equals("nm") ? today.plusMonths(1).toString().substring(0, 7)
					: today.plusDays(Integer.parseInt(m.group(2))).toString();
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		JsonObject s = new JsonParser().parse(sb.toString()).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : s.entrySet()) {
			if (e.getValue().isJsonArray()) db.put(e.getKey(), e.getValue().getAsJsonArray());
		}
		settings = s.getAsJsonObject("settings");
		google = s.getAsJsonObject("google");
		// Seeded pictures are small plain images in the colour given.
		for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("images").entrySet()) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(e.getValue().getAsString()).getRGB();
			for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(e.getKey(), out.toByteArray());
			types.put(e.getKey(), "image/png");
		}
	}

	// ---- routing ----

	void routes() {
		on("GET", "uploads/mobile_settings\\.json", (x, m) -> settings);
		on("GET", "uploads/files/([^/]+)", (x, m) -> file(x, m.group(1)));
		on("GET|POST", "oauth2/auth", (x, m) -> authorize(x));
		on("POST", "login", (x, m) -> login(x));
		on("POST", "oauth2/token", (x, m) -> oauthToken(x));
		on("POST", "token", (x, m) -> googleToken(x));
		on("GET", "calendar/v3/users/me/calendarList", (x, m) -> calendarList(x));
		on("GET", "calendar/v3/calendars/([^/]+)/events", (x, m) -> events(x, m.group(1)));

		on("GET", "api/v1/users/([^/]+)", (x, m) -> userView(need("users", m.group(1))));
		on("PUT", "api/v1/users/([^/]+)", (x, m) -> putUser(x, m.group(1)));
		on("GET", "api/v1/organization/members", (x, m) -> list(x, rows("members")));
		on("GET", "api/v1/organization/members/([^/]+)", (x, m) -> need("members", m.group(1)));
		on("PUT", "api/v1/organization/members/([^/]+)", (x, m) -> putMember(x, m.group(1)));
		on("GET", "api/v1/organization/branches", (x, m) -> list(x, rows("branches")));
		on("GET", "api/v1/organization/branches/([^/]+)", (x, m) -> need("branches", m.group(1)));
		on("GET", "api/v1/attendance/users/([^/]+)", (x, m) -> attendanceUser(m.group(1)));
		on("GET", "api/v1/attendance/clock", (x, m) -> list(x, rows("attendance")));
		on("POST", "api/v1/attendance/clock", (x, m) -> postClock(x));
		on("GET", "api/v1/attendance/clock/([^/]+)", (x, m) -> need("attendance", m.group(1)));
		on("POST", "api/v1/attendance/revisions/([^/]+)", (x, m) -> postRevision(x, m.group(1)));
		on("GET", "api/v1/attendance/leaves/allocations", (x, m) -> list(x, rows("allocations")));
		on("GET", "api/v1/attendance/leaves/claims", (x, m) -> list(x, claimViews(c -> true)));
		on("POST", "api/v1/attendance/leaves/claims", (x, m) -> createClaim(x));
		on("GET", "api/v1/attendance/leaves/claims/team/leader", (x, m) -> list(x, claimViews(c ->
				id(me(x)).equals(s(c, "approver_id")) && "PENDING".equals(s(c, "status")))));
		on("GET", "api/v1/attendance/leaves/claims/request/approved/leader", (x, m) -> leaderHistory(x));
		on("GET", "api/v1/attendance/leaves/claims/([^/]+)", (x, m) -> claimView(need("claims", m.group(1))));
		on("PUT", "api/v1/attendance/leaves/claims/([^/]+)", (x, m) -> updateClaim(x, m.group(1)));
		on("PUT", "api/v1/attendance/leaves/claims/([^/]+)/(cancel|leader/approve|leader/reject)", (x, m) -> claimAction(x, m.group(1), m.group(2)));
		on("GET", "api/v1/storage/attachments/([^/]+)", (x, m) -> list(x, filter(rows("attachments"), "tag", m.group(1))));
		on("DELETE", "api/v1/storage/attachments/([^/]+)", (x, m) -> deleteAttachments(m.group(1)));
		on("POST", "api/v1/storage/attachments/([^/]+)", (x, m) -> upload(x, m.group(1)));
		on("POST", "api/v1/storage/files", (x, m) -> upload(x, null));
		on("POST", "api/v1/images/color-check", (x, m) -> colorCheck(x));
		on("GET", "api/v1/cms", (x, m) -> list(x, rows("cms")));
		on("GET", "api/v1/cms/([^/]+)", (x, m) -> list(x, filter(rows("cms"), "kind", m.group(1))));
		on("POST", "api/v1/notification/tokens", (x, m) -> pushToken(x));
	}

	void on(String method, String path, H h) { routes.add(new Route(method, Pattern.compile(path), h)); }

	void handle(HttpExchange ex) {
		int status = 200;
		JsonElement out;
		Ex x = null;
		try {
			String raw = ex.getRequestURI().getRawQuery();
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
			x = new Ex(ex);
			synchronized (this) { out = dispatch(x); }
		} catch (Fail f) {
			status = f.status; out = f.body;
		} catch (Exception e) {
			status = 500; out = obj("status", 500, "message", e.toString());
		}
		try {
			boolean file = status == 200 && x != null && x.raw != null;
			byte[] data = file ? x.raw : GSON.toJson(out == null ? new JsonObject() : out).getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", file ? x.type : "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, data.length);
			ex.getResponseBody().write(data);
		} catch (Exception ignored) {
		} finally {
			ex.close();
		}
	}

	JsonElement dispatch(Ex x) throws Exception {
		String p = x.ex.getRequestURI().getPath().replaceFirst("^/+", "");
		boolean found = false;
		for (Route r : routes) {
			Matcher m = r.path.matcher(p);
			if (!m.matches()) continue;
			found = true;
			if (!Arrays.asList(r.method.split("\\|")).contains(x.ex.getRequestMethod())) continue;
			if (p.startsWith("api/v1/")) x.user = auth(x);
			return r.h.run(x, m);
		}
		throw fail(found ? 405 : 404, found ? "Metode tidak didukung" : "Tidak ditemukan");
	}

	// ---- OAuth2 login (own backend) ----

	/** Step 1 starts a flow; steps 3 and 4 are the hops back with a login or consent verifier. Every hop answers
	 *  200 with a JSON body and a Location (a 302 would be followed by OkHttp and hidden from the callbacks). */
	JsonElement authorize(Ex x) {
		String lv = x.q.get("login_verifier"), cv = x.q.get("consent_verifier");
		if (lv != null || cv != null) {
			JsonObject f = grants.remove(lv != null ? "lv:" + lv : "cv:" + cv);
			if (f == null || !x.cookie().contains("oauth2_authentication_session=" + s(f, "session"))) {
				throw fail(403, "Verifier atau sesi tidak valid");
			}
			if (lv != null) {
				String next = rnd();
				grants.put("cv:" + next, f);
				return redirect(x, base + "oauth2/auth?consent_verifier=" + next, null);
			}
			String code = rnd();
			f.addProperty("exp", epoch() + 600);
			grants.put("code:" + code, f);
			return redirect(x, s(f, "redirect_uri") + "?code=" + code + "&scope=" + enc(str(f, "scope", ""))
					+ "&state=" + enc(str(f, "state", "")), null);
		}
		String client = x.q.get("client_id"), uri = x.q.get("redirect_uri"), rt = x.q.get("response_type");
		if (client == null || uri == null || (rt != null && !rt.equals("code"))) {
			throw new Fail(400, obj("error", "invalid_request", "error_description", "client_id, redirect_uri dan response_type=code wajib"));
		}
		String ch = rnd(), csrf = rnd();
		grants.put("ch:" + ch, obj("client_id", client, "redirect_uri", uri, "scope", x.q.get("scope"), "state", x.q.get("state"), "csrf", csrf));
		return redirect(x, base + "login?login_challenge=" + ch, "oauth2_authentication_csrf=" + csrf);
	}

	/** Step 2. Errors are 200 with status and message, the only shape LoginCallback can read. */
	JsonElement login(Ex x) {
		JsonObject f = grants.get("ch:" + x.q.get("login_challenge"));
		if (f == null || !x.cookie().contains("oauth2_authentication_csrf=" + s(f, "csrf"))) {
			return obj("status", 403, "message", "Sesi login tidak valid, silakan coba lagi");
		}
		JsonObject b = x.json();
		String name = str(b, "username", str(b, "email", s(b, "login")));
		JsonObject u = name == null ? null : byId("users", name.trim());
		if (u == null || !name.trim().equalsIgnoreCase(s(u, "username"))) return obj("status", 401, "message", "Email tidak ditemukan");
		if (!Objects.equals(s(u, "password"), s(b, "password"))) return obj("status", 401, "message", "Password salah");
		String dev = s(b, "device_id"), own = s(u, "device_id");
		if (dev != null && !dev.isEmpty() && own != null && !own.isEmpty() && !own.equals(dev)) {
			return obj("status", 409, "message", "Akun sudah digunakan di perangkat lain");
		}
		grants.remove("ch:" + x.q.get("login_challenge"));
		String session = rnd(), lv = rnd();
		f.addProperty("user", s(u, "id"));
		f.addProperty("session", session);
		grants.put("lv:" + lv, f);
		return redirect(x, base + "oauth2/auth?login_verifier=" + lv, "oauth2_authentication_session=" + session);
	}

	JsonElement redirect(Ex x, String location, String cookie) {
		if (cookie != null) x.ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; HttpOnly");
		x.ex.getResponseHeaders().set("Location", location);
		return obj("redirect_to", location);
	}

	JsonElement oauthToken(Ex x) {
		Map<String, String> f = x.form();
		String grant = f.get("grant_type");
		JsonObject g;
		if ("authorization_code".equals(grant)) {
			g = grants.get("code:" + f.get("code"));
			if (g == null || g.get("exp").getAsLong() < epoch() || !Objects.equals(s(g, "redirect_uri"), f.get("redirect_uri"))
					|| (f.get("client_id") != null && !f.get("client_id").equals(s(g, "client_id")))) {
				throw new Fail(400, obj("error", "invalid_grant", "error_description", "Kode otorisasi tidak valid"));
			}
			grants.remove("code:" + f.get("code"));
		} else if ("refresh_token".equals(grant)) {
			g = grants.get("rt:" + f.get("refresh_token"));
			if (g == null) throw new Fail(400, obj("error", "invalid_grant", "error_description", "Refresh token tidak valid"));
		} else {
			throw new Fail(400, obj("error", "unsupported_grant_type"));
		}
		JsonObject t = token(need("users", s(g, "user")));
		if ("refresh_token".equals(grant)) {
			grants.remove("rt:" + t.get("refresh_token").getAsString());
			t.addProperty("refresh_token", f.get("refresh_token"));
		}
		return t;
	}

	JsonObject token(JsonObject u) {
		String at = rnd(), rt = rnd();
		grants.put("at:" + at, obj("user", s(u, "id"), "exp", epoch() + 3600));
		grants.put("rt:" + rt, obj("user", s(u, "id")));
		return obj("access_token", at, "token_type", "bearer", "expires_in", 3600, "refresh_token", rt, "scope", "offline openid");
	}

	JsonObject auth(Ex x) {
		String a = x.hdr("Authorization");
		JsonObject g = a != null && a.regionMatches(true, 0, "Bearer ", 0, 7) ? grants.get("at:" + a.substring(7).trim()) : null;
		if (g == null || g.get("exp").getAsLong() < epoch()) throw fail(401, "Sesi login tidak valid");
		return need("users", s(g, "user"));
	}

	// ---- Google token endpoint and Calendar v3 ----

	JsonElement googleToken(Ex x) {
		Map<String, String> f = x.form();
		if (!s(google, "client_id").equals(f.get("client_id")) || !s(google, "client_secret").equals(f.get("client_secret"))) {
			throw new Fail(401, obj("error", "invalid_client", "error_description", "Unauthorized"));
		}
		JsonObject g;
		boolean code = "authorization_code".equals(f.get("grant_type"));
		if (code) {
			if (!s(google, "redirect_uri").equals(f.get("redirect_uri"))) throw new Fail(400, obj("error", "redirect_uri_mismatch"));
			g = grants.remove("gcode:" + f.get("code"));
			if (g != null && g.get("exp").getAsLong() < epoch()) g = null;
		} else if ("refresh_token".equals(f.get("grant_type"))) {
			g = grants.get("grt:" + f.get("refresh_token"));
		} else {
			throw new Fail(400, obj("error", "unsupported_grant_type"));
		}
		if (g == null) throw new Fail(400, obj("error", "invalid_grant", "error_description", "Bad Request"));
		String at = "ya29." + rnd();
		grants.put("gat:" + at, obj("email", s(g, "email"), "exp", epoch() + 3599));
		// The scope in this answer is always the two read-only Calendar scopes, whatever the app
		// asked for at sign-in. Google's token endpoint, by contrast, reports the scopes the user
		// actually granted.
		JsonObject t = obj("access_token", at, "expires_in", 3599, "token_type", "Bearer",
				"scope", "https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/calendar.events.readonly");
		if (code) {
			// Google hands out a refresh token only on the code exchange; a refresh answer has none.
			String rt = "1//" + rnd();
			grants.put("grt:" + rt, obj("email", s(g, "email")));
			t.addProperty("refresh_token", rt);
		}
		return t;
	}

	JsonObject account(String email) {
		for (JsonElement e : google.getAsJsonArray("accounts")) {
			if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return e.getAsJsonObject();
		}
		return null;
	}

	JsonObject googleUser(Ex x) {
		String a = x.hdr("Authorization");
		JsonObject g = a != null && a.regionMatches(true, 0, "Bearer ", 0, 7) ? grants.get("gat:" + a.substring(7).trim()) : null;
		if (g == null || g.get("exp").getAsLong() < epoch()) {
			throw gerr(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED");
		}
		return account(s(g, "email"));
	}

	/**
	 * All of the caller's calendars come back in one answer with no nextPageToken, and every query
	 * parameter (maxResults, pageToken, minAccessRole and the others) is ignored. Google's
	 * calendarList.list honours those parameters and can split the list over pages.
	 */
	JsonElement calendarList(Ex x) {
		JsonArray items = new JsonArray();
		for (JsonElement c : googleUser(x).getAsJsonArray("calendars")) {
			JsonObject o = c.getAsJsonObject().deepCopy();
			o.remove("events");
			items.add(o);
		}
		return obj("kind", "calendar#calendarList", "items", items);
	}

	JsonElement events(Ex x, String calendarId) {
		JsonObject cal = null;
		for (JsonElement c : googleUser(x).getAsJsonArray("calendars")) {
			if (calendarId.equals(s(c.getAsJsonObject(), "id"))) cal = c.getAsJsonObject();
		}
		if (cal == null) throw gerr(404, "Not Found", "NOT_FOUND");
		// Here both timeMin and timeMax must be present and parse as offset date-times, or the
		// call fails with 400 INVALID_ARGUMENT. Google's events.list treats both as optional.
		OffsetDateTime min, max;
		try {
			min = OffsetDateTime.parse(x.q.get("timeMin"));
			max = OffsetDateTime.parse(x.q.get("timeMax"));
		} catch (Exception e) {
			throw gerr(400, "Bad Request", "INVALID_ARGUMENT");
		}
		List<Object[]> found = new ArrayList<>();
		for (JsonElement e : cal.getAsJsonArray("events")) {
			JsonObject ev = e.getAsJsonObject(), st = ev.getAsJsonObject("start");
			OffsetDateTime t = st.has("dateTime") ? OffsetDateTime.parse(s(st, "dateTime"))
					: LocalDate.parse(s(st, "date")).atStartOfDay().atOffset(min.getOffset());
			// An event is kept only when its start lies in [timeMin, timeMax). Google instead
			// keeps every event that ends after timeMin and starts before timeMax. So an event
			// that began before timeMin and is still running is missing here but returned by
			// Google. Recurring events are not expanded either: singleEvents is ignored and each
			// stored event appears once.
			if (!t.isBefore(min) && t.isBefore(max)) {
				JsonObject o = ev.deepCopy();
				o.addProperty("htmlLink", "https://www.google.com/calendar/event?eid=" + s(ev, "id"));
				found.add(new Object[] {t, o});
			}
		}
		// Items are always sorted by start time, and no page token is ever given, whatever
		// maxResults or orderBy say. In Google, order by start time is only guaranteed with
		// orderBy=startTime together with singleEvents=true.
		found.sort(Comparator.comparing(o -> (OffsetDateTime) o[0]));
		JsonArray items = new JsonArray();
		for (Object[] o : found) items.add((JsonObject) o[1]);
		// The timeZone of the answer is fixed to Asia/Jakarta for every calendar, while Google
		// reports the calendar's own time zone.
		return obj("kind", "calendar#events", "summary", s(cal, "summary"), "timeZone", "Asia/Jakarta", "items", items);
	}

	// ---- users, members, shifts ----

	JsonObject me(Ex x) { return need("members", s(x.user, "username")); }

	JsonObject userView(JsonObject u) { JsonObject v = u.deepCopy(); v.remove("password"); return v; }

	/** updateUser, updatePassword and updateAvatar share this path: a password change needs the old password. */
	JsonElement putUser(Ex x, String key) {
		JsonObject u = need("users", key), b = x.json();
		if (u != x.user) throw fail(403, "Tidak boleh mengubah pengguna lain");
		if (s(b, "password") != null) {
			if (!Objects.equals(s(u, "password"), s(b, "old_password"))) throw fail(400, "Kata sandi lama salah");
			u.addProperty("password", s(b, "password"));
		}
		for (String k : new String[] {"full_name", "avatar", "device_id"}) {
			if (s(b, k) != null) u.addProperty(k, s(b, k));
		}
		return userView(u);
	}

	/** Only scalars (not ids, e-mail or code) and relationships change; nested objects stay the server's. */
	JsonElement putMember(Ex x, String key) {
		JsonObject m = need("members", key), b = x.json();
		if (m != me(x)) throw fail(403, "Tidak boleh mengubah data karyawan lain");
		for (Map.Entry<String, JsonElement> e : b.entrySet()) {
			String k = e.getKey();
			if (k.equals("relationships") && e.getValue().isJsonArray()
					|| e.getValue().isJsonPrimitive() && !k.equals("id") && !k.equals("email") && !k.equals("code") && !k.endsWith("_id")) {
				m.add(k, e.getValue());
			}
		}
		m.addProperty("updated_at", iso(now()));
		return m;
	}

	JsonElement attendanceUser(String key) {
		JsonObject m = byId("members", key);
		if (m == null) throw fail(404, "Tidak ditemukan");
		return obj("id", id(m), "username", s(m, "email"), "full_name", s(m, "name"), "code", s(m, "code"),
				"shift_id", s(m, "shift_id"), "shift", byId("shifts", s(m, "shift_id")));
	}

	// ---- attendance ----

	JsonObject record(JsonObject m, LocalDate d) {
		JsonObject shift = byId("shifts", s(m, "shift_id"));
		return obj("id", "A" + ++seq, "attendance_user_id", id(m), "username", s(m, "email"), "user_full_name", s(m, "name"),
				"user_code", s(m, "code"), "attendance_date", d.toString(), "shift_id", s(m, "shift_id"),
				"shift", shift == null ? null : shift.deepCopy(), "revision_number", 0, "approved", true, "is_leave", false,
				"created_at", iso(now()));
	}

	/** Clock-in when the caller has no record for today (nor an open cross-day one from yesterday), else clock-out. */
	JsonElement postClock(Ex x) {
		JsonObject b = x.json(), me = me(x), shift = byId("shifts", s(me, "shift_id")), rec = null;
		ZonedDateTime t = now();
		String today = t.toLocalDate().toString(), yesterday = t.toLocalDate().minusDays(1).toString();
		for (JsonObject a : rows("attendance")) {
			if (!id(me).equals(s(a, "attendance_user_id")) || bool(a, "is_leave")) continue;
			if (today.equals(s(a, "attendance_date"))) { rec = a; break; }
			if (yesterday.equals(s(a, "attendance_date")) && s(a, "clock_out") == null && shift != null && bool(shift, "cross_days")) rec = a;
		}
		boolean in = rec == null;
		String type = str(b, "type", "Hadir"), p = in ? "clock_in" : "clock_out";
		if (in) {
			rec = record(me, t.toLocalDate());
			rec.addProperty("type", type);
			rec.addProperty("is_present", !"tidak hadir".equalsIgnoreCase(type));
			long late = shift == null ? 0 : t.toLocalTime().toSecondOfDay() - LocalTime.parse(s(shift, "shift_start")).toSecondOfDay();
			rec.addProperty("late", shift != null && late > shift.get("late_tolerannce").getAsLong());
			rec.addProperty("late_seconds", Math.max(0, late));
			data("attendance").add(rec);
		} else if (s(rec, "clock_in_datetime") != null) {
			rec.addProperty("attendance_seconds", Duration.between(OffsetDateTime.parse(s(rec, "clock_in_datetime"), ISO), t).getSeconds());
		}
		rec.addProperty(p, t.format(HMS));
		rec.addProperty(p + "_datetime", iso(t));
		rec.addProperty(p + "_type", type);
		rec.addProperty(p + "_timezone", str(b, "timezone", t.getOffset().toString()));
		for (String k : "clock_note picture_url location_id location_name location_latitude location_longitude radius latitude longitude".split(" ")) {
			if (s(b, k) != null) rec.add(p + "_" + k.replace("clock_", ""), b.get(k));
		}
		rec.addProperty("updated_at", iso(t));
		return rec;
	}

	/** A correction request: stored as a pending revision; the record shows its revision number and note. */
	JsonElement postRevision(Ex x, String key) {
		JsonObject rec = need("attendance", key), b = x.json();
		if (!id(me(x)).equals(s(rec, "attendance_user_id"))) throw fail(403, "Bukan absensi milik kamu");
		JsonObject rev = obj("id", "R" + ++seq, "attendance_id", id(rec), "attendance_user_id", s(rec, "attendance_user_id"),
				"status", "PENDING", "created_at", iso(now()));
		for (String k : new String[] {"clock_in", "clock_out", "clock_in_type", "clock_out_type", "is_present", "note",
				"note_revision_clock_out", "clock_in_timezone", "clock_out_timezone", "clock_in_picture_url", "clock_out_picture_url"}) {
			if (b.has(k) && !b.get(k).isJsonNull()) rev.add(k, b.get(k));
		}
		data("revisions").add(rev);
		rec.addProperty("revision_number", rec.get("revision_number").getAsInt() + 1);
		rec.addProperty("revision_id", id(rev));
		rec.addProperty("is_revision", true);
		rec.addProperty("approved", false);
		if (rev.has("note")) rec.add("note", rev.get("note"));
		if (rev.has("note_revision_clock_out")) rec.add("note_revision_clock_out", rev.get("note_revision_clock_out"));
		return rev;
	}

	// ---- leave ----

	List<JsonObject> claimViews(Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : rows("claims")) if (p.test(c)) out.add(claimView(c));
		return out;
	}

	JsonObject claimView(JsonObject c) {
		JsonObject v = c.deepCopy(), al = byId("allocations", s(c, "leave_allocation_id"));
		JsonObject ap = byId("members", s(c, "approver_id")), u = byId("members", s(c, "attendance_user_id"));
		if (al != null) {
			JsonObject a = new JsonObject();
			for (String k : new String[] {"id", "name", "total", "remaining", "max_claim", "year"}) a.add(k, al.get(k));
			v.add("leave_allocation", a);
			v.add("remaining", al.get("remaining"));
		}
		v.add("approver", obj("id", s(c, "approver_id"), "full_name", str(ap, "name", "")));
		JsonObject d = u == null ? null : u.getAsJsonObject("designation");
		v.add("attendance_user", obj("id", s(c, "attendance_user_id"), "full_name", str(u, "name", ""),
				"designation_name", str(d, "name", ""), "avatar", str(u, "photo_url", "")));
		return v;
	}

	/** The leader's decisions, labelled as the leader sees them. */
	JsonElement leaderHistory(Ex x) {
		List<JsonObject> l = claimViews(c -> id(me(x)).equals(s(c, "approver_id")) && ("APPROVED".equals(s(c, "status")) || "REJECTED".equals(s(c, "status"))));
		for (JsonObject v : l) v.addProperty("status", "APPROVED".equals(s(v, "status")) ? "Disetujui oleh atasan" : "Ditolak oleh atasan");
		return list(x, l);
	}

	static boolean workday(LocalDate d) { return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY; }

	/** Checks a new or edited claim and returns its number of working days. */
	int checkClaim(JsonObject me, JsonObject c) {
		JsonObject al = byId("allocations", s(c, "leave_allocation_id"));
		if (al == null || !id(me).equals(s(al, "attendance_user_id"))) throw fail(400, "Jenis cuti tidak ditemukan");
		LocalDate a, z;
		try {
			a = LocalDate.parse(s(c, "date_start")); z = LocalDate.parse(str(c, "date_end", s(c, "date_start")));
		} catch (Exception e) {
			throw fail(400, "Tanggal cuti tidak valid");
		}
		if (z.isBefore(a)) throw fail(400, "Tanggal selesai sebelum tanggal mulai");
		int days = 0;
		for (LocalDate d = a; !d.isAfter(z); d = d.plusDays(1)) if (workday(d)) days++;
		if (days == 0) throw fail(400, "Tanggal cuti jatuh pada hari libur");
		int max = al.has("max_claim") ? al.get("max_claim").getAsInt() : 0;
		if (max > 0 && days > max) throw fail(400, "Maksimal " + max + " hari per pengajuan");
		if (days > al.get("remaining").getAsInt()) throw fail(400, "Sisa cuti tidak mencukupi");
		overlap(c, "PENDING", "APPROVED");
		return days;
	}

	void overlap(JsonObject c, String... statuses) {
		for (JsonObject o : rows("claims")) {
			if (!Objects.equals(s(o, "id"), s(c, "id")) && Objects.equals(s(o, "attendance_user_id"), s(c, "attendance_user_id"))
					&& Arrays.asList(statuses).contains(s(o, "status"))
					&& s(o, "date_start").compareTo(str(c, "date_end", s(c, "date_start"))) <= 0
					&& s(o, "date_end").compareTo(s(c, "date_start")) >= 0) {
				throw fail(409, "Tanggal cuti sudah pernah diajukan");
			}
		}
	}

	JsonElement createClaim(Ex x) {
		JsonObject b = x.json(), me = me(x), c = new JsonObject();
		for (String k : new String[] {"leave_allocation_id", "date_start", "date_end", "reason"}) c.add(k, b.get(k));
		if (s(c, "date_end") == null) c.add("date_end", c.get("date_start"));
		c.addProperty("attendance_user_id", id(me));
		c.addProperty("approver_id", str(b, "approver_id", s(me, "supervisor_id")));
		c.addProperty("total_days", checkClaim(me, c));
		c.addProperty("id", "C" + ++seq);
		c.addProperty("status", "PENDING");
		c.addProperty("created_at", iso(now()));
		c.addProperty("updated_at", iso(now()));
		data("claims").add(c);
		return claimView(c);
	}

	JsonElement updateClaim(Ex x, String key) {
		JsonObject c = need("claims", key), me = me(x), b = x.json(), n = c.deepCopy();
		if (!id(me).equals(s(c, "attendance_user_id"))) throw fail(403, "Bukan pengajuan milik kamu");
		if (!"PENDING".equals(s(c, "status"))) throw fail(400, "Pengajuan sudah " + s(c, "status"));
		for (String k : new String[] {"leave_allocation_id", "date_start", "date_end", "reason"}) if (s(b, k) != null) n.add(k, b.get(k));
		n.addProperty("total_days", checkClaim(me, n));
		n.addProperty("updated_at", iso(now()));
		for (Map.Entry<String, JsonElement> e : n.entrySet()) c.add(e.getKey(), e.getValue());
		return claimView(c);
	}

	/** cancel by the claimant; leader/approve and leader/reject by the claim's approver. Approval charges the
	 *  allocation and writes a leave record into attendance for each working day. */
	JsonElement claimAction(Ex x, String key, String act) {
		JsonObject c = need("claims", key), me = me(x);
		if (act.equals("cancel") ? !id(me).equals(s(c, "attendance_user_id")) : !id(me).equals(s(c, "approver_id"))) {
			throw fail(403, "Tidak berhak mengubah pengajuan ini");
		}
		if (!"PENDING".equals(s(c, "status"))) throw fail(400, "Pengajuan sudah " + s(c, "status"));
		String status = act.equals("cancel") ? "CANCELED" : act.endsWith("approve") ? "APPROVED" : "REJECTED";
		if (status.equals("APPROVED")) {
			overlap(c, "APPROVED");
			JsonObject al = need("allocations", s(c, "leave_allocation_id")), m = need("members", s(c, "attendance_user_id"));
			int days = c.get("total_days").getAsInt();
			if (al.get("remaining").getAsInt() < days) throw fail(400, "Sisa cuti tidak mencukupi");
			al.addProperty("remaining", al.get("remaining").getAsInt() - days);
			JsonObject shift = byId("shifts", s(m, "shift_id"));
			for (LocalDate d = LocalDate.parse(s(c, "date_start")); !d.isAfter(LocalDate.parse(s(c, "date_end"))); d = d.plusDays(1)) {
				if (!workday(d)) continue;
				JsonObject r = record(m, d);
				r.addProperty("is_leave", true);
				r.addProperty("is_present", false);
				r.addProperty("type", "Cuti");
				r.addProperty("clock_in_type", "Cuti");
				r.addProperty("clock_in", str(shift, "shift_start", "00:00:00"));
				r.addProperty("clock_out", str(shift, "shift_end", "00:00:00"));
				r.addProperty("leave_allocation_id", id(al));
				r.addProperty("leave_claim_id", id(c));
				data("attendance").add(r);
			}
		}
		c.addProperty("status", status);
		c.addProperty("updated_at", iso(now()));
		return claimView(c);
	}

	// ---- storage, images ----

	JsonElement file(Ex x, String name) {
		if (!files.containsKey(name)) throw fail(404, "File tidak ditemukan");
		x.raw = files.get(name);
		x.type = types.getOrDefault(name, "application/octet-stream");
		return null;
	}

	JsonElement upload(Ex x, String tag) {
		JsonArray out = new JsonArray();
		for (Part p : parts(x)) {
			String ext = p.filename() != null && p.filename().contains(".") ? p.filename().substring(p.filename().lastIndexOf('.')).toLowerCase() : ".bin";
			String id = "F" + ++seq;
			files.put(id + ext, p.data());
			types.put(id + ext, p.type());
			JsonObject o = obj("id", id, "url", base + "uploads/files/" + id + ext, "name", p.filename(), "content_type", p.type(),
					"size", p.data().length, "user_id", s(x.user, "id"), "created_at", iso(now()));
			if (tag != null) o.addProperty("tag", tag);
			data(tag != null ? "attachments" : "uploads").add(o);
			out.add(o);
		}
		if (out.size() == 0) throw fail(400, "Tidak ada berkas");
		return out;
	}

	JsonElement deleteAttachments(String tag) {
		int n = 0;
		JsonArray a = data("attachments");
		for (int i = a.size() - 1; i >= 0; i--) {
			if (tag.equals(s(a.get(i).getAsJsonObject(), "tag"))) { a.remove(i); n++; }
		}
		return obj("deleted", n);
	}

	/** Average luminance (0-255) of the picture: "light" from 100 up, else "dark". */
	JsonElement colorCheck(Ex x) throws Exception {
		List<Part> parts = parts(x);
		BufferedImage img = parts.isEmpty() ? null : ImageIO.read(new ByteArrayInputStream(parts.get(0).data()));
		if (img == null) throw fail(400, "Gambar tidak dapat dibaca");
		int step = Math.max(1, (int) Math.sqrt((double) img.getWidth() * img.getHeight() / 40000));
		double sum = 0;
		long n = 0;
		for (int y = 0; y < img.getHeight(); y += step) {
			for (int xx = 0; xx < img.getWidth(); xx += step, n++) {
				int rgb = img.getRGB(xx, y);
				sum += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
			}
		}
		double lum = sum / n;
		return obj("color", lum >= 100 ? "light" : "dark", "brightness", Math.round(lum));
	}

	List<Part> parts(Ex x) {
		String ct = Objects.toString(x.hdr("Content-Type"), "");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) throw fail(400, "Bukan multipart");
		byte[] b = x.body, delim = ("--" + bm.group(1)).getBytes(LATIN1);
		List<Part> out = new ArrayList<>();
		int i = indexOf(b, delim, 0);
		while (i >= 0 && i + delim.length + 1 < b.length && b[i + delim.length] != '-') {
			int hs = i + delim.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(LATIN1), hs);
			int next = indexOf(b, ("\r\n--" + bm.group(1)).getBytes(LATIN1), he + 4);
			if (he < 0 || next < 0) break;
			String head = new String(b, hs, he - hs, UTF8);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head), fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			Matcher tm = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
			out.add(new Part(nm.find() ? nm.group(1) : null, fm.find() ? fm.group(1) : null,
					tm.find() ? tm.group(1) : "application/octet-stream", Arrays.copyOfRange(b, he + 4, next)));
			i = next + 2;
		}
		return out;
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	JsonElement pushToken(Ex x) {
		JsonObject t = x.json();
		JsonArray a = data("push_tokens");
		for (int i = a.size() - 1; i >= 0; i--) {
			if (s(t, "token") != null && s(t, "token").equals(s(a.get(i).getAsJsonObject(), "token"))) a.remove(i);
		}
		t.addProperty("user_id", s(x.user, "id"));
		t.addProperty("created_at", iso(now()));
		a.add(t);
		return t;
	}

	// ---- lists: filters (api.md 1.6), sort, paging ----

	JsonObject list(Ex x, List<JsonObject> rows) {
		List<JsonObject> r = new ArrayList<>(rows);
		String f = x.q.get("filters");
		if (f != null && !f.trim().isEmpty()) {
			try {
				JsonElement fe = new JsonParser().parse(f);
				r.removeIf(o -> !match(o, fe));
			} catch (Fail e) {
				throw e;
			} catch (RuntimeException e) {
				throw fail(400, "filters tidak valid");
			}
		}
		Comparator<JsonObject> c = null;
		for (String k : Objects.toString(x.q.get("sort"), "").split(",")) {
			String key = k.trim().replaceFirst("^-", "");
			if (key.isEmpty()) continue;
			Comparator<JsonObject> one = (a, b) -> cmp(get(a, key), get(b, key));
			if (k.trim().startsWith("-")) one = one.reversed();
			c = c == null ? one : c.thenComparing(one);
		}
		if (c != null) r.sort(c);
		int total = r.size(), size = num(x.q.get("size"), Math.max(total, 1)), page = num(x.q.get("page"), 0);
		JsonArray items = new JsonArray();
		r.stream().skip((long) page * size).limit(size).forEach(items::add);
		return obj("items", items, "total", total, "last", (long) (page + 1) * size >= total, "page", page, "size", size);
	}

	/** A condition is an array starting with a string; a list alternates terms and ["and"]/["or"] (AND binds tighter). */
	boolean match(JsonObject o, JsonElement f) {
		JsonArray a = f.getAsJsonArray();
		if (a.size() == 0) return true;
		if (a.get(0).isJsonPrimitive()) return cond(o, a);
		boolean any = false, all = match(o, a.get(0));
		for (int i = 1; i + 1 < a.size(); i += 2) {
			boolean v = match(o, a.get(i + 1));
			if ("or".equalsIgnoreCase(a.get(i).getAsJsonArray().get(0).getAsString())) {
				any |= all;
				all = v;
			} else {
				all &= v;
			}
		}
		return any || all;
	}

	boolean cond(JsonObject o, JsonArray c) {
		JsonElement fv = get(o, c.get(0).getAsString()), v = c.get(c.size() > 2 ? 2 : 1);
		String op = c.size() > 2 ? c.get(1).getAsString().toLowerCase() : "=";
		if (op.equals("in")) {
			for (JsonElement e : v.getAsJsonArray()) if (cmp(fv, e) == 0) return true;
			return false;
		}
		if (op.endsWith("like")) {
			boolean has = fv != null && str(fv).toLowerCase().contains(v.getAsString().toLowerCase());
			return has == op.equals("like");
		}
		if (v.isJsonNull()) return op.equals("=") == (fv == null);
		if (fv == null) return op.equals("!=");
		int r = cmp(fv, v);
		switch (op) {
			case "=": return r == 0;
			case "!=": return r != 0;
			case "<": return r < 0;
			case "<=": return r <= 0;
			case ">": return r > 0;
			case ">=": return r >= 0;
			default: throw fail(400, "Operator tidak dikenal: " + op);
		}
	}

	static JsonElement get(JsonObject o, String path) {
		JsonElement e = o;
		for (String k : path.split("\\.")) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(k) : null;
		return e == null || e.isJsonNull() ? null : e;
	}

	static int cmp(JsonElement a, JsonElement b) {
		if (a != null && a.isJsonNull()) a = null;
		if (b != null && b.isJsonNull()) b = null;
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		String x = str(a), y = str(b);
		if (NUM.matcher(x).matches() && NUM.matcher(y).matches()) return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		return x.compareTo(y);
	}

	// ---- small helpers ----

	List<JsonObject> rows(String c) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data(c)) out.add(e.getAsJsonObject());
		return out;
	}

	static List<JsonObject> filter(List<JsonObject> rows, String k, String v) {
		rows.removeIf(o -> !v.equals(s(o, k)));
		return rows;
	}

	/** A record by id, or by username / e-mail in any case. */
	JsonObject byId(String c, String key) {
		if (key == null) return null;
		for (JsonObject o : rows(c)) {
			if (key.equals(s(o, "id")) || key.equalsIgnoreCase(s(o, "username")) || key.equalsIgnoreCase(s(o, "email"))) return o;
		}
		return null;
	}

	JsonObject need(String c, String key) {
		JsonObject o = byId(c, key);
		if (o == null) throw fail(404, "Data tidak ditemukan");
		return o;
	}

	static String id(JsonObject o) { return s(o, "id"); }

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : str(e);
	}

	static String str(JsonObject o, String k, String def) { return s(o, k) != null ? s(o, k) : def; }

	static String str(JsonElement e) { return e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

	static boolean bool(JsonObject o, String k) { return "true".equals(s(o, k)); }

	static int num(String v, int def) {
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw fail(400, "Angka tidak valid: " + v);
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
					: new JsonPrimitive(v.toString()));
		}
		return o;
	}

	/**
	 * The error body carries only code, message and status. Google's Calendar v3 errors also
	 * include an "errors" array with domain and reason, which code reading this stub will never
	 * see.
	 */
	static Fail gerr(int code, String message, String status) { return new Fail(code, obj("error", obj("code", code, "message", message, "status", status))); }

	static Fail fail(int status, String message) { return new Fail(status, obj("status", status, "message", message)); }

	static Map<String, String> decode(String q) {
		Map<String, String> m = new LinkedHashMap<>();
		if (q == null || q.isEmpty()) return m;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String enc(String s) { return URLEncoder.encode(s, UTF8).replace("+", "%20"); }

	static String rnd() { return UUID.randomUUID().toString().replace("-", ""); }

	ZonedDateTime now() { return ZonedDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS); }

	static long epoch() { return System.currentTimeMillis() / 1000; }

	static String iso(ZonedDateTime t) { return t.format(ISO); }
}
