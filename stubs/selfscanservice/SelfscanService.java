// Stand-in for the Selfscan web service: a small working replacement of the server the SDK talks to. An HTTP
// server on a loopback port chosen at start, answering the SDK's request classes. It keeps
// trips in memory, prices them from catalogue.json and serves each trip's offline item database.
package selfscanservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfscanService {
	static final String SERVICE_VERSION = "2.6.0.0";
	// ErrorCode values: 0-6 as com.sytevel.selfscan.internal.ErrorCode numbers them; 7-11 are this server's
	// own further codes, which the client reads as Unknown (a web-service error).
	static final int UNKNOWN = 0, APP_VERSION_OUT_OF_DATE = 1, CARD_NOT_REGISTERED = 2, CARD_BLOCKED = 3,
			UNIQUE_ITEM_ALREADY_SCANNED = 5, ITEM_NOT_FOUND = 6, ITEM_NOT_ALLOWED = 7, SESSION_NOT_FOUND = 8,
			SESSION_FINISHED = 9, INVALID_ARGUMENT = 10, SHOPPING_LIST_NOT_FOUND = 11;
	/** Rescan rule: a finished trip is rescanned when it holds more than this many items, or an item marked "Rescan". */
	static final int RESCAN_ABOVE_ITEMS = 5;

	/** A refusal, answered as {"Result":false,"ErrorCode":code,"Text":message}. */
	private static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private static final class Line {
		String guid, linkGuid, barcode;
		int quantity;
		Catalogue.Priced priced;
	}

	private static final class Trip {
		String id, language;
		JSONObject card;
		boolean finished;
		final LinkedHashMap<String, Line> lines = new LinkedHashMap<String, Line>();
		final List<String> log = new ArrayList<String>();
	}

	private final Catalogue catalogue;
	private final Map<String, Trip> trips = new HashMap<String, Trip>();
	private HttpServer server;

	public SelfscanService() throws IOException, JSONException {
		catalogue = new Catalogue(SelfscanService.class.getResourceAsStream("catalogue.json"));
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/selfscan/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/selfscan";
	}

	/** The lines the SDK sent to Log for this trip. */
	public synchronized List<String> getLogLines(String sessionId) {
		return trips.containsKey(sessionId) ? new ArrayList<String>(trips.get(sessionId).log) : new ArrayList<String>();
	}

	/** The trip's ticket as the server holds it (the Ticket.Items lines of its replies). */
	public synchronized JSONArray getTicket(String sessionId) throws JSONException {
		return ticket(trips.get(sessionId));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/selfscan/".length());
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				params.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		String text = new String(body.toByteArray(), StandardCharsets.UTF_8);

		byte[] reply;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("OfflineData/")) {
				Trip trip = trips.get(path.substring("OfflineData/".length()).replace(".db3", ""));
				if (trip == null || trip.finished) {
					throw new Refusal(SESSION_NOT_FOUND, "No offline database for " + path);
				}
				reply = catalogue.offlineDatabase();
				type = "application/octet-stream";
			} else {
				reply = operation(path, params, text).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			int code = e instanceof Refusal ? ((Refusal) e).code : UNKNOWN;
			try {
				reply = new JSONObject().put("Result", false).put("ErrorCode", code).put("Text", String.valueOf(e.getMessage()))
						.toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException never) {
				reply = new byte[0];
			}
			status = path.startsWith("OfflineData/") ? 404 : 200;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private JSONObject operation(String name, Map<String, String> params, String body) throws Exception {
		switch (name) {
			case "GetVersion":
				return getVersion(params.get("appVersion"));
			case "StartTrip":
				return startTrip(params.get("customerCardNumber"), params.get("storeIdentifier"), params.get("language"));
			case "GetItemInfo":
				return getItemInfo(trip(params), params.get("barcode"));
			case "AddItem":
				return addItem(trip(params), params.get("scanIndex"), params.get("barcode"), number(params.get("quantity")),
						params.get("linkedScanIndex"), params.get("linkedBarcode"));
			case "RemoveItem":
				return removeItem(trip(params), params.get("scanIndex"), number(params.get("quantity")),
						"true".equalsIgnoreCase(params.get("removeLinkedItem")));
			case "GetCoupons":
				return getCoupons(trip(params));
			case "GetShoppingListItems":
				return getShoppingListItems(trip(params), params.get("listId"));
			case "Finish":
				return finish(trip(params), number(params.get("posNumber")), body);
			case "Sync":
				return sync(trip(params), new JSONObject(body));
			case "Log":
				return log(trip(params), body);
			default:
				throw new Refusal(UNKNOWN, "Unknown operation " + name);
		}
	}

	private static int number(String value) throws Refusal {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Refusal(INVALID_ARGUMENT, "Not a number: " + value);
		}
	}

	private Trip trip(Map<String, String> params) throws Refusal {
		Trip trip = trips.get(params.get("sessionId"));
		if (trip == null) {
			throw new Refusal(SESSION_NOT_FOUND, "Unknown shopping trip " + params.get("sessionId"));
		}
		if (trip.finished) {
			throw new Refusal(SESSION_FINISHED, "Shopping trip " + trip.id + " is finished");
		}
		return trip;
	}

	/** Compares a.b.c.d versions part by part. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}

	private JSONObject getVersion(String appVersion) throws Exception {
		String minimum = catalogue.data.getString("MinAppVersion");
		if (appVersion != null && appVersion.matches("\\d+(\\.\\d+)*") && compareVersions(appVersion, minimum) < 0) {
			throw new Refusal(APP_VERSION_OUT_OF_DATE, "Current Appversion is out of date: " + appVersion + ", needed " + minimum);
		}
		return new JSONObject().put("Result", true).put("Text", "Selfscan Service Version: " + SERVICE_VERSION);
	}

	private JSONObject startTrip(String cardNumber, String storeId, String language) throws Exception {
		JSONObject card = catalogue.find("Cards", "Number", String.valueOf(cardNumber));
		if (card == null) {
			throw new Refusal(CARD_NOT_REGISTERED, "Customer card " + cardNumber + " is not registered");
		}
		if (card.optBoolean("Blocked")) {
			throw new Refusal(CARD_BLOCKED, "Customer card " + cardNumber + " is blocked");
		}
		JSONObject store = catalogue.find("Stores", "Id", String.valueOf(storeId));
		if (store == null) {
			throw new Refusal(INVALID_ARGUMENT, "Unknown store " + storeId);
		}
		Trip trip = new Trip();
		trip.id = UUID.randomUUID().toString();
		trip.card = card;
		trip.language = language == null ? "" : language;
		trips.put(trip.id, trip);

		JSONArray lists = new JSONArray();
		for (int i = 0; i < card.getJSONArray("Lists").length(); i++) {
			JSONObject list = catalogue.find("ShoppingLists", "ListId", card.getJSONArray("Lists").getString(i));
			lists.put(new JSONObject().put("ListId", list.getInt("ListId")).put("ShoppingListName", list.getString("Name")));
		}
		JSONArray parameters = new JSONArray().put(new JSONObject().put("Name", "TRIMLEADINGZEROES").put("Value", "TRUE"));
		JSONObject messages = catalogue.data.getJSONObject("ItemMessages");
		for (Iterator<String> numbers = messages.keys(); numbers.hasNext(); ) {
			String number = numbers.next();
			parameters.put(new JSONObject().put("Name", "ITEMMESSAGE" + number).put("Value", messages.getString(number)));
		}
		JSONArray events = new JSONArray().put(media(trip, 0, "", "Welcome " + card.getString("Name"),
				"Self-scan at " + store.getString("Location"), 1));
		return new JSONObject().put("Result", true)
				.put("Session", new JSONObject().put("SessionId", trip.id)
						.put("DatabaseUrl", getBaseUrl() + "/OfflineData/" + trip.id + ".db3")
						.put("StoreLocation", store.getString("Location")))
				.put("MyModuleInfo", new JSONObject()
						.put("CouponsAvailable", catalogue.data.getJSONArray("Coupons").length() > 0)
						.put("ShoppingListsAvailable", lists.length() > 0)
						.put("ShoppingListNames", lists))
				.put("ParameterInformation", parameters)
				.put("EventInformation", events);
	}

	private static JSONObject media(Trip trip, int infoId, String barcode, String title, String text, int type) throws JSONException {
		return new JSONObject().put("InfoId", infoId).put("Barcode", barcode).put("Title", title).put("Text", text)
				.put("MediaFile", "").put("LanguageCode", trip.language).put("InformationType", type);
	}

	/** The item's own information plus its coupon, as MediaItem objects. */
	private JSONArray information(Trip trip, JSONObject item) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray info = item.optJSONArray("Info");
		for (int i = 0; info != null && i < info.length(); i++) {
			JSONObject entry = info.getJSONObject(i);
			result.put(media(trip, entry.getInt("InfoId"), item.getString("Barcode"), entry.getString("Title"),
					entry.getString("Text"), entry.getInt("Type")));
		}
		JSONObject coupon = catalogue.find("Coupons", "Barcode", item.getString("Barcode"));
		if (coupon != null) {
			result.put(media(trip, coupon.getInt("InfoId"), coupon.getString("Barcode"), coupon.getString("Title"),
					coupon.getString("Text"), 0));
		}
		return result;
	}

	/** Coupon discount per piece, never more than the piece price. */
	private int discount(Catalogue.Priced priced) throws JSONException {
		JSONObject coupon = catalogue.find("Coupons", "Barcode", priced.item.getString("Barcode"));
		return coupon == null ? 0 : Math.min(coupon.getInt("Discount"), priced.piecePrice);
	}

	private Catalogue.Priced resolve(String barcode) throws Exception {
		Catalogue.Priced priced = barcode == null ? null : catalogue.resolve(barcode);
		if (priced == null) {
			throw new Refusal(ITEM_NOT_FOUND, "Item " + barcode + " not found");
		}
		return priced;
	}

	private JSONObject getItemInfo(Trip trip, String barcode) throws Exception {
		Catalogue.Priced priced = resolve(barcode);
		JSONObject item = priced.item;
		int discount = discount(priced);
		JSONArray linked = new JSONArray();
		int multiPack = 0;
		JSONArray links = item.optJSONArray("Links");
		for (int i = 0; links != null && i < links.length(); i++) {
			JSONObject link = links.getJSONObject(i);
			linked.put(new JSONObject().put("LinkedBarcode", link.getString("Barcode"))
					.put("Description", catalogue.item(link.getString("Barcode")).getString("Description"))
					.put("MultiPackCount", link.getInt("Count")));
			multiPack = Math.max(multiPack, link.getInt("Count"));
		}
		return new JSONObject().put("Result", true).put("ItemInfo", new JSONObject().put("Barcode", barcode)
				.put("Description", item.getString("Description")).put("PiecePrice", priced.piecePrice)
				.put("Price", priced.piecePrice - discount).put("Discount", discount)
				.put("Deposit", item.optBoolean("Deposit") ? priced.piecePrice : 0)
				.put("IsAllowed", item.optBoolean("Allowed", true)).put("IsVisible", true)
				.put("AllowMultiply", item.optBoolean("AllowMultiply", true)).put("MultiPackCount", multiPack)
				.put("AdditionalInformation", information(trip, item)).put("LinkedItems", linked));
	}

	private Line line(String guid, String barcode, int quantity) throws Exception {
		Line line = new Line();
		line.guid = guid;
		line.linkGuid = "";
		line.barcode = barcode;
		line.quantity = quantity;
		line.priced = resolve(barcode);
		return line;
	}

	private JSONObject addItem(Trip trip, String scanIndex, String barcode, int quantity, String linkedScanIndex,
			String linkedBarcode) throws Exception {
		if (scanIndex == null || scanIndex.isEmpty() || quantity < 1) {
			throw new Refusal(INVALID_ARGUMENT, "A scan index and a quantity of at least 1 are needed");
		}
		Line line = line(scanIndex, barcode, quantity);
		JSONObject item = line.priced.item;
		if (!item.optBoolean("Allowed", true)) {
			throw new Refusal(ITEM_NOT_ALLOWED, item.getString("Description") + " may not be self-scanned");
		}
		if (item.optBoolean("Unique")) {
			for (Line other : trip.lines.values()) {
				if (other.priced.item == item) {
					throw new Refusal(UNIQUE_ITEM_ALREADY_SCANNED, item.getString("Description") + " is already on the ticket");
				}
			}
		}
		Line child = null;
		if (linkedBarcode != null && !linkedBarcode.isEmpty()) {
			child = line(linkedScanIndex == null || linkedScanIndex.isEmpty() ? UUID.randomUUID().toString() : linkedScanIndex,
					linkedBarcode, 1);
			line.linkGuid = child.guid;
		}
		trip.lines.put(line.guid, line);
		if (child != null) {
			trip.lines.put(child.guid, child);
		}
		return ticketReply(trip, scanIndex).put("EventInformation", information(trip, item));
	}

	private JSONObject removeItem(Trip trip, String scanIndex, int quantity, boolean removeLinked) throws Exception {
		Line line = trip.lines.get(scanIndex);
		if (line == null) {
			throw new Refusal(ITEM_NOT_FOUND, "No ticket line " + scanIndex);
		}
		if (quantity < 1 || quantity > line.quantity) {
			throw new Refusal(INVALID_ARGUMENT, "Cannot remove " + quantity + " of " + line.quantity);
		}
		if (removeLinked && !line.linkGuid.isEmpty()) {
			trip.lines.remove(line.linkGuid);
			line.linkGuid = "";
		}
		line.quantity -= quantity;
		if (line.quantity == 0) {
			trip.lines.remove(scanIndex);
			for (Line parent : trip.lines.values()) {
				if (parent.linkGuid.equals(scanIndex)) {
					parent.linkGuid = "";
				}
			}
		}
		return ticketReply(trip, scanIndex);
	}

	/** Replaces the ticket with the client's lines (keeping their Guids and links) and re-prices them by barcode. */
	private JSONObject sync(Trip trip, JSONObject body) throws Exception {
		JSONArray items = body.getJSONArray("Items");
		LinkedHashMap<String, Line> lines = new LinkedHashMap<String, Line>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getInt("Quantity") > 0 && catalogue.resolve(item.getString("Barcode")) != null) {
				Line line = line(item.getString("Guid"), item.getString("Barcode"), item.getInt("Quantity"));
				line.linkGuid = item.isNull("LinkGuid") ? "" : item.optString("LinkGuid");
				lines.put(line.guid, line);
			}
		}
		for (Line line : lines.values()) {
			if (!lines.containsKey(line.linkGuid)) {
				line.linkGuid = "";
			}
		}
		trip.lines.clear();
		trip.lines.putAll(lines);
		return ticketReply(trip, "");
	}

	private JSONArray ticket(Trip trip) throws JSONException {
		JSONArray lines = new JSONArray();
		for (Line line : trip == null ? new ArrayList<Line>() : trip.lines.values()) {
			JSONObject item = line.priced.item;
			int discount = discount(line.priced) * line.quantity;
			int price = line.priced.piecePrice * line.quantity - discount;
			lines.put(new JSONObject().put("Guid", line.guid).put("LinkGuid", line.linkGuid).put("Quantity", line.quantity)
					.put("Barcode", line.barcode).put("Description", item.getString("Description"))
					.put("AllowMultiply", item.optBoolean("AllowMultiply", true)).put("IsVisible", true)
					.put("PiecePrice", line.priced.piecePrice).put("Price", price).put("Discount", discount)
					.put("Deposit", item.optBoolean("Deposit") ? price : 0).put("Points", price / 100)
					.put("AdditionalInformation", information(trip, item)));
		}
		return lines;
	}

	/** Ticket, Totals (sums of the lines; NumItems counts the pieces of visible lines) and ItemInfo.Guid. */
	private JSONObject ticketReply(Trip trip, String guid) throws JSONException {
		JSONArray lines = ticket(trip);
		int discount = 0, deposit = 0, points = 0, subtotal = 0, count = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			discount += line.getInt("Discount");
			deposit += line.getInt("Deposit");
			points += line.getInt("Points");
			subtotal += line.getInt("Price");
			count += line.getBoolean("IsVisible") ? line.getInt("Quantity") : 0;
		}
		return new JSONObject().put("Result", true).put("Ticket", new JSONObject().put("Items", lines))
				.put("Totals", new JSONObject().put("Discount", discount).put("Deposit", deposit).put("Points", points)
						.put("Subtotal", subtotal).put("NumItems", count))
				.put("ItemInfo", new JSONObject().put("Guid", guid));
	}

	private JSONObject getCoupons(Trip trip) throws JSONException {
		JSONArray coupons = new JSONArray();
		JSONArray all = catalogue.data.getJSONArray("Coupons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject coupon = all.getJSONObject(i);
			coupons.put(media(trip, coupon.getInt("InfoId"), coupon.getString("Barcode"), coupon.getString("Title"),
					coupon.getString("Text"), 0));
		}
		return new JSONObject().put("Result", true).put("Coupons", coupons);
	}

	private JSONObject getShoppingListItems(Trip trip, String listId) throws Exception {
		JSONArray own = trip.card.getJSONArray("Lists");
		for (int i = 0; i < own.length(); i++) {
			if (own.getString(i).equals(listId)) {
				JSONArray items = catalogue.find("ShoppingLists", "ListId", listId).getJSONArray("Items");
				JSONArray result = new JSONArray();
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					result.put(new JSONObject().put("ItemId", item.getInt("ItemId")).put("ItemBarcode", item.getString("Barcode"))
							.put("ItemName", catalogue.item(item.getString("Barcode")).getString("Description"))
							.put("NumberOfItems", item.getInt("Count")));
				}
				return new JSONObject().put("Result", true).put("ShoppingListItems", result);
			}
		}
		throw new Refusal(SHOPPING_LIST_NOT_FOUND, "Shopping list " + listId + " not found");
	}

	/**
	 * Ends the trip at a till. The rescan rule: more than RESCAN_ABOVE_ITEMS items, or any item marked "Rescan".
	 * A body (FinishWithSupport) asking RequestForSupportUnscannedItems=True adds a support event.
	 */
	private JSONObject finish(Trip trip, int posNumber, String body) throws Exception {
		if (posNumber < 0) {
			throw new Refusal(INVALID_ARGUMENT, "Invalid till " + posNumber);
		}
		JSONObject totals = ticketReply(trip, "").getJSONObject("Totals");
		boolean rescan = totals.getInt("NumItems") > RESCAN_ABOVE_ITEMS;
		for (Line line : trip.lines.values()) {
			rescan |= line.priced.item.optBoolean("Rescan");
		}
		trip.finished = true;
		int subtotal = totals.getInt("Subtotal");
		JSONArray events = new JSONArray().put(media(trip, 0, "", "Pay at till " + posNumber,
				String.format("Total %d.%02d%s", subtotal / 100, subtotal % 100, rescan ? ", a rescan follows" : ""), 1));
		JSONArray support = body.isEmpty() ? null : new JSONObject(body).optJSONArray("ParameterInformation");
		for (int i = 0; support != null && i < support.length(); i++) {
			JSONObject p = support.getJSONObject(i);
			if (p.getString("Name").equalsIgnoreCase("RequestForSupportUnscannedItems") && p.getString("Value").equalsIgnoreCase("True")) {
				events.put(media(trip, 0, "", "Support", "An assistant comes to till " + posNumber + " for unscanned items", 1));
			}
		}
		return new JSONObject().put("Result", true)
				.put("ParameterInformation", new JSONArray().put(new JSONObject().put("Name", "RescanMessage")
						.put("Value", rescan ? "TRUE" : "FALSE")))
				.put("EventInformation", events);
	}

	private JSONObject log(Trip trip, String body) throws JSONException {
		for (String line : body.split("\n")) {
			if (!line.isEmpty()) {
				trip.log.add(line);
			}
		}
		return new JSONObject().put("Result", true);
	}
}
