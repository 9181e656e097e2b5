/*
 * Holds the running totals of one session as integers: discount, deposit, points, subtotal and
 * item count. Totals come either from cursor rows via itemsFromCursor or from a server JSON
 * object. In the JSON case the caller passes the session id, because the constructor reads none
 * from the JSON.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCTotalsInformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Totals implements MDCTotalsInformation {
	private String sessionId;
	private int discount;
	private int deposit;
	private int points;
	private int subTotal;
	private int itemCount;

	/**
	 * Returns concrete Totals rather than the interface type. It rewinds to before the first row
	 * so all rows are read, and reads the Subtotal column into subTotal.
	 */
	public static ArrayList<Totals> itemsFromCursor(Cursor cursor) {
		ArrayList<Totals> list = new ArrayList<Totals>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			Totals newTotal = new Totals();

			newTotal.setSessionId(cursor.getString(cursor.getColumnIndex("SessionId")));
			newTotal.setDiscount(cursor.getInt(cursor.getColumnIndex("Discount")));
			newTotal.setDeposit(cursor.getInt(cursor.getColumnIndex("Deposit")));
			newTotal.setItemCount(cursor.getInt(cursor.getColumnIndex("ItemCount")));
			newTotal.setPoints(cursor.getInt(cursor.getColumnIndex("Points")));
			newTotal.setSubTotal(cursor.getInt(cursor.getColumnIndex("Subtotal")));
			list.add(newTotal);
		}
		return list;
	}

	public Totals() {
		this.sessionId = "";
		this.discount = 0;
		this.deposit = 0;
		this.points = 0;
		this.subTotal = 0;
		this.itemCount = 0;
	}

	/**
	 * Deposit is optional and stays 0 when absent; every other key is required, and one that is
	 * absent throws JSONException. The item count comes from the NumItems key.
	 */
	public Totals(JSONObject jsonObject, String sessionId) throws JSONException {
		this();
		this.sessionId = sessionId;

		this.discount = jsonObject.getInt("Discount");
		if (jsonObject.has("Deposit")) {
			this.deposit = jsonObject.getInt("Deposit");
		}
		this.points = jsonObject.getInt("Points");
		this.subTotal = jsonObject.getInt("Subtotal");
		this.itemCount = jsonObject.getInt("NumItems");
	}

	public int getDiscount() {
		return this.discount;
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public int getPoints() {
		return this.points;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public int getSubTotal() {
		return this.subTotal;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSubTotal(int subTotal) {
		this.subTotal = subTotal;
	}

	public int getDeposit() {
		return this.deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}
}
