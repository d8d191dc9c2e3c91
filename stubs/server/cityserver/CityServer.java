// Stand-in for the city's back-end server, which can't be had here. A small HTTP server on this
// machine's loopback that answers every path the app calls, working each answer out from its
// state: the city's content in city.json (as the city's staff would have entered it) plus what
// users send, which is kept and shows in later answers. Tests and the start run it in-process.
package cityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One instance at a time is reachable through running. Both listeners hand every exchange to
 * handle, which parses it with Request.read and then, holding this object's lock, lets answer pick
 * a reply. Answer sends files and payment pages itself and sends every other path through route to
 * one method per path. Those methods read and change data in place and wrap what they return with
 * reply. The sessions map and the ids counter are the only state kept outside data.
 */
public class CityServer {

	/** The page size of the material list; the app does not send one. */
	static final int MATERIAL_PAGE = 50;

	/**
	 * The server made by the last start. Both start and stop are static synchronized, so they
	 * share the class lock and a start can't overlap a stop.
	 */
	private static CityServer running;

	private final HttpServer http;
	/** The same server over TLS, on the next port, for what the app fetches only over HTTPS. */
	private final HttpsServer https;
	/**
	 * Replaces "{secure}" in JSON answers, as baseUrl replaces "{server}"; baseUrl also prefixes
	 * every link the server builds itself, such as payment pages and bill PDFs.
	 */
	private final String secureUrl;
	private final String baseUrl;
	/** The city's content and everything kept since the start. */
	public final JsonObject data;
	/** session key -> user id */
	private final Map<String, String> sessions = new HashMap<>();
	/**
	 * One counter for new ids of every kind (waste addresses, requests, opinions "o…", sources
	 * "src_…", kept items), so no two ids made in a run repeat. incrementAndGet makes the first
	 * one 1001.
	 */
	private final AtomicInteger ids = new AtomicInteger(1000);

