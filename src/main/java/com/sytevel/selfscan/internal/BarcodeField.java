package com.sytevel.selfscan.internal;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One field of a GS1 DataBar barcode template: optional indicator, name, decimal count and an
 * optional fixed value, range or mask.
 */
public class BarcodeField {

	public static final String TAG = "MDCBarcodeField";

	private String indicator;
	private int positions;
	private String name;
	private int decimals;
	private String mask;
	private Double minValue;
	private Double maxValue;
	private Double fixedValue;

	/**
	 * Creates a new BarcodeField from a string according to the GS1 DataBar specifications.
	 * Field syntax ::= (<Indicator> (":")?)? (<Name> | "(" <Name> ")" ) ("[" <Decimals> "]")? ("=" <ValueSpec>)?
	 * @param rawField The raw string representation of the field, i.e. "01=[010-999]".
	 * @param mask The mask as taken from the GS1 string, i.e. "012*33*3"
	 * @return the parsed field, or null if the field could not be parsed
	 */
	public static BarcodeField create(String rawField, String mask) {
		BarcodeField fld;

		// Atomic holders serve as out-parameters so each parse step can return its result and
		// advance the shared position.
		AtomicInteger pos = new AtomicInteger();
		
		AtomicReference<String> indicator = new AtomicReference<String>();
		AtomicReference<String> name = new AtomicReference<String>();
		AtomicInteger decimals = new AtomicInteger();
		AtomicReference<String> valueMask = new AtomicReference<String>();
		AtomicReference<Double> minValue = new AtomicReference<Double>(); 
		AtomicReference<Double> maxValue = new AtomicReference<Double>();
		AtomicReference<Double> fixedValue = new AtomicReference<Double>(); 

		if (!parseIndicatorAndName(rawField, pos, indicator, name)) {
			// Failed to parse the indicator and the name.
			// @TODO: Log an error
			fld = null;
		} else if (!parseDecimals(rawField, pos, decimals)) {
			// Failed to parse the decimal part.
			// @TODO: Log an error
			fld = null;
		} else if (!parseValueSpec(rawField, decimals.get(), pos, valueMask, minValue, maxValue, fixedValue)) {
			// Failed to parse the value specification.
			// @TODO: Log an error
			fld = null;
		} else if (pos.get() != rawField.length()) { // The rest of the field string was not parsed by the above methods correctly
			// Parsing of the raw field string was not successful. We concider the barcode field invalid.
			// @TODO: Log an error
			fld = null;
		} else { // everything went well
			// Count the number of positions.
			int positions = 0;
			if (indicator.get() != null) {
				// Positions is how often the indicator letter occurs in the mask; for mask
				// "012*33*3" an indicator '3' gives 3.
				positions = countChar(indicator.get().charAt(0), mask);
			}

			fld = new BarcodeField();
			fld.setIndicator(indicator.get());
			fld.setPositions(positions);
			fld.setName(name.get());
			fld.setDecimals(decimals.get());
			fld.setMask(valueMask.get()); 
			fld.setMinValue(minValue.get());
			fld.setMaxValue(maxValue.get());
			fld.setFixedValue(fixedValue.get());

		}
		return fld;
	}

	/**
	 * Parse the indicator and the name from a field string. It is assumed that field.indexOf(pos) is the position in field where the indicator
	 * starts.
	 */
	private static boolean parseIndicatorAndName(String field, AtomicInteger pos, AtomicReference<String> indicator, AtomicReference<String> name) {
		// Example: "A:Weight[2]=100-500" gives indicator "A", name "Weight" and stops at '['.
		boolean validFieldType = false; // The type of the field is valid

		int startPos = pos.get();
		if (startPos >= field.length()) {
			indicator.set(null);
			name.set(null);
		} else { // Indicator and name is probably present (depending on the fields type (type = float, string mask, numerical range etc.))
			// Fields starting with a digit are rejected, so a raw field like "01=..." yields null
			// from create.
			if (!Character.isLetter(field.charAt(startPos))) {
				// The first position should always be a letter (indicator or part of the name if there is no indicator).
				// @TODO: Log error.
				indicator.set(null);
				name.set(null);
			} else { // The first position is a letter
				char firstChar = field.charAt(startPos);
				startPos = pos.incrementAndGet();
				if (startPos >= field.length()) {
					indicator.set(null); // There is no indicator
					name.set(Character.toString(firstChar)); // The first character is the name
					validFieldType = true; // This is not a field that needs further parsing after this method is called
				} else { // There are more positions in the field
					switch (field.charAt(startPos)) {
					case ':':
						indicator.set(Character.toString(firstChar));
						startPos = pos.incrementAndGet();
						// The search runs from the start of the whole field, not from startPos.
						int end = field.indexOf('[');
						if (end < 0) {
							end = field.indexOf('=');
						}
						if (end < 0) {
							name.set(field.substring(startPos));
							pos.set(field.length());
						} else {
							name.set(field.substring(startPos, end));
							pos.set(end);
						}
						validFieldType = true;
						break;
					case '(':
						indicator.set(Character.toString(firstChar));
						// Parenthesised form, e.g. "A(Price)", takes the name between the brackets
						// and continues after ')'.
						end = field.indexOf(')', startPos);
						if (end < 0) {
							name.set(null); // could not find end marker
						} else {
							name.set(field.substring(startPos + 1, end));
							pos.set(end + 1);
							validFieldType = true;
						}
						break;
					case '=':
					case '[':
						indicator.set(null);
						name.set(Character.toString(firstChar)); // The first character is the name
						// pos is left on the '=' or '[' for the following parse steps.
						validFieldType = true; // This is not a field that needs further parsing after this method is called
						break;
					default:
						indicator.set(null);
						end = field.indexOf('[');
						if (end < 0) {
							end = field.indexOf('=');
						}
						if (end < 0) {
							// Without an indicator, the name is the whole run of characters up to
							// '[' or '='.
							name.set(Character.toString(firstChar) + field.substring(startPos));
							pos.set(field.length());
						} else {
							name.set(Character.toString(firstChar) + field.substring(startPos, end));
							pos.set(end);
						}
						validFieldType = true;
					}
				}
			}
		}

		return validFieldType;
	}

