// Stand-in for the Selfscan web service: the catalogue of its replacement server (read from catalogue.json),
// barcode resolution with the same definitions the SDK's legacy parser reads, and the offline item database.
package selfscanservice;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {
	/** A catalogue item as scanned: the price comes from the catalogue or from a price barcode. */
	static final class Priced {
		final JSONObject item;
		final int piecePrice;

		Priced(JSONObject item, int piecePrice) {
			this.item = item;
			this.piecePrice = piecePrice;
		}
	}

	final JSONObject data;
	private final Map<String, JSONObject> items = new HashMap<String, JSONObject>();

	Catalogue(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		data = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("Items");
		for (int i = 0; i < list.length(); i++) {
			items.put(list.getJSONObject(i).getString("Barcode"), list.getJSONObject(i));
		}
	}

	static String trim(String barcode) {
		return barcode.replaceFirst("^0+(?!$)", "");
	}

	/** The catalogue entry with this "Number"/"Id"/"Barcode"/"ListId" value in the named array, or null. */
	JSONObject find(String array, String key, String value) throws JSONException {
		JSONArray list = data.getJSONArray(array);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	JSONObject item(String barcode) {
		return items.get(trim(barcode));
	}

	/**
	 * Resolves a scanned barcode as the SDK's offline lookup does: a matching definition rewrites it to the
	 * referenced code (a PRICE group sets the price); an end-of-ticket barcode is no item (null); otherwise
	 * the barcode itself, without leading zeros, is looked up.
	 */
	Priced resolve(String barcode) throws JSONException {
		JSONObject definitions = data.getJSONObject("Definitions");
		for (Iterator<String> names = definitions.keys(); names.hasNext(); ) {
			String name = names.next();
			String[] definition = definitions.getString(name).split(";");
			Matcher matcher = Pattern.compile(definition[0]).matcher(barcode + (definition.length > 2 ? definition[2] : ""));
			if (matcher.find()) {
				if (name.startsWith("ENDOFTICKET")) {
					return null;
				}
				String price = definition[0].contains("(?<PRICE>") ? matcher.group("PRICE") : null;
				JSONObject item = item(matcher.replaceAll(definition[1]));
				if (item == null) {
					return null;
				}
				return new Priced(item, price != null ? Integer.parseInt(price) : item.getInt("Price"));
			}
		}
		JSONObject item = item(barcode);
		return item == null ? null : new Priced(item, item.getInt("Price"));
	}

	/**
	 * Builds the offline item database: offline_data, one row per item, or one row per
	 * linked item for a crate item, and PARAMETER with TRIMLEADINGZEROES and the barcode definitions.
	 */
	byte[] offlineDatabase() throws IOException, JSONException {
		File file = File.createTempFile("selfscan-offline", ".db3");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			db.execSQL("CREATE TABLE offline_data (Barcode TEXT, Description TEXT, Price INTEGER, IsAllowed INTEGER,"
					+ " AllowMultiply INTEGER, MultiPackCount INTEGER, HasCrate INTEGER, LinkedItemBarcode TEXT,"
					+ " LinkedItemDescription TEXT)");
			db.execSQL("CREATE TABLE PARAMETER (PARAMETERNAME TEXT, PARAMETERVALUE TEXT)");
			String insert = "INSERT INTO offline_data VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			for (JSONObject item : items.values()) {
				Object[] row = { item.getString("Barcode"), item.getString("Description"), item.getInt("Price"),
						item.optBoolean("Allowed", true) ? 1 : 0, item.optBoolean("AllowMultiply", true) ? 1 : 0, 0, 0, null, null };
				JSONArray links = item.optJSONArray("Links");
				if (links == null) {
					db.execSQL(insert, row);
				} else {
					for (int i = 0; i < links.length(); i++) {
						row[5] = links.getJSONObject(i).getInt("Count");
						row[6] = 1;
						row[7] = links.getJSONObject(i).getString("Barcode");
						row[8] = item(links.getJSONObject(i).getString("Barcode")).getString("Description");
						db.execSQL(insert, row);
					}
				}
			}
			db.execSQL("INSERT INTO PARAMETER VALUES (?, ?)", new Object[] { "TRIMLEADINGZEROES", "TRUE" });
			JSONObject definitions = data.getJSONObject("Definitions");
			for (Iterator<String> names = definitions.keys(); names.hasNext(); ) {
				String name = names.next();
				db.execSQL("INSERT INTO PARAMETER VALUES (?, ?)", new Object[] { name, definitions.getString(name) });
			}
		} finally {
			db.close();
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		file.delete();
		return bytes;
	}
}
