package com.sytevel.selfscan.internal;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the parsed barcodes. A format's field values are applied to the subclass properties
 * through their setters, found by key name without regard to case; the key mapping translates
 * field names (for example "Quantity") to property names (for example "innerquantity").
 */
public class Barcode {
    /**
     * Initialised here, since subclass constructors add their mappings to it.
     */
    private HashMap<String, String> keyMapping = new HashMap<>();
    /**
     * The values as parsed, by key name.
     */
    private HashMap<String, Double> values = new HashMap<>();
    /**
     * Replaced as a whole by setRawFields and handed out as is by getRawFields.
     */
    private HashMap<String, String> rawFields = new HashMap<>();
    private BarcodeFormat format;
    private String originalBarcode;
    private String originalReferrer;

    protected void addKeyMapping(HashMap<String, String> mapping) {
        keyMapping.putAll(mapping);
    }

    /**
     * Lowercased with the root locale so the lookup does not depend on the device language.
     * Mapping keys must therefore be lowercase. An unmapped name is kept lowercased, for example
     * "Plu" as "plu".
     */
    public String keyNameForFieldName(String fieldName) {
        String key = fieldName.toLowerCase(Locale.ROOT);
        String mapped = keyMapping.get(key);
        return (mapped != null) ? mapped : key;
    }

    /**
     * Field names without a property (for example "Plu") are only kept in the values map.
     */
    public void setValues(HashMap<String, Double> values) {
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            String key = keyNameForFieldName(entry.getKey());
            Double value = entry.getValue();
            // Stored even when the value is null or there is no setter, so getValue can fall back
            // to it.
            this.values.put(key, value);

            Method setter = findMethod("set" + key, 1);
            // A null value leaves the property as it was.
            if (setter == null || value == null) continue;

            Object argument = convert(value, setter.getParameterTypes()[0]);
            // A parameter type convert does not handle, or a date that does not parse, skips the
            // property.
            if (argument == null) continue;

            try {
                setter.invoke(this, argument);
            } catch (Exception e) {
                // Not a settable property
            }
        }
    }

    /**
     * The property's current value, so that adjustments made by a subclass are seen; the parsed
     * value when the property has no number or boolean getter.
     */
    public Double getValue(String key) {
        // The "is" form is tried only when no "get" getter exists. A getter returning anything but
        // a number or boolean falls through to the parsed value.
        Method getter = findMethod("get" + key, 0);
        if (getter == null) getter = findMethod("is" + key, 0);

        if (getter != null) {
            try {
                Object value = getter.invoke(this);
                if (value instanceof Number) return ((Number) value).doubleValue();
                if (value instanceof Boolean) return ((Boolean) value) ? 1.0 : 0.0;
            } catch (Exception e) {
                // Fall back to the parsed value
            }
        }

        return values.get(key);
    }

    private Method findMethod(String name, int parameterCount) {
        // Only public methods, inherited ones included, are found. When several match ignoring
        // case, which one is returned is not fixed, because getMethods has no set order.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equalsIgnoreCase(name) && method.getParameterTypes().length == parameterCount)
                return method;
        }
        return null;
    }

    private static Object convert(Double value, Class<?> type) {
        if (type == Double.class || type == double.class) return value;
        // Truncates toward zero, for example 2.9 to 2.
        if (type == Integer.class || type == int.class) return value.intValue();
        // Any non-zero value is true.
        if (type == Boolean.class || type == boolean.class) return value != 0;
        // The fraction is dropped, and leading zeros of the scanned digits are already gone, for
        // example 00123 gives "123".
        if (type == String.class) return "" + value.longValue();
        if (type == Date.class) {
            // Dates are digits, YYMMDD or YYYYMMDD.
            String digits = "" + value.longValue();
            // More than six digits is read as yyyyMMdd. Padding restores the leading zeros the
            // number lost, for example 50131 becomes "050131": year 05, month 01, day 31.
            String pattern = (digits.length() > 6) ? "yyyyMMdd" : "yyMMdd";
            while (digits.length() < pattern.length()) digits = "0" + digits;
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ROOT);
            // Strict parsing, so month 13 or day 32 gives null instead of rolling over into the
            // next month.
            dateFormat.setLenient(false);
            try {
                return dateFormat.parse(digits);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public HashMap<String, String> getRawFields() {
        return rawFields;
    }

    public void setRawFields(HashMap<String, String> rawFields) {
        this.rawFields = rawFields;
    }

    public BarcodeFormat getFormat() {
        return format;
    }

    public void setFormat(BarcodeFormat format) {
        this.format = format;
    }

    public String getOriginalBarcode() {
        return originalBarcode;
    }

    public void setOriginalBarcode(String originalBarcode) {
        this.originalBarcode = originalBarcode;
    }

    public String getOriginalReferrer() {
        return originalReferrer;
    }

    public void setOriginalReferrer(String originalReferrer) {
        this.originalReferrer = originalReferrer;
    }
}