	/**
	 * Parse the decimals from a field string. It is assumed that field.indexOf(pos) is the position in field where the decimals starts.
	 */
	private static boolean parseDecimals(String field, AtomicInteger pos, AtomicInteger decimals) {
		boolean decimalsCorrect = true; // The decimals was correct
		int startPos = pos.get(); // startPos = position of the '['
		// No text left means no decimals specifier, which is valid with 0 decimals.
		if (startPos >= field.length()) { // Should always be at least one character left in the string when comming here (maybe the decimals specifier is not there
			decimals.set(0);
		} else {
			if (field.charAt(startPos) != '[') { // No decimals specifier present
				decimals.set(0);
			} else { // Probably a decimal specifier present
				int end = field.indexOf(']', startPos);
				if (end < 0) { // Decimal Specifier has no end
					// @TODO: Log error
					decimals.set(-1);
					decimalsCorrect = false;
				} else {
					try {
						// Example: "[2]" sets 2 decimals and moves pos past ']'.
						decimals.set(Integer.parseInt(field.substring(++startPos, end)));
						pos.set(end + 1);
					} catch (NumberFormatException e) {
						// @TODO Log error
						decimals.set(0);
						decimalsCorrect = false;
					}
				}
			}
		}

		return decimalsCorrect;
	}

	/**
	 * Parse the value specification from a field string of the form "=n-n" or "=
	 * mask". Assumes that field.charAt(pos) == '='.
	 */
	private static boolean parseValueSpec(String field, int decimals, AtomicInteger pos, AtomicReference<String> mask, AtomicReference<Double> minValue,
			AtomicReference<Double> maxValue, AtomicReference<Double> fixedValue) {
		boolean valueSpecCorrect = true; // The value specifier was correct
		int startPos = pos.get(); // startPos is position of the '='
		// A missing value specification is valid and leaves mask and values null.
		if (startPos >= field.length() || field.charAt(startPos) != '=') { // No value specifier present ('=' not present)
		} else { // The value specifier was present
			startPos++;
			String value = field.substring(startPos);
			// A leading '-' splits into an empty first token, so negative values fail to parse and
			// make the spec invalid.
			String[] toks = value.split("-");

			// We are at the end of the field (since we are parsing the value
			// specification last)
			pos.set(field.length());
			try {
				// A single all-digit token is a fixed value; anything else is kept as a mask
				// string.
				if (toks.length == 1) {
					if (isDigits(toks[0])) {
						fixedValue.set(parseDouble(toks[0], decimals));
					} else {
						mask.set(toks[0]);
					}
				} else if (toks.length == 2) {
					// Example with 2 decimals: "100-500" gives min 1.0 and max 5.0.
					minValue.set(parseDouble(toks[0], decimals));
					maxValue.set(parseDouble(toks[1], decimals));
				} else {
					// More than two parts separated by '-' is not a valid value specification
					valueSpecCorrect = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				valueSpecCorrect = false;
			}
		}

		return valueSpecCorrect;
	}

	private static boolean isDigits(String s) {
		boolean valueIsInteger = false;

		// Null or empty input counts as not digits.
		if (s != null && s.length() != 0) {
			valueIsInteger = true;
			for (int i = 0; i < s.length(); i++) {
				if (!Character.isDigit(s.charAt(i))) {
					valueIsInteger = false;
					break;
				}
			}
		}

		return valueIsInteger;
	}

	/**
	 * Return the number of positions a specificic character occurr in a certain string
	 * @param c Character to find number of occurrences of
	 * @param searchString String to search
	 * @return the number of occurrences of c in searchString
	 */
	private static int countChar(char c, String searchString) {
		int count = 0;
		int pos = -1;
		while (true) {
			// Starting one past the last hit counts overlapping matches separately.
			pos++;
			pos = searchString.indexOf(c, pos);
			if (pos < 0) {
				break;
			}
			count++;
		}
		return count;
	}

	/**
	 * Parse a float from a string which may not have a decimal point.
	 */
	public static double parseDouble(String value, int decimals) {
		// Implied decimal point: "1234" with 2 decimals gives 12.34.
		return Double.parseDouble(value) / Math.pow(10.0, decimals);
	}

	public String getIndicator() {
		return indicator;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public int getPositions() {
		return positions;
	}

	public void setPositions(int positions) {
		this.positions = positions;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getFixedValue() {
		return fixedValue;
	}

	public void setFixedValue(Double fixedValue) {
		this.fixedValue = fixedValue;
	}
}
