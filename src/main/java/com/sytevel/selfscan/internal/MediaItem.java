/*
 * Builds media records, either row by row from a database cursor or from one JSON object, and both
 * paths resolve the text the same way. A text starting with the item-message marker is replaced by
 * the message stored under its numeric key for the given session. If the lookup throws or yields
 * null, the raw text is kept. Fields start at zero, empty strings and the coupon information type
 * until a path or setter overwrites them.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCInformationType;
import com.sytevel.selfscan.models.MDCMediaInformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem implements MDCMediaInformation {
	private int infoId = 0;
	private String barcode = "";
	private String title = "";
	private String text = "";
	private String mediaFile = "";
	private String languageCode = "";
	/**
	 * This default survives only for items made with the no-argument constructor; both building
	 * paths overwrite it.
	 */
	private MDCInformationType informationType = MDCInformationType.MDCInformationTypeCouponInformation;

	/**
	 * Reads every row of the cursor into a new list, so an empty cursor gives an empty list rather
	 * than null.
	 */
	public static ArrayList<MDCMediaInformation> itemsFromCursor(Cursor cursor, String sessionId) {
		ArrayList<MDCMediaInformation> result = new ArrayList<MDCMediaInformation>();
		
		// Rewinding to before the first row makes the loop start at row one wherever the caller
		// left the cursor.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			MediaItem item = new MediaItem();
			item.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
			item.setInfoId(cursor.getInt(cursor.getColumnIndex("InfoId")));
			item.setInformationType(MDCInformationType.fromValue(cursor.getInt(cursor.getColumnIndex("InformationType"))));
			item.setLanguageCode(cursor.getString(cursor.getColumnIndex("LanguageCode")));
			item.setMediaFile(cursor.getString(cursor.getColumnIndex("MediaFile")));
			String itemMessage = null;
			String rawText = cursor.getString(cursor.getColumnIndex("Text"));
			// The marker check is case-insensitive, and a null text skips it. For example,
			// "LidItemMessage42" matches, and substring(14) yields the key 42.
			if (rawText != null && rawText.toUpperCase().startsWith("LIDITEMMESSAGE")){
				// A suffix that is not a plain integer makes parseInt throw NumberFormatException,
				// which this loop does not catch.
				int msgKey = Integer.parseInt(rawText.substring(14));
				try {
					itemMessage = ItemMessageStore.getItemMessage(sessionId,msgKey);
				} catch (MDCErrorException e) {
					// fall back to the raw text below
				}
			}
			// Reached with null when there was no marker, the lookup threw, or the lookup returned
			// null, so the raw text is used.
			if (itemMessage == null)
				itemMessage = rawText;
			item.setText(itemMessage);
			item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
			result.add(item);
		}
		
		return result;
	}

	/**
	 * Leaves every field at its declared default, which is what itemsFromCursor relies on before
	 * calling the setters.
	 */
	public MediaItem() {
		
		
	}
	
	public MediaItem(JSONObject json, String sessionId) throws JSONException {
		// Every key here is read with a throwing getter, so any missing key aborts construction
		// with JSONException.
		this.infoId = json.getInt("InfoId");
		this.barcode = json.getString("Barcode");
		this.title = json.getString("Title");
		String itemMessage = null;
		String rawText = json.getString("Text");
		// Same message-key resolution as in itemsFromCursor; the key starts at index 14 of the text.
		if (rawText != null && rawText.toUpperCase().startsWith("LIDITEMMESSAGE")){
			int msgKey = Integer.parseInt(rawText.substring(14));
			try {
				itemMessage = ItemMessageStore.getItemMessage(sessionId,msgKey);
			} catch (MDCErrorException e) {
				// fall back to the raw text below
			}
		}
		if (itemMessage == null)
			itemMessage = rawText;
		this.text = itemMessage;
		this.mediaFile =  json.getString("MediaFile");
		this.languageCode = json.getString("LanguageCode");
		this.informationType = MDCInformationType.fromValue(json.getInt("InformationType"));
	}
	
	public String getBarcode() {
		return barcode;
	}

	public int getInfoId() {
		return infoId;
	}

	public MDCInformationType getInformationType() {
		return informationType;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public void setInformationType(MDCInformationType informationType) {
		this.informationType = informationType;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
