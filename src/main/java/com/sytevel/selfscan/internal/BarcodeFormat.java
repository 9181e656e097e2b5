/*
 * Compiles a text spec into a fixed-length barcode layout and matches scans against it. create
 * splits the spec into a mask with a priority suffix, field specs and an optional referrer mask.
 * parse checks the scan position by position, groups digits by mask letter, and converts and
 * validates field values. It then builds an instance of the configured barcode class and derives
 * its referrer string from the parsed values through the referrer mask.
 */
package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BarcodeFormat {
    public static final String TAG = "MDCBarcodeFormat";

    /**
     * FormatRegistry keeps one list per rank and tries High, then Normal, then Low.
     */
    public enum Priority {
        High(1),
        Normal(2),
        Low(3);

        private int value;

        Priority(int value) {
            setValue(value);
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    private Class<?> barcodeType;
    private Priority priority;
    /**
     * One character per scan position: a digit is a literal, 'c' is a check digit, and any other
     * character names the indicator that collects that position.
     */
    private String barcodeMask;
    private String referrerMask;
    private Boolean trimReferrer;
    private ArrayList<BarcodeField> fields;

    private static String removeWhitespace(String input) {
        StringBuilder result = new StringBuilder();

        for (char c : input.toCharArray()) {
            if (!Character.isWhitespace(c))
                result.append(c);
        }

        return result.toString();
    }

    /**
     * The spec is mask[+|-][|fields[|referrerMask]], with all whitespace ignored. A trailing '+'
     * or '-' sets High or Low priority, so '2AAc+' gives mask '2AAc' at High. More than three '|'
     * parts returns null. Without a third part the referrer mask equals the barcode mask.
     */
    @SuppressLint("DefaultLocale")
    public static BarcodeFormat create(Class<?> barcodeType, String spec) {
        spec = removeWhitespace(spec);

        Priority priority = Priority.Normal;
        String barcodeMask;
        String referrerMask;
        ArrayList<BarcodeField> fields = new ArrayList<>();
        boolean trimReferrer = false;

        String[] parts = spec.split("\\|");

        if (parts.length > 3) return null;

        barcodeMask = parts[0];

        if (barcodeMask.endsWith("+")) {
            priority = Priority.High;
            barcodeMask = barcodeMask.substring(0, barcodeMask.length() - 1);
        } else if (barcodeMask.endsWith("-")) {
            priority = Priority.Low;
            barcodeMask = barcodeMask.substring(0, barcodeMask.length() - 1);
        }

        if (parts.length > 1 && parts[1].length() > 0) {
            String[] fieldSpecs = parts[1].split(",");
            for (int i = 0; i < fieldSpecs.length; i++) {
                fields.add(BarcodeField.create(fieldSpecs[i], barcodeMask));
            }
        }

        if (parts.length > 2) {
            referrerMask = parts[2];
            // A case-insensitive trim(...) wrapper is unwrapped and turns on leading-zero
            // stripping in computeReferrer.
            if (referrerMask.toLowerCase().startsWith("trim(") && referrerMask.toLowerCase().endsWith(")")) {
                referrerMask = referrerMask.substring(5, referrerMask.length() - 1);
                trimReferrer = true;
            }
        } else
            referrerMask = barcodeMask;

        BarcodeFormat result = new BarcodeFormat();
        result.setPriority(priority);
        result.setBarcodeType(barcodeType);
        result.setBarcodeMask(barcodeMask);
        result.setReferrerMask(referrerMask);
        result.setTrimReferrer(trimReferrer);
        result.setFields(fields);

        return result;
    }

    /**
     * Any mismatch returns null rather than throwing, which lets FormatRegistry move on to its
     * next format. The scan must be exactly as long as the mask.
     */
    public Barcode parse(String barcode) {
        if (barcode == null || barcode.length() != barcodeMask.length()) return null;

        HashMap<String, String> indicators = extractIndicators(barcode);

        if (indicators == null)
            return null;

        HashMap<String, Double> values = new HashMap<>();

        // A field with no scanned digits takes its fixed value. With neither, it is rejected only
        // when its mask cannot match an empty string, so a '*' mask leaves it optional and absent
        // from values.
        for (BarcodeField f : fields) {
            String s = null;

            if (f.getIndicator() != null)
                s = indicators.get(f.getIndicator());

            if (s == null) {
                if (f.getFixedValue() != null) {
                    values.put(f.getName(), f.getFixedValue());
                } else if (f.getMask() != null && !WildcardMatcher.isMatch("", f.getMask()))
                    return null;
            } else {
                if (f.getMask() != null && !WildcardMatcher.isMatch(s, f.getMask()))
                    return null;
                Double value = BarcodeField.parseDouble(s, f.getDecimals());
                values.put(f.getName(), value);
            }
        }

        if (!validateValues(values, true))
            return null;

        Barcode result;

        // Values and raw fields are set before the referrer because toIndicatorMap reads them back
        // from this instance. barcodeType needs an accessible no-argument constructor, and a
        // failure there yields null.
        try {
            result = (Barcode)barcodeType.newInstance();
            result.setValues(values);
            result.setRawFields(indicators);
            result.setFormat(this);
            result.setOriginalBarcode(barcode);
            result.setOriginalReferrer(computeReferrer(referrerMask, toIndicatorMap(result)));
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }

        return result;
    }

    /**
     * Fills refMask right to left. Digits are copied, and each other character takes the last
     * unused character of its indicator, so values right-align. An exhausted indicator pads with
     * '0', and an unknown one keeps the mask character. E.g. '9AAAA' with A='123' gives '90123',
     * while 'AAA' with A='12345' gives '345'. The passed map is consumed.
     */
    private String computeReferrer(String refMask, HashMap<String, String> indicators) {
        char[] chars = new char[refMask.length()];
        for (int i = refMask.length() - 1; i >= 0; i--) {
            char c = refMask.charAt(i);
            if (!Character.isDigit(c)) {
                String indicator = Character.toString(refMask.charAt(i));
                String value = indicators.get(indicator);
                if (value == null)
                    chars[i] = c;
                else if (value.length() == 0)
                    chars[i] = '0';
                else {
                    chars[i] = value.charAt(value.length() - 1);
                    indicators.put(indicator, value.substring(0, value.length() - 1));
                }
            } else
                chars[i] = refMask.charAt(i);
        }

        String result = new String(chars);

        if (trimReferrer && result != null && result.length() > 0) {
            // The lookahead keeps the last character, so '000120' becomes '120' and '0000' becomes
            // '0'.
            result = result.replaceFirst("^0+(?!$)", "");
        }

        return result;
    }

    /**
     * A digit under 'c' must equal the check digit over the preceding digits, and a mask digit
     * must appear literally. Any other position appends its character to the string for that mask
     * letter if it is a digit or equals the letter; anything else fails. E.g. mask '2AAc' with
     * scan '2158' gives {A=15}, since the check digit of '215' is 8.
     */
    private HashMap<String, String> extractIndicators(String barcode) {
        HashMap<String, String> indicators = new HashMap<>();

        for (int i = 0; i < barcode.length(); i++) {
            char value = barcode.charAt(i);
            char mask = barcodeMask.charAt(i);

            if (mask == 'c' && Character.isDigit(value)) {
                if (CheckDigitCalculator.computeCheckDigit(barcode.substring(0, i), i, 12) != value) return null;
            } else if (Character.isDigit(mask)) {
                if (barcodeMask.charAt(i) != value) return null;
            } else if (Character.isDigit(value) || mask == value) {
                String s = indicators.get(Character.toString(mask));
                if (s == null) s = "";
                indicators.put(Character.toString(mask), s + Character.toString(value));
            }
            else
                return null;
        }

        return indicators;
    }

    /**
     * Each present value must equal any fixed value and lie within minValue..maxValue inclusive.
     * With strict set, a field that has a minimum but no value also fails.
     */
    private boolean validateValues(HashMap<String, Double> values, boolean strict) {
        for (BarcodeField f : fields) {
            Double v = values.get(f.getName());

            if (v != null) {
                if (f.getFixedValue() != null && !v.equals(f.getFixedValue()))
                    return false;
                if (f.getMinValue() != null && v.compareTo(f.getMinValue()) < 0)
                    return false;
                if (f.getMaxValue() != null && v.compareTo(f.getMaxValue()) > 0)
                    return false;
            }
            else if (strict && f.getMinValue() != null)
                return false;
        }

        return true;
    }

    /**
     * Turns parsed values back into digit strings keyed by indicator; raw characters are used only
     * where no value exists. With 2 decimals, 1.23 becomes "123".
     */
    private HashMap<String, String> toIndicatorMap(Barcode barcode) {
        HashMap<String, String> result = new HashMap<>();

        for (BarcodeField f : this.fields) {
            if (f.getIndicator() == null) continue;

            Double v = barcode.getValue(barcode.keyNameForFieldName(f.getName()));

            if (v == null) continue;

            int i;

            // Leading zeros vanish here, so raw '007' becomes '7'; computeReferrer's '0' padding
            // restores them in wider slots. Without decimals, intValue truncates any fraction.
            if (f.getDecimals() > 0)
                i = (int)Math.round(v * Math.pow(10.0, f.getDecimals()));
            else
                i = v.intValue();

            result.put(f.getIndicator(), "" + i);
        }

        // Raw scanned characters fill only the indicators that got no value from a field.
        for (Map.Entry<String, String> e : barcode.getRawFields().entrySet()) {
            String key = e.getKey();

            if (result.get(key) == null)
                result.put(key, e.getValue());
        }

        return result;
    }

    public Class<?> getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(Class<?> barcodeType) {
        this.barcodeType = barcodeType;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getBarcodeMask() {
        return barcodeMask;
    }

    public void setBarcodeMask(String barcodeMask) {
        this.barcodeMask = barcodeMask;
    }

    public String getReferrerMask() {
        return referrerMask;
    }

    public void setReferrerMask(String referrerMask) {
        this.referrerMask = referrerMask;
    }

    public Boolean getTrimReferrer() {
        return trimReferrer;
    }

    public void setTrimReferrer(Boolean trimReferrer) {
        this.trimReferrer = trimReferrer;
    }

    public ArrayList<BarcodeField> getFields() {
        return fields;
    }

    public void setFields(ArrayList<BarcodeField> fields) {
        this.fields = fields;
    }
}