	private CityServer(int port) throws IOException {
		// The content is read before either port is bound, so an unreadable city.json stops the
		// start before anything listens.
		try (InputStream in = CityServer.class.getResourceAsStream("/city.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// Bound to loopback only; a backlog of 0 makes HttpServer use the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + port + "/";
		// One root context catches every path; handle strips the leading slash before routing.
		http.createContext("/", this::handle);
		// a connection that never sends a whole request must not hold up the others
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		// The same context serves the HTTPS listener and, below, becomes the default socket
		// factory of every HttpsURLConnection in this JVM.
		SSLContext tls = tls();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		https.start();
		secureUrl = "https://127.0.0.1:" + (port + 1) + "/";
		// this machine trusts the stand-in's certificate, as a device trusts the city's
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/**
	 * Starts the server on the port of the given URL (the app's server setting), with the city's
	 * content as city.json has it; a server already running there is stopped first.
	 */
	public static synchronized CityServer start(String serverUrl) throws IOException {
		// Stopping first frees the port of an earlier start before it is bound again. URI.getPort
		// gives -1 for a URL without an explicit port, and InetSocketAddress rejects -1 with an
		// IllegalArgumentException.
		stop();
		// Running is set only once the constructor has returned, so a failed start leaves no
		// server recorded.
		running = new CityServer(java.net.URI.create(serverUrl).getPort());
		return running;
	}

	/** TLS with the stand-in's own key (cityserver.p12, made for 127.0.0.1), trusting its certificate. */
	private static SSLContext tls() throws IOException {
		try (InputStream in = CityServer.class.getResourceAsStream("/cityserver.p12")) {
			char[] password = "standin".toCharArray();
			// The same password opens the PKCS12 store and its private key.
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry("cityserver", keys.getCertificate("cityserver"));
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext tls = SSLContext.getInstance("TLS");
			// A null SecureRandom lets SSLContext use its default source of randomness.
			tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
			return tls;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * When nothing runs, only running is cleared. stop(0) closes the listeners without waiting for
	 * exchanges in progress.
	 */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
		}
		running = null;
	}

	/**
	 * Signs a user in by e-mail and password: the session key, or null when they don't match.
	 */
	public synchronized String signIn(String email, String password) {
		// The e-mail must match exactly, case included. Login trims it before calling, and it
		// calls from inside handle's lock, which this synchronized method takes again on the same
		// object.
		JsonObject user = find(data.getAsJsonArray("users"), "email", email);
		// str gives "" for a missing field, so a user stored without a password matches only an
		// empty one.
		if (user == null || !str(user, "password").equals(password))
			return null;
		// A random UUID names the session; user and userOf later map it back to the user id.
		String session = UUID.randomUUID().toString();
		sessions.put(session, str(user, "user_id"));
		return session;
	}

	/**
	 * Gets or creates a top-level array, so kinds that city.json lacks (reports, tokens,
	 * reminders) start empty. The live array is returned, so what callers add stays in data and
	 * shows in later answers.
	 */
	public synchronized JsonArray kept(String kind) {
		if (!data.has(kind))
			data.add(kind, new JsonArray());
		return data.getAsJsonArray(kind);
	}

	// ---- HTTP -----------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// The body is read before the lock is taken, so a slow upload doesn't hold up answers
			// on other connections.
			Request request = Request.read(exchange);
			Reply reply;
			synchronized (this) {
				// The path has no leading slash and no query: "/waste/material_list?x=1" is routed
				// as "waste/material_list". Answering under the lock serializes every change to
				// data, sessions and tokens across both listeners.
				reply = answer(exchange.getRequestURI().getPath().substring(1), request);
			}
			byte[] body = reply.body;
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			if (reply.location != null)
				exchange.getResponseHeaders().set("Location", reply.location);
			// HttpExchange reads a length of -1 as "no body" and 0 as chunked, so an empty body
			// must be sent as -1.
			exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
			if (body.length > 0)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
		} catch (Exception e) {
			// Any failure, such as malformed JSON in a part or a missing number, becomes a 500
			// with no body.
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			// Closing in finally ends the exchange on every path, error or not.
			exchange.close();
		}
	}

	/**
	 * One answer: status, Content-Type, body bytes, and a Location header only for redirects such
	 * as the 303 after saving a payment method.
	 */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final String location;

		Reply(int status, String type, byte[] body) {
			this(status, type, body, null);
		}

		Reply(int status, String type, byte[] body, String location) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.location = location;
		}
	}

	/** A session key that was sent but is unknown or expired. */
	private static final class TokenExpired extends Exception {
	}

	private Reply answer(String path, Request req) throws IOException {
		// Files are served before the TokenExpired catch, and no session is asked for them.
		if (path.startsWith("files/"))
			return file(path);
		try {
			if (path.startsWith("billing/pay/"))
				return paymentPage(path, req);
			// A null from route means no known path and becomes a 404 with an empty body.
			JsonObject json = route(path, req);
			if (json == null)
				return new Reply(404, "text/plain", new byte[0]);
			return new Reply(200, "application/json", json.toString().replace("{server}", baseUrl).replace("{secure}", secureUrl).getBytes(StandardCharsets.UTF_8));
		} catch (TokenExpired e) {
			// An unknown or missing session answers 401 and also carries response_code 0 with a
			// message to sign in again.
			return new Reply(401, "application/json", reply(0, "Your session has expired. Please sign in again.", null).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The payment-method pages the app shows in its web view: a plain form to add a method or
	 * edit one (add|edit?token=…[&source_id=…]); saving it keeps the method for the token's user
	 * and sends the browser on to pay/done.
	 */
	private Reply paymentPage(String path, Request req) throws TokenExpired {
		// The done page is shown without a token, since the redirect that leads there carries
		// none.
		if (path.equals("billing/pay/done"))
			return html("<p>Your payment method has been saved.</p>");
		// The token comes from the query on add/edit and from the hidden form field on save; both
		// land in parts.
		JsonObject grant = find(kept("payment_tokens"), "token", req.text("token"));
		if (grant == null)
			throw new TokenExpired();
		// A source_id belonging to another user is dropped, so the page shows an empty form and
		// saving it adds a new method instead of changing theirs.
		JsonObject method = find(data.getAsJsonArray("payment_methods"), "sourceId", req.text("source_id"));
		if (method != null && !str(method, "user_id").equals(str(grant, "user_id")))
			method = null;
		if (path.equals("billing/pay/save")) {
			if (method == null) {
				method = new JsonObject();
				method.addProperty("user_id", str(grant, "user_id"));
				// A new method gets the next shared id, such as "src_1001", and starts as a card
				// that is not the default.
				method.addProperty("sourceId", "src_" + ids.incrementAndGet());
				method.addProperty("type", "card");
				method.addProperty("isDefault", false);
				data.getAsJsonArray("payment_methods").add(method);
			}
			String number = req.text("number").trim();
			method.addProperty("display_name_one", req.text("name").trim());
			// Only the last four characters are kept: "4111111111111111" gives "ending in 1111".
			// Math.max lets a shorter entry such as "12" give "ending in 12".
			method.addProperty("display_name_two", "ending in " + number.substring(Math.max(0, number.length() - 4)));
			// A 303 makes the browser fetch the done page with GET.
			return new Reply(303, "text/html", new byte[0], baseUrl + "billing/pay/done");
		}
		// The form posts multipart/form-data so that Request.read parses it. On the add page
		// method is null, and str makes its hidden source_id and name empty.
		return html("<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + baseUrl + "billing/pay/save\">"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + str(grant, "token") + "\">"
				+ "<input type=\"hidden\" name=\"source_id\" value=\"" + str(method, "sourceId") + "\">"
				+ "<p>Name <input name=\"name\" value=\"" + str(method, "display_name_one") + "\"></p>"
				+ "<p>Card or account number <input name=\"number\"></p>"
				+ "<button type=\"submit\">Save</button></form>");
	}

	private static Reply html(String body) {
		return new Reply(200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The small files that the content links to: pictures, the city's zone, bills. */
	private Reply file(String path) throws IOException {
		// "files/guide.pdf" is looked up as the classpath resource "/files/guide.pdf".
		try (InputStream in = CityServer.class.getResourceAsStream("/" + path)) {
			// A missing resource or any path containing ".." answers 404.
			if (in == null || path.contains(".."))
				return new Reply(404, "text/plain", new byte[0]);
			// The type follows the extension; anything that isn't .png, .pdf or .kml is sent as
			// text/html.
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
					: path.endsWith(".kml") ? "application/vnd.google-earth.kml+xml" : "text/html";
			return new Reply(200, type, in.readAllBytes());
		}
	}

	private JsonObject route(String path, Request req) throws TokenExpired {
		// Paths must match exactly. The three keep paths store whatever parts were sent, each
		// under its own kind.
		switch (path) {
			case "city/data": return cityData(req);
			case "waste/material_list": return materialList(req);
			case "waste/material_detail": return materialDetail(req);
			case "waste/suggest_material": return suggestMaterial(req);
			case "waste/save_address": return saveWasteAddress(req);
			case "waste/save_notification": return saveWasteNotification(req);
			case "onp/my_requests": return onpMyRequests(req);
			case "onp/submit": return onpSubmit(req);
			case "user/login": return login(req);
			case "user/update": return updateUser(req);
			case "account/delete": return deleteAccount(req);
			case "opinion/list": return opinionList(req);
			case "notification/list": return notificationList(req);
			case "opinion/rate": return rateOpinion(req);
			case "opinion/submit": return submitOpinion(req);
			case "billing/payment_methods": return paymentMethods(req);
			case "billing/payment_method_url": return paymentMethodUrl(req);
			case "billing/register_account": return registerAccount(req);
			case "billing/accounts": return userAccounts(req);
			case "billing/account_detail": return accountDetail(req);
			case "billing/bill_pdf": return billPdf(req);
			case "rai/report": return keep("reports", req, "Your report has been sent.");
			case "rai/nearest": return nearestReports(req);
			case "rai/list": return reportList(req);
			case "account/submit": return keep("submitted_accounts", req, "Your account has been added.");
			case "business/feedback": return keep("business_feedback", req, "Thank you for your feedback.");
			case "geocoder/address_suggest": return addressSuggest(req, false);
			case "geocoder/waste_address_suggest": return addressSuggest(req, true);
			case "geocoder/address_by_id": return addressById(req);
			case "geocoder/geocode": return geocode(req);
			case "geocoder/reverse_geocode": return reverseGeocode(req);
			default: return null;
		}
	}

	// ---- answers ----------------------------------------------------------------------------

	/** All of the city's content, as the app stores it at its start. */
	private JsonObject cityData(Request req) throws TokenExpired {
		// With needed false a request without a key still gets an answer; only a key that was sent
		// but is unknown is refused.
		user(req, false);
		return reply(1, "", data.getAsJsonObject("city"));
	}

	private JsonObject materialList(Request req) throws TokenExpired {
		user(req, false);
		// The search is a case-insensitive substring, so an empty search matches every material.
		String search = req.text("searchText").trim().toLowerCase(Locale.US);
		List<JsonElement> found = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("materials"))
			if (str(e.getAsJsonObject(), "material_name").toLowerCase(Locale.US).contains(search))
				found.add(e);
		// A missing index counts as 0. With 120 matches and index 100, the page holds items 100 to
		// 119 and Has_more is "no", since 150 is not below 120.
		return page(found, req.integer("index"), MATERIAL_PAGE, found.isEmpty() ? "No material found." : "");
	}

	private JsonObject materialDetail(Request req) throws TokenExpired {
		user(req, false);
		// Found or not, the answer keeps the app's list shape: a one-element array, or code 0 with
		// no data.
		JsonObject material = find(data.getAsJsonArray("materials"), "material_id", req.text("material_id"));
		if (material == null)
			return reply(0, "This material is not in the waste wiki.", null);
		JsonArray list = new JsonArray();
		list.add(material);
		return reply(1, "", list);
	}

	private JsonObject suggestMaterial(Request req) throws TokenExpired {
		// The user id is "" when no session key is sent, and is kept that way with the suggestion.
		String user = user(req, false);
		String name = req.text("searchText").trim();
		if (name.isEmpty())
			return reply(0, "Please type the name of the material.", null);
		JsonObject suggestion = new JsonObject();
		suggestion.addProperty("name", name);
		suggestion.addProperty("menu_id", req.text("menu_id"));
		suggestion.addProperty("user_id", user);
		kept("suggested_materials").add(suggestion);
		return reply(1, "Thank you for suggesting \"" + name + "\".", null);
	}

	/**
	 * Saves (or updates, with waste_address_id) a waste address and answers its pickups: the
	 * collection area of its zip gives each kind's weekday and how often it comes, and the first
	 * pickup is the next such weekday from today.
	 */
	private JsonObject saveWasteAddress(Request req) throws TokenExpired {
		String user = user(req, false);
		// The whole address comes as JSON text in the address_info part; its zip must equal a
		// waste area's zip exactly.
		JsonObject address = req.json("address_info");
		JsonObject area = find(data.getAsJsonArray("waste_areas"), "zip", str(address, "zip"));
		// Unlike other failures, this one carries an empty array as data.
		if (area == null)
			return reply(0, "The city does not collect waste at this address.", new JsonArray());
		String id = str(address, "waste_address_id");
		// An id that was sent but not found, like no id at all, makes a new record with a new id,
		// which the answer then uses.
		JsonObject kept = id.isEmpty() ? null : find(kept("waste_addresses"), "waste_address_id", id);
		if (kept == null) {
			kept = new JsonObject();
			id = String.valueOf(ids.incrementAndGet());
			kept.addProperty("waste_address_id", id);
			kept("waste_addresses").add(kept);
		}
		// Every sent field overwrites the kept one, except the id, which stays as stored.
		for (Map.Entry<String, JsonElement> e : address.entrySet())
			if (!e.getKey().equals("waste_address_id"))
				kept.add(e.getKey(), e.getValue());
		kept.addProperty("user_id", user);
		JsonArray pickups = new JsonArray();
		for (JsonElement e : area.getAsJsonArray("pickups")) {
			JsonObject rule = e.getAsJsonObject();
			// Day names may come in any case: "tuesday" gives TUESDAY. An unknown name throws
			// IllegalArgumentException, which handle turns into a 500.
			DayOfWeek day = DayOfWeek.valueOf(str(rule, "day").toUpperCase(Locale.US));
			JsonObject pickup = new JsonObject();
			pickup.addProperty("category", str(rule, "category"));
			pickup.addProperty("category_id", str(rule, "category_id"));
			// nextOrSame counts today: for a Tuesday pickup the start is today when today is
			// Tuesday, and six days ahead when today is Wednesday.
			pickup.addProperty("start_date", LocalDate.now().with(TemporalAdjusters.nextOrSame(day)).toString());
			pickup.addProperty("waste_address_id", id);
			pickup.addProperty("is_recurring", "yes");
			JsonObject frequency = new JsonObject();
			frequency.addProperty("reccuring_frequency", "WEEKLY");
			frequency.addProperty("number_of_weeks", str(rule, "every_weeks"));
			JsonArray days = new JsonArray();
			// The weekday goes out as its first two letters, e.g. "TU".
			days.add(day.name().substring(0, 2));
			frequency.add("days_of_week", days);
			frequency.add("month_dates", new JsonArray());
			frequency.add("year_dates", new JsonArray());
			pickup.add("frequency_options", frequency);
			pickups.add(pickup);
		}
		return reply(1, "Your waste address has been saved.", pickups);
	}

	/**
	 * Keeps the reminder settings of a saved waste address. This path answers 0 for saved, as
	 * the app reads it.
	 */
	private JsonObject saveWasteNotification(Request req) throws TokenExpired {
		// Here everything, including the session key, sits inside the POST_JSON part.
		JsonObject post = req.json("POST_JSON");
		user(post, false);
		String id = str(post, "waste_address_id");
		if (find(kept("waste_addresses"), "waste_address_id", id) == null)
			return reply(2, "This waste address is not saved.", null);
		JsonArray reminders = kept("waste_notifications");
		// Only one reminder is kept per address: a new save replaces the old one and keeps its id.
		JsonObject old = find(reminders, "waste_address_id", id);
		if (old != null)
			reminders.remove(old);
		post.addProperty("waste_notification_id", old != null ? str(old, "waste_notification_id") : String.valueOf(ids.incrementAndGet()));
		// Removing session_key keeps it out of the stored reminder; the rest of the post is stored
		// as sent.
		post.remove("session_key");
		reminders.add(post);
		return reply(0, "Your reminder settings have been saved.", null);
	}

	private JsonObject onpMyRequests(Request req) throws TokenExpired {
		JsonObject query = req.json("onp_request");
		// The session key is read from the onp_request JSON and must be present.
		String user = user(query, true);
		List<JsonElement> mine = new ArrayList<>();
		for (JsonElement e : kept("onp_requests"))
			if (str(e.getAsJsonObject(), "user_id").equals(user))
				mine.add(e);
		// Index and count are text fields of that JSON; a missing count becomes 0 and gives an
		// empty page.
		return page(mine, toInt(str(query, "index")), toInt(str(query, "count")), mine.isEmpty() ? "You have no requests yet." : "");
	}

	/** The city's notifications and the signed-in user's own, newest first. */
	private JsonObject notificationList(Request req) throws TokenExpired {
		String user = user(req, false);
		List<JsonElement> mine = new ArrayList<>();
		for (JsonElement e : kept("notifications")) {
			String to = str(e.getAsJsonObject(), "user_id");
			// An empty user_id marks a notification for everyone; a signed-out caller has user ""
			// and so gets those as well.
			if (to.isEmpty() || to.equals(user))
				mine.add(e);
		}
		// Dates are compared as text, so the order is newest first only when every date is written
		// year first in fixed widths. Only the copied list is sorted; data keeps its order.
		mine.sort((a, b) -> str(b.getAsJsonObject(), "date").compareTo(str(a.getAsJsonObject(), "date")));
		return page(mine, req.integer("index"), req.integer("count"), mine.isEmpty() ? "No notifications yet." : "");
	}

	/** Keeps an overnight-parking request of the signed-in user. */
	private JsonObject onpSubmit(Request req) throws TokenExpired {
		JsonObject request = req.json("onp_request");
		String user = user(request, true);
		// The first blank required field is named: with dates filled and plate blank, the answer
		// is "The request has no plate."
		for (String field : new String[]{"dates", "plate", "state", "address"})
			if (str(request, field).trim().isEmpty())
				return reply(0, "The request has no " + field + ".", null);
		JsonObject kept = new JsonObject();
		kept.addProperty("request_id", String.valueOf(ids.incrementAndGet()));
		kept.addProperty("user_id", user);
		for (String field : new String[]{"dates", "plate", "state", "make", "model", "color", "vin", "address"})
			kept.addProperty(field, str(request, field));
		kept.addProperty("status", "Received");
		kept("onp_requests").add(kept);
		return reply(1, "Your overnight parking request has been sent.", null);
	}

	/** Signs a user in: the session key and the user. */
	private JsonObject login(Request req) {
		// The e-mail is trimmed and the password is not, so spaces around a password make it fail.
		String session = signIn(req.text("email").trim(), req.text("password"));
		if (session == null)
			return reply(0, "The e-mail or the password is wrong.", null);
		// The copy keeps the stored user intact when the password is removed from the answer; this
		// find can't miss, because signIn just matched the same e-mail.
		JsonObject user = find(data.getAsJsonArray("users"), "email", req.text("email").trim()).deepCopy();
		user.remove("password");
		JsonObject out = new JsonObject();
		out.addProperty("session_key", session);
		out.add("user", user);
		return reply(1, "Welcome, " + str(user, "first_name") + ".", out);
	}

	/**
	 * Changes the signed-in user's name and phone, or, for a password change (it sends
	 * current_password), their password: the user as kept now.
	 */
	private JsonObject updateUser(Request req) throws TokenExpired {
		// With needed true, userOf either returns a known user id or throws, so a missing key
		// gives a 401 here.
		JsonObject user = find(data.getAsJsonArray("users"), "user_id", user(req, true));
		// The mere presence of current_password picks the password branch, even when it is empty,
		// and an empty one is refused.
		if (req.parts.containsKey("current_password")) {
			if (req.text("current_password").isEmpty() || !str(user, "password").equals(req.text("current_password")))
				return reply(0, "The current password is wrong.", null);
			user.addProperty("password", req.text("new_password"));
		} else {
			// A field that isn't sent becomes empty text, so each save should carry all three.
			for (String key : new String[]{"first_name", "last_name", "phone"})
				user.addProperty(key, req.text(key).trim());
		}
		JsonObject out = user.deepCopy();
		out.remove("password");
		return reply(1, "Your profile has been saved.", out);
	}

	private JsonObject opinionList(Request req) throws TokenExpired {
		// Every opinion is listed with no date filter; a missing count gives an empty page.
		user(req, false);
		List<JsonElement> all = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("opinions"))
			all.add(e);
		return page(all, req.integer("index"), req.integer("count"), all.isEmpty() ? "No opinions yet." : "");
	}

	/**
	 * Counts one like or dislike a device for an opinion: a second vote of the device changes its
	 * first. Answers the opinion's counts.
	 */
	private JsonObject rateOpinion(Request req) throws TokenExpired {
		user(req, false);
		JsonObject opinion = find(data.getAsJsonArray("opinions"), "opinion_id", req.text("opinion_id"));
		if (opinion == null)
			return reply(0, "This opinion is closed.", null);
		// Any vote other than "like" counts as a dislike.
		String vote = req.text("vote").equals("like") ? "total_likes" : "total_dislikes";
		// One vote is remembered per opinion and device, keyed "opinionId/deviceId" in the shared
		// opinion_votes object.
		String voter = req.text("opinion_id") + "/" + req.text("device_id");
		JsonObject votes = data.has("opinion_votes") ? data.getAsJsonObject("opinion_votes") : new JsonObject();
		data.add("opinion_votes", votes);
		String before = str(votes, voter);
		// A device's first like raises total_likes and records it. A later dislike lowers likes by
		// one and raises dislikes by one. Repeating the current vote changes nothing.
		if (!before.equals(vote)) {
			if (!before.isEmpty())
				opinion.addProperty(before, toInt(str(opinion, before)) - 1);
			opinion.addProperty(vote, toInt(str(opinion, vote)) + 1);
			votes.addProperty(voter, vote);
		}
		JsonObject counts = new JsonObject();
		// Counts go out as text through str, so a stored 3 answers "3".
		counts.addProperty("total_likes", str(opinion, "total_likes"));
		counts.addProperty("total_dislikes", str(opinion, "total_dislikes"));
		return reply(1, "", counts);
	}

	/** A user's opinion, added to the list from today. */
	private JsonObject submitOpinion(Request req) throws TokenExpired {
		String user = user(req, false);
		if (req.text("title").trim().isEmpty())
			return reply(0, "Please give your opinion a title.", null);
		JsonObject opinion = new JsonObject();
		// Opinion ids take the shared counter with an "o" prefix, e.g. "o1005".
		opinion.addProperty("opinion_id", "o" + ids.incrementAndGet());
		opinion.addProperty("title", req.text("title").trim());
		opinion.addProperty("description", req.text("description"));
		// withNano(0) drops the fraction of a second, and the T is replaced with a space to give
		// the "date time" form used by end_date.
		opinion.addProperty("start_date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		// end_date is expected as a day alone; the time 17:00:00 is appended to it.
		opinion.addProperty("end_date", req.text("end_date") + " 17:00:00");
		JsonObject author = find(data.getAsJsonArray("users"), "user_id", user);
		// An author missing from users is shown as "A resident".
		opinion.addProperty("user_name", author == null ? "A resident" : str(author, "first_name") + " " + str(author, "last_name"));
		opinion.addProperty("total_likes", "0");
		opinion.addProperty("total_dislikes", "0");
		data.getAsJsonArray("opinions").add(opinion);
		return reply(1, "Thank you. Your opinion has been added.", null);
	}

	private JsonObject paymentMethods(Request req) throws TokenExpired {
		// The key sits inside the POST_JSON part and is required.
		String user = user(req.json("POST_JSON"), true);
		JsonArray mine = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("payment_methods"))
			if (str(e.getAsJsonObject(), "user_id").equals(user)) {
				// Each method is copied, so removing user_id from the answer leaves the stored one
				// intact.
				JsonObject method = e.getAsJsonObject().deepCopy();
				method.remove("user_id");
				mine.add(method);
			}
		return reply(1, mine.size() == 0 ? "No payment methods saved." : "", mine);
	}

	/**
	 * The pages where the user adds a payment method or edits one, with a token for this user.
	 */
	private JsonObject paymentMethodUrl(Request req) throws TokenExpired {
		JsonObject post = req.json("POST_JSON");
		String user = user(post, true);
		// Each call makes a new token tied to the user. paymentPage finds it again in
		// payment_tokens to know whose method a form saves.
		String token = UUID.randomUUID().toString();
		JsonObject grant = new JsonObject();
		grant.addProperty("token", token);
		grant.addProperty("user_id", user);
		kept("payment_tokens").add(grant);
		JsonObject urls = new JsonObject();
		urls.addProperty("add_url", baseUrl + "billing/pay/add?token=" + token);
		String source = str(post, "source_id");
		// edit_url is empty unless source_id was sent.
		urls.addProperty("edit_url", source.isEmpty() ? "" : baseUrl + "billing/pay/edit?token=" + token + "&source_id=" + source);
		urls.addProperty("token", token);
		return reply(1, "", urls);
	}

	/**
	 * Links the utility account whose details match every answer of the questionnaire to the
	 * signed-in user.
	 */
	private JsonObject registerAccount(Request req) throws TokenExpired {
		JsonObject post = req.json("POST_JSON");
		String user = user(post, true);
		// Each answer names an account field by key and gives the expected value.
		JsonArray answers = post.has("questionnaire") ? post.getAsJsonArray("questionnaire") : new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ub_accounts")) {
			JsonObject account = e.getAsJsonObject();
			// Match starts false for an empty questionnaire, so no answers link nothing. Otherwise
			// every answer must equal its field, ignoring case and surrounding spaces in the
			// answer, and the first such account in data is linked.
			boolean match = answers.size() > 0;
			for (JsonElement a : answers)
				match &= str(account, str(a.getAsJsonObject(), "key")).equalsIgnoreCase(str(a.getAsJsonObject(), "value").trim());
			if (match) {
				account.addProperty("user_id", user);
				JsonObject basic = new JsonObject();
				for (String key : new String[]{"account_number", "account_type", "display_name", "service_address", "service_city", "service_state", "service_zip"})
					basic.addProperty(key, str(account, key));
				JsonObject financial = new JsonObject();
				financial.addProperty("balance", balance(account));
				JsonObject out = new JsonObject();
				out.add("AccountBasic", basic);
				out.add("AccountFinancial", financial);
				return reply(1, "Your account has been linked.", out);
			}
		}
		return reply(0, "No account matches these answers.", null);
	}

	/** The reports kept in a category, as the report page shows them on its map. */
	private JsonObject nearestReports(Request req) throws TokenExpired {
		// Reports are picked by category_id alone; no point sent is read.
		user(req, false);
		JsonArray found = new JsonArray();
		for (JsonElement e : kept("reports"))
			if (str(e.getAsJsonObject(), "category_id").equals(req.text("category_id")))
				found.add(issue(e.getAsJsonObject()));
		return reply(1, "", found);
	}

	/** All the reports kept, newest first, paged. */
	private JsonObject reportList(Request req) throws TokenExpired {
		user(req, false);
		List<JsonElement> issues = new ArrayList<>();
		for (JsonElement e : kept("reports"))
			issues.add(0, issue(e.getAsJsonObject()));
		return page(issues, req.integer("index"), req.integer("count"), issues.isEmpty() ? "No reports yet." : "");
	}

	/** A kept report as the app reads a reported issue. */
	private JsonObject issue(JsonObject report) {
		{
			// Status and colour are fixed. Coordinates come from the report's stored text parts,
			// and a missing or unreadable one becomes 0.
			JsonObject issue = new JsonObject();
			issue.addProperty("issue_id", str(report, "id"));
			issue.addProperty("issue_name", str(report, "description"));
			issue.addProperty("issue_address", str(report, "address"));
			issue.addProperty("issue_status", "Received");
			issue.addProperty("issue_status_colorcode", "#F9A825");
			issue.addProperty("issue_description", str(report, "description"));
			issue.addProperty("latitude", toDouble(str(report, "latitude")));
			issue.addProperty("longitude", toDouble(str(report, "longitude")));
			issue.addProperty("issue_latitude", toDouble(str(report, "latitude")));
			issue.addProperty("issue_longitude", toDouble(str(report, "longitude")));
			// sent_at holds seconds since the epoch as text; toInt turns it into the number the
			// app reads.
			issue.addProperty("issue_submitted_date", toInt(str(report, "sent_at")));
			JsonArray images = new JsonArray();
			// A report sent with a file part named "file" was stored with "file_file", and is
			// shown with the placeholder picture.
			if (report.has("file_file"))
				images.add(baseUrl + "files/placeholder.png");
			issue.add("issue_image", images);
			return issue;
		}
	}

	/**
	 * Trims first; "" or any text that isn't a number gives 0.
	 */
	static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The signed-in user's accounts: utility accounts under "UB", waste addresses under "WA". */
	private JsonObject userAccounts(Request req) throws TokenExpired {
		// Utility accounts go out as stored, every field included; waste addresses are reshaped
		// into the same account fields.
		String user = user(req, true);
		JsonArray utility = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ub_accounts"))
			if (str(e.getAsJsonObject(), "user_id").equals(user))
				utility.add(e);
		JsonArray waste = new JsonArray();
		for (JsonElement e : kept("waste_addresses")) {
			JsonObject address = e.getAsJsonObject();
			if (!str(address, "user_id").equals(user))
				continue;
			JsonObject account = new JsonObject();
			account.addProperty("account_number", str(address, "waste_address_id"));
			account.addProperty("account_type", "WA");
			account.addProperty("service_address", str(address, "street_address"));
			account.addProperty("service_city", str(address, "city"));
			account.addProperty("service_state", str(address, "state"));
			account.addProperty("service_zip", str(address, "zip"));
			// An address without coordinates gives JsonNull here, since Gson stores a null value
			// added to an object as JsonNull.
			account.add("latitude", address.get("latitude"));
			account.add("longitude", address.get("longitude"));
			waste.add(account);
		}
		JsonObject out = new JsonObject();
		out.add("UB", utility);
		out.add("WA", waste);
		return reply(1, "", out);
	}

	/** Unlinks a utility account ("UB:number") or drops a waste address ("WA:id") of the user. */
	private JsonObject deleteAccount(Request req) throws TokenExpired {
		String user = user(req, true);
		// "UB:12345" gives "12345". Without a colon, indexOf gives -1 and the whole text is used.
		String number = req.text("account_identifier").substring(req.text("account_identifier").indexOf(':') + 1);
		// Any type other than "UB" is treated as a waste address.
		boolean utility = req.text("account_type").equals("UB");
		JsonArray accounts = utility ? data.getAsJsonArray("ub_accounts") : kept("waste_addresses");
		JsonObject account = find(accounts, utility ? "account_number" : "waste_address_id", number);
		if (account == null || !str(account, "user_id").equals(user))
			return reply(0, "This account is not linked to you.", null);
		// A utility account stays in data and only loses its link; a waste address is removed
		// outright.
		if (utility)
			account.remove("user_id");
		else
			accounts.remove(account);
		return reply(1, "The account has been removed.", null);
	}

	/**
	 * A linked account's balance and its bills and payments; each one's date is its billing
	 * period's, so many days before today.
	 */
	private JsonObject accountDetail(Request req) throws TokenExpired {
		String user = user(req, true);
		JsonObject account = find(data.getAsJsonArray("ub_accounts"), "account_number", req.text("account_number"));
		if (account == null || !str(account, "user_id").equals(user))
			return reply(0, "This account is not linked to you.", null);
		JsonArray transactions = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ub_transactions")) {
			// The copy gets a fresh date each time without storing it, so days_ago 30 always gives
			// the day 30 days before today, as yyyy-MM-dd. Every transaction of the account must
			// have days_ago.
			JsonObject t = e.getAsJsonObject().deepCopy();
			if (!str(t, "account_number").equals(str(account, "account_number")))
				continue;
			t.addProperty("date", LocalDate.now().minusDays(t.get("days_ago").getAsLong()).toString());
			transactions.add(t);
		}
		JsonObject out = new JsonObject();
		out.addProperty("balance", balance(account));
		out.add("transactions", transactions);
		return reply(1, "", out);
	}

	/** What the account owes: its bills less its payments. */
	private double balance(JsonObject account) {
		double balance = 0;
		for (JsonElement e : data.getAsJsonArray("ub_transactions"))
			if (str(e.getAsJsonObject(), "account_number").equals(str(account, "account_number")))
				balance += e.getAsJsonObject().get("amount").getAsDouble();
		// Rounded to cents: 12.3456 gives 1234.56, which rounds to 1235 and becomes 12.35.
		return Math.round(balance * 100) / 100.0;
	}

	/** Where a bill's PDF is; payments have none. */
	private JsonObject billPdf(Request req) throws TokenExpired {
		user(req, true);
		JsonObject t = find(data.getAsJsonArray("ub_transactions"), "transaction_id", req.text("transaction_id"));
		// Only a transaction of type "bill" has a PDF, and every bill answers the same file,
		// files/guide.pdf.
		if (t == null || !str(t, "type").equals("bill"))
			return reply(0, "This transaction has no bill.", null);
		JsonObject out = new JsonObject();
		out.addProperty("pdf_url", baseUrl + "files/guide.pdf");
		return reply(1, "", out);
	}

	/** Keeps what was sent, parts and file, under a new id. */
	private JsonObject keep(String kind, Request req, String message) throws TokenExpired {
		String user = user(req, false);
		JsonObject item = new JsonObject();
		String id = String.valueOf(ids.incrementAndGet());
		item.addProperty("id", id);
		item.addProperty("user_id", user);
		item.addProperty("sent_at", String.valueOf(System.currentTimeMillis() / 1000));
		// Every text part is stored except those whose names begin with "session", which keeps the
		// session key out.
		for (Map.Entry<String, String> part : req.parts.entrySet())
			if (!part.getKey().startsWith("session"))
				item.addProperty(part.getKey(), part.getValue());
		// Files are stored only as their length in bytes: a 2048-byte part named "file" becomes
		// "file_file": 2048.
		for (Map.Entry<String, byte[]> file : req.files.entrySet())
			item.addProperty("file_" + file.getKey(), file.getValue().length);
		kept(kind).add(item);
		JsonObject out = new JsonObject();
		out.addProperty("id", id);
		return reply(1, message, out);
	}

	private JsonObject addressSuggest(Request req, boolean wasteOnly) throws TokenExpired {
		user(req, false);
		String text = req.text("address").trim().toLowerCase(Locale.US);
		JsonArray found = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("addresses")) {
			JsonObject a = e.getAsJsonObject();
			// For waste, an address counts only when its zipcode is a waste area's zip.
			if (wasteOnly && find(data.getAsJsonArray("waste_areas"), "zip", str(a, "zipcode")) == null)
				continue;
			// Unlike the material search, empty text matches no address.
			if (!text.isEmpty() && str(a, "formatted_address").toLowerCase(Locale.US).contains(text)) {
				JsonObject s = a.deepCopy();
				// the suggestion names the address; its details come from address_by_id
				for (String key : new String[]{"unit", "addressline1", "addressline2"})
					s.remove(key);
				// The flag tells the app to fetch the full address through address_by_id.
				s.addProperty("additional_call_required", "yes");
				found.add(s);
			}
		}
		// No match gives code 0 with an empty array rather than no data.
		return reply(found.size() > 0 ? 1 : 0, found.size() > 0 ? "" : "No address matches.", found);
	}

	private JsonObject addressById(Request req) throws TokenExpired {
		user(req, false);
		JsonObject a = find(data.getAsJsonArray("addresses"), "address_id", req.text("address_id"));
		return a == null ? reply(0, "Address not found.", new JsonArray()) : one(a);
	}

	/** The address whose street and zip both stand in the text. */
	private JsonObject geocode(Request req) throws TokenExpired {
		user(req, false);
		String text = req.text("address").toLowerCase(Locale.US);
		for (JsonElement e : data.getAsJsonArray("addresses")) {
			JsonObject a = e.getAsJsonObject();
			// The first address in data whose street and zip both appear in the lowercased text
			// wins.
			if (text.contains(str(a, "streetaddress").toLowerCase(Locale.US)) && text.contains(str(a, "zipcode")))
				return one(a);
		}
		return reply(0, "This address could not be found.", new JsonArray());
	}

	/** The nearest address to the point. */
	private JsonObject reverseGeocode(Request req) throws TokenExpired {
		user(req, false);
		// A missing or unreadable coordinate throws NumberFormatException, which becomes a 500.
		double lat = Double.parseDouble(req.text("latitude"));
		double lng = Double.parseDouble(req.text("longitude"));
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : data.getAsJsonArray("addresses")) {
			JsonObject a = e.getAsJsonObject();
			// The distance is the squared difference in degrees with no curvature, which is enough
			// to rank nearby points; on a tie the earlier address stays.
			double d = Math.pow(a.get("latitude").getAsDouble() - lat, 2) + Math.pow(a.get("longitude").getAsDouble() - lng, 2);
			if (d < best) {
				best = d;
				nearest = a;
			}
		}
		return nearest == null ? reply(0, "No address here.", new JsonArray()) : one(nearest);
	}

	// ---- helpers ----------------------------------------------------------------------------

	/**
	 * The signed-in user of the session key sent, "" when none is sent; an unknown key, or none
	 * where one is needed, is a TokenExpired.
	 */
	private String user(Request req, boolean needed) throws TokenExpired {
		// sessionkey wins over session_key when both are sent.
		String key = req.text("sessionkey").isEmpty() ? req.text("session_key") : req.text("sessionkey");
		return userOf(key, needed);
	}

	private String user(JsonObject json, boolean needed) throws TokenExpired {
		String key = str(json, "sessionkey").isEmpty() ? str(json, "session_key") : str(json, "sessionkey");
		return userOf(key, needed);
	}

	private String userOf(String key, boolean needed) throws TokenExpired {
		// With no key and none needed the user is "". With no key where one is needed, the lookup
		// of "" fails below and throws. A key that was sent but is unknown always throws.
		if (key.isEmpty() && !needed)
			return "";
		String user = sessions.get(key);
		if (user == null)
			throw new TokenExpired();
		return user;
	}

	private static JsonObject page(List<JsonElement> items, int index, int count, String emptyMessage) {
		JsonArray page = new JsonArray();
		// The start is clamped to 0 and the page holds at most count items: with 7 items, index 5
		// and count 5 give items 5 and 6.
		for (int i = Math.max(index, 0); i < items.size() && page.size() < count; i++)
			page.add(items.get(i));
		JsonObject out = reply(1, emptyMessage, page);
		// Has_more uses the index as sent: index 5 and count 5 over 7 items give "no", while index
		// 0 gives "yes".
		out.addProperty("Has_more", index + count < items.size() ? "yes" : "no");
		return out;
	}

	private static JsonObject one(JsonObject item) {
		JsonArray list = new JsonArray();
		list.add(item);
		return reply(1, "", list);
	}

	/**
	 * The envelope every JSON answer shares; response_data is left out when data is null.
	 */
	static JsonObject reply(int code, String message, JsonElement data) {
		JsonObject out = new JsonObject();
		out.addProperty("response_code", code);
		out.addProperty("response_message", message);
		if (data != null)
			out.add("response_data", data);
		return out;
	}

	public static JsonObject find(JsonArray array, String key, String value) {
		// Values compare as text through str, so a stored 1001 matches "1001". A value of ""
		// matches the first element that lacks the key. Every element must be an object.
		for (JsonElement e : array)
			if (str(e.getAsJsonObject(), key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	static String str(JsonObject obj, String key) {
		JsonElement e = obj == null ? null : obj.get(key);
		// A null object or a missing or null field gives "". Primitives give their text (12 gives
		// "12"), and arrays or objects give their JSON.
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int toInt(String s) {
		try {
			// "3.5", "" and other text that isn't an integer give 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A multipart/form-data request: its text parts and its files. */
	static final class Request {
		/**
		 * Query parameters go in first, so a form part with the same name replaces one.
		 */
		final Map<String, String> parts = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String text(String name) {
			String v = parts.get(name);
			return v == null ? "" : v;
		}

		int integer(String name) {
			return toInt(text(name));
		}

		JsonObject json(String name) {
			String v = text(name);
			// Malformed JSON, or JSON that isn't an object, throws and becomes a 500; an empty
			// part gives an empty object.
			return v.isEmpty() ? new JsonObject() : JsonParser.parseString(v).getAsJsonObject();
		}

		static Request read(HttpExchange exchange) throws IOException {
			Request request = new Request();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
				for (String pair : query.split("&"))
					request.parts.put(java.net.URLDecoder.decode(pair.substring(0, Math.max(pair.indexOf('='), 0)), "UTF-8"),
							java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			// The body is read in full even when it isn't multipart; other body types, such as
			// URL-encoded forms, are then ignored.
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart/"))
				return request;
			// The header's boundary, quotes removed, gets the "--" that prefixes each delimiter:
			// boundary="abc" gives "--abc".
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			// ISO-8859-1 keeps one char a byte, so the offsets found in the text hold in the bytes
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			int at = raw.indexOf(boundary);
			while (at >= 0) {
				int start = at + boundary.length();
				// "--" right after a delimiter marks the closing one, which ends the parts.
				if (raw.startsWith("--", start))
					break;
				int headersEnd = raw.indexOf("\r\n\r\n", start);
				// The CRLF before the next delimiter belongs to it, so the part's value ends
				// before that CRLF.
				int next = raw.indexOf("\r\n" + boundary, headersEnd);
				if (headersEnd < 0 || next < 0)
					break;
				String headers = raw.substring(start, headersEnd);
				String name = attribute(headers, "name");
				String file = attribute(headers, "filename");
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				// Values are copied from the raw bytes, so file contents stay as sent, and text
				// parts are decoded as UTF-8 from them.
				value.write(body, headersEnd + 4, next - headersEnd - 4);
				// Any part with a filename, even an empty one, goes to files; other named parts
				// become text.
				if (file != null)
					request.files.put(name, value.toByteArray());
				else if (name != null)
					request.parts.put(name, new String(value.toByteArray(), StandardCharsets.UTF_8));
				// Skipping the CRLF lands at on the next delimiter.
				at = next + 2;
			}
			return request;
		}

		private static String attribute(String headers, String key) {
			// The space or semicolon before the key keeps "name" from matching inside "filename":
			// for form-data; name="photo"; filename="a.png", name gives "photo".
			int i = headers.indexOf(" " + key + "=\"");
			if (i < 0)
				i = headers.indexOf(";" + key + "=\"");
			if (i < 0)
				return null;
			// The value starts after the separator, the key, "=" and the quote, three characters
			// besides the key, and runs to the next quote.
			int from = i + key.length() + 3;
			return headers.substring(from, headers.indexOf('"', from));
		}
	}
}
