/*
 * Holds registered BarcodeFormats in one list per priority and resolves a scan to the first format
 * that accepts it. Formats are added from spec strings or ready objects, and can be replaced or
 * removed per barcode class. Searches go High, then Normal, then Low, each list in insertion
 * order. One shared instance is created lazily and used by all callers, including
 * LiquidationBarcode when it resolves a referrer.
 */
package com.sytevel.selfscan.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormatRegistry {
    private static FormatRegistry instance;

    /**
     * Created on the first call and returned on every later one.
     */
    public static FormatRegistry sharedInstance() {
        if (instance == null) {
            instance = new FormatRegistry();
        }

        return instance;
    }

    private HashMap<BarcodeFormat.Priority, ArrayList<BarcodeFormat>> formatsByPriority;

    /**
     * All three lists exist from construction, so addFormat can index by priority without a null
     * check.
     */
    private FormatRegistry() {
        formatsByPriority = new HashMap<>();
        formatsByPriority.put(BarcodeFormat.Priority.High, new ArrayList<BarcodeFormat>());
        formatsByPriority.put(BarcodeFormat.Priority.Normal, new ArrayList<BarcodeFormat>());
        formatsByPriority.put(BarcodeFormat.Priority.Low, new ArrayList<BarcodeFormat>());
    }

    /**
     * Removing first means calling this twice with the same specs does not duplicate formats.
     */
    public void setFormats(Class<?> barcodeType, ArrayList<String> formatSpecs) {
        removeFormats(barcodeType);
        addFormats(barcodeType, formatSpecs);
    }

    public void removeFormats() {
        for (Map.Entry<BarcodeFormat.Priority, ArrayList<BarcodeFormat>> e : formatsByPriority.entrySet()) {
            BarcodeFormat.Priority priority = e.getKey();
            formatsByPriority.put(priority, new ArrayList<BarcodeFormat>());
        }
    }

    public void removeFormats(Class<?> barcodeType) {
        for (Map.Entry<BarcodeFormat.Priority, ArrayList<BarcodeFormat>> e : formatsByPriority.entrySet()) {
            ArrayList<BarcodeFormat> list = e.getValue();
            Iterator<BarcodeFormat> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Matching is by class identity, so formats of subclasses are kept.
                if (iterator.next().getBarcodeType() == barcodeType)
                    iterator.remove();
            }
        }
    }

    public void addFormats(Class<?> barcodeType, ArrayList<String> formatSpecs) {
        for (String s : formatSpecs) {
            addFormat(barcodeType, s);
        }
    }

    /**
     * Specs that create rejects, those with more than three '|' parts, are skipped silently.
     */
    public void addFormat(Class<?> barcodeType, String formatSpec) {
        BarcodeFormat f = BarcodeFormat.create(barcodeType, formatSpec);
        if (f != null) addFormat(f);
    }

    public void addFormat(BarcodeFormat format) {
        formatsByPriority.get(format.getPriority()).add(format);
    }

    /**
     * Order follows the HashMap's iteration over priorities, not necessarily High to Low.
     */
    public ArrayList<BarcodeFormat> getFormats() {
        ArrayList<BarcodeFormat> result = new ArrayList<>();
        for (Map.Entry<BarcodeFormat.Priority, ArrayList<BarcodeFormat>> e : formatsByPriority.entrySet()) {
            ArrayList<BarcodeFormat> list = e.getValue();
            if (list != null)
                result.addAll(list);
        }
        return result;
    }

    public ArrayList<BarcodeFormat> getFormats(Class<?> barcodeType) {
        ArrayList<BarcodeFormat> result = new ArrayList<>();
        for (Map.Entry<BarcodeFormat.Priority, ArrayList<BarcodeFormat>> e : formatsByPriority.entrySet()) {
            ArrayList<BarcodeFormat> list = e.getValue();
            for (BarcodeFormat format : list) {
                if (format.getBarcodeType() == barcodeType)
                    result.add(format);
            }
        }
        return result;
    }

    /**
     * Never returns null: an unmatched scan becomes an UnknownBarcode built from the raw string.
     */
    public Barcode parse(String barcode) {
        Barcode b = tryParse(barcode);

        return (b == null) ? new UnknownBarcode(barcode) : b;
    }

    /**
     * Returns null when nothing matches. A High format that accepts the scan wins even if a Normal
     * one would too.
     */
    public Barcode tryParse(String barcode) {
        Barcode result = tryParse(barcode, formatsByPriority.get(BarcodeFormat.Priority.High));

        if (result == null)
            result = tryParse(barcode, formatsByPriority.get(BarcodeFormat.Priority.Normal));

        if (result == null)
            result = tryParse(barcode, formatsByPriority.get(BarcodeFormat.Priority.Low));

        return result;
    }

    /**
     * The first format in list order whose parse succeeds wins; a null list yields null.
     */
    public Barcode tryParse(String barcode, ArrayList<BarcodeFormat> formats) {
        if (formats != null) {
            for (BarcodeFormat f : formats) {
                Barcode result = f.parse(barcode);

                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
}
