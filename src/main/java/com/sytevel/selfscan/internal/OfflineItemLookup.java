/*
 * Resolves a scanned barcode to a ScannedItem using an offline SQLCipher database supplied by an
 * OfflineDatabase. getOfflineItemInfo loads barcode definitions from the PARAMETER table and lets
 * a DefinitionParser try each one against the barcode. On the first definition that yields an
 * item, it applies that definition's fields to the row found by getItem in offline_data: price,
 * liquidation, quantity, uniqueness, virtual-item message or end of ticket. If no definition
 * yields an item, the barcode itself is looked up. Leading zeroes are stripped from looked-up
 * codes according to the TRIMLEADINGZEROES parameter, which is read once and cached on the
 * instance.
 */
package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCBarcodeType;
import com.sytevel.selfscan.models.MDCInformationType;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.util.MDCStringExtensions;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class OfflineItemLookup {
    /**
     * May be null. Every lookup first checks isDatabaseAvailable, which is false for null, and
     * then returns null, -1 or a default.
     */
    private OfflineDatabase databaseManager;
    /**
     * Cached TRIMLEADINGZEROES decision: null until getShouldTrimLeadingZeroes first reads the
     * parameter, then fixed for the life of the instance.
     */
    private Boolean shouldTrimLeadingZeroes;

    @SuppressLint("DefaultLocale")
    public OfflineItemLookup(OfflineDatabase databaseManager) {
        this.databaseManager = databaseManager;
        this.shouldTrimLeadingZeroes = null;
    }

    public OfflineDatabase getDatabaseManager() {
        return this.databaseManager;
    }

    /**
     * Replacing the database does not clear shouldTrimLeadingZeroes, so a flag already read from
     * the previous database stays in use.
     */
    public void setDatabaseManager(OfflineDatabase databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Returns null when the database is unavailable, the barcode is null or no offline_data row
     * has exactly this barcode. The code is matched as given; getOfflineItemInfo passes codes that
     * are already trimmed.
     */
    public ScannedItem getItem(String barcode) throws MDCErrorException {
        ScannedItem scannedItem = null;

        if (this.isDatabaseAvailable() && barcode != null) {
            SQLiteDatabase database = this.databaseManager.getDatabase();

            database.beginTransaction();
            try {
                Cursor cursor = database.query(
                        "offline_data",  // The table to query
                        null,   // The array of columns to return (pass null to get all)
                        "Barcode = ?", // The columns for the WHERE clause
                        new String[]{ barcode }, // The values for the WHERE clause
                        null,   // don't group the rows
                        null,   // don't filter by row groups
                        null    // The sort order
                );
                while (cursor.moveToNext()) {
                    // Found item in offline database
                    scannedItem = new ScannedItem();
                    scannedItem.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
                    scannedItem.setItemDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    // The single Price column fills both the unit price and the price, so they
                    // start equal.
                    scannedItem.setUnitPrice(cursor.getInt(cursor.getColumnIndex("Price")));
                    scannedItem.setPrice(cursor.getInt(cursor.getColumnIndex("Price")));
                    // These flags are true only for the value 1; any other number, including 0,
                    // gives false.
                    scannedItem.setIsAllowed(cursor.getInt(cursor.getColumnIndex("IsAllowed")) == 1);
                    scannedItem.setAllowMultiply(cursor.getInt(cursor.getColumnIndex("AllowMultiply")) == 1);

                    // With HasCrate 1, the do-while starts on the current row, so the first row
                    // counts too, and then walks every remaining row of this barcode. It adds a
                    // LinkedItem for each row whose column at index 5 is above 0.
                    if (cursor.getInt(cursor.getColumnIndex("HasCrate")) == 1) {
                        do {
                            if (cursor.getInt(5) > 0) {
                                LinkedItem linkedItem = new LinkedItem();
                                linkedItem.setItemDescription(cursor.getString(cursor.getColumnIndex("LinkedItemDescription")));
                                linkedItem.setMultiPackCount(cursor.getInt(cursor.getColumnIndex("MultiPackCount")));
                                linkedItem.setLinkedBarcode(cursor.getString(cursor.getColumnIndex("LinkedItemBarcode")));
                                scannedItem.getLinkedItems().add(linkedItem);
                            }
                        } while (cursor.moveToNext());
                    }
                    else {
                        // Limit multipack quantity for items without a crate
                        scannedItem.setMaxMultiPackCount(cursor.getInt(cursor.getColumnIndex("MultiPackCount")));
                    }

                    // Only the first row builds the item. After the crate loop the cursor is
                    // exhausted anyway, and without a crate any further rows are ignored.
                    break;
                }
                cursor.close();

                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                throw new MDCErrorException(
                        "Failed to select offline info for barcode: " + barcode + ". MDCError: " + e.getMessage(),
                        MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
            } finally {
                database.endTransaction();
            }
        }

        return scannedItem;
    }

    /**
     * Returns null when the database is unavailable or the barcode is null. Otherwise it tries the
     * definitions and falls back to a direct lookup of the trimmed barcode, so a code that matches
     * no definition still finds its plain row.
     */
    public ScannedItem getOfflineItemInfo(String barcode) throws MDCErrorException {
        if (!this.isDatabaseAvailable() || barcode == null)
            return null;

        DefinitionParser parser = new DefinitionParser(barcode);
        // All seven parameter groups go into one HashMap keyed by parameter name, and a HashMap
        // does not iterate in insertion order. When several definitions parse the same barcode,
        // the order of these calls does not decide which one wins.
        HashMap<String, String> definitions = new HashMap<>();
        definitions.putAll(this.getParameters("PRICEBARCODEDEFINITIONS%"));
        definitions.putAll(this.getParameters("PLUBARCODEDEFINITIONS%"));
        definitions.putAll(this.getParameters("PRICEBARCODEUNIQUEDEFINITIONS%"));
        definitions.putAll(this.getParameters("LIQUIDATIONBARCODEDEFINITIONS%"));
        definitions.putAll(this.getParameters("ENDOFTICKETBARCODEDEFINITIONS%"));
        definitions.putAll(this.getParameters("QUANTITYBARCODEDEFINITIONS%"));
        definitions.putAll(this.getParameters("VIRTUALITEMBARCODEDEFINITIONS%"));
        ScannedItem scannedItem = null;
        boolean isLiquidation = false;

        for (Map.Entry<String, String> definition : definitions.entrySet()) {
            // Both values are reset for each definition, so one that parses but yields no item
            // leaves nothing behind. After the loop, scannedItem is non-null only if an earlier
            // iteration broke out.
            scannedItem = null;
            isLiquidation = false;

            String key = definition.getKey();
            String value = definition.getValue();

            AtomicReference<String> outputBarcode = new AtomicReference<>(null);
            AtomicReference<Dictionary<String, String>> outputFields = new AtomicReference<>(null);
            if (parser.parseUsingDefinition(value, outputBarcode, outputFields)) {
                String extractedBarcode = outputBarcode.get();
                Dictionary<String, String> fields = outputFields.get();
                // A definition that extracts no barcode yields plu "0". With trimming on, an
                // all-zero code also becomes "0" and counts as the wildcard below; with trimming
                // off it stays as read.
                String plu = (extractedBarcode == null ? "0" : this.trimLeadingZeroes(extractedBarcode));

                if (!MDCStringExtensions.isNullOrEmpty(fields.get("LIQUIDATIONTYPE")) && plu.equals("0")) {
                    // Create "wildcard" liquidation barcode which allows all items
                    scannedItem = new ScannedItem();
                    scannedItem.setIsAllowed(true);
                    scannedItem.setIsMarkdownLiquidationBarcode(true);
                    isLiquidation = true;
                } else {
                    // Look up the item the definition refers to
                    scannedItem = this.getItem(plu);
                }

                // Is it a virtual item?
                if (key.startsWith("VIRTUALITEMBARCODEDEFINITION")) {
                    // A virtual definition always returns from this branch, whether or not an
                    // offline row exists. The key test uses the prefix without the final S, so it
                    // matches names starting with VIRTUALITEMBARCODEDEFINITIONS. With no row, a
                    // new item gets the scanned barcode and the description VIRTUALITEM.
                    if (scannedItem == null) {
                        scannedItem = new ScannedItem();
                        scannedItem.setBarcode(barcode);
                        scannedItem.setItemDescription("VIRTUALITEM");

                    }

                    scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeVirtualItem);
                    // Only the field value "1" makes the item visible or unique, and a missing
                    // field gives false. allowMultiply is always the inverse of uniqueness.
                    scannedItem.setIsVisible(parseFlag(fields.get("SHOWITEMONSCREEN")));
                    scannedItem.setIsUnique(parseFlag(fields.get("UNIQUE")));
                    scannedItem.setAllowMultiply(!scannedItem.isUnique());
                    scannedItem.setIsAllowed(true);

                    MediaItem message = new MediaItem();
                    message.setInformationType(MDCInformationType.MDCInformationTypeItemMessage);
                    // MESSAGENUMBER must be present and numeric; otherwise Integer.parseInt throws
                    // NumberFormatException, which this method does not catch.
                    int messageNumber = Integer.parseInt(fields.get("MESSAGENUMBER"));
                    // Get stored message from database or fallback to default message
                    String storedMessage = ItemMessageStore.getItemMessage(this.getSession().getSessionId(), messageNumber);
                    // The fallback pads the number to at least three digits, so message 7 with no
                    // stored text becomes "lidItemMessage007" and 1234 becomes
                    // "lidItemMessage1234".
                    if (storedMessage != null)
                        message.setText(storedMessage);
                    else
                        message.setText(String.format("lidItemMessage%03d", messageNumber));
                    ArrayList<MDCMediaInformation> messages = new ArrayList<>();
                    messages.add(message);
                    scannedItem.setAdditionalInformation(messages);

                    // The scanned barcode replaces any barcode read from the offline row, and the
                    // early return skips all price handling below.
                    scannedItem.setBarcode(barcode);
                    return scannedItem;
                } else if (scannedItem == null && outputBarcode.get() != null) {
                    // A definition that extracted a barcode but found no item is treated as end of
                    // ticket if it carries a POSNUMBER field; that item holds only its type and
                    // the scanned barcode. Otherwise the extracted code is resolved by a recursive
                    // getOfflineItemInfo call. The call is made only when the code's length
                    // differs from the scanned barcode, so a definition that extracts the whole
                    // code cannot repeat the same lookup endlessly.
                    if (!MDCStringExtensions.isNullOrEmpty((fields.get("POSNUMBER")))) {
                        scannedItem = new ScannedItem();
                        scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeEndOfTicket);
                        scannedItem.setBarcode(barcode);
                        return scannedItem;
                    }

                    // Main barcode.. Have the actual barcode of the main SKU.."Lookup" on that..
                    if (outputBarcode.get().length() != barcode.length())
                        scannedItem = this.getOfflineItemInfo(outputBarcode.get());
                }

                // Do we still have something??
                if (scannedItem != null) {
                    // PRICE and PRICEEND are joined as text before parsing: PRICE "12" and
                    // PRICEEND "5" give 125, which is set as both the unit price and the price. A
                    // non-numeric result throws NumberFormatException.
                    String price = fields.get("PRICE");
                    if (!MDCStringExtensions.isNullOrEmpty(price)) {
                        // Append the price end, if given
                        String priceEnd = fields.get("PRICEEND");
                        if (!MDCStringExtensions.isNullOrEmpty(priceEnd))
                            price += priceEnd;

                        scannedItem.setUnitPrice(Integer.parseInt(price));
                        scannedItem.setPrice(Integer.parseInt(price));
                        scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypePrice);
                    } else {
                        // Liquidation applies only when there is no PRICE field.
                        String liquidationPercent = fields.get("LIQUIDATIONTYPE");
                        if (!MDCStringExtensions.isNullOrEmpty(liquidationPercent)) {
                            scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeLiquidation);
                            // A positive percentage truncates the discount to an int: unit price
                            // 999 at 30 gives 299.7, so the discount is 299 and the price 700. A
                            // percentage of 0 or below takes AMOUNT as the new price instead, so
                            // unit 999 with AMOUNT 500 gives discount 499. Without AMOUNT, the
                            // prices stay unchanged.
                            int percentage = Integer.parseInt(liquidationPercent);
                            if (percentage > 0) {
                                scannedItem.setDiscount((int) (scannedItem.getUnitPrice() * (percentage * 0.01)));
                                scannedItem.setPrice(scannedItem.getUnitPrice() - scannedItem.getDiscount());
                            } else {
                                String amount = fields.get("AMOUNT");
                                if (!MDCStringExtensions.isNullOrEmpty(amount)) {
                                    scannedItem.setPrice(Integer.parseInt(amount));
                                    scannedItem.setDiscount(scannedItem.getUnitPrice() - scannedItem.getPrice());
                                }
                            }
                        } else {
                            // Used only when neither PRICE nor LIQUIDATIONTYPE is set. Quantity
                            // "3" on an item priced 250 gives unit price and price 750, triples
                            // the discount and appends " (3)" to the description.
                            String quantity = fields.get("QUANTITY");
                            if (!MDCStringExtensions.isNullOrEmpty(quantity)) {
                                scannedItem.setItemDescription(scannedItem.getItemDescription() + " (" + quantity + ")");
                                scannedItem.setUnitPrice(scannedItem.getUnitPrice() * Integer.parseInt(quantity));
                                scannedItem.setPrice(scannedItem.getPrice() * Integer.parseInt(quantity));
                                scannedItem.setDiscount(scannedItem.getDiscount() * Integer.parseInt(quantity));
                                scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeQuantity);
                            }
                        }
                    }

                    // Every definition-based item ends with the scanned barcode and the UNIQUE
                    // flag. A PRICEBARCODEUNIQUEDEFINITION key then forces uniqueness and
                    // overrides any barcode type set above.
                    scannedItem.setBarcode(barcode);
                    scannedItem.setIsUnique(parseFlag(fields.get("UNIQUE")));
                    if (key.startsWith("PRICEBARCODEUNIQUEDEFINITION")) {
                        scannedItem.setBarcodeType(MDCBarcodeType.MDCBarcodeTypePriceUnique);

                        scannedItem.setIsUnique(true);
                    }

                    if (isLiquidation) {
                        // We have markdown / liquidation barcode, which allows all items and prices.
                        // So hide result.
                        scannedItem.setIsVisible(false);
                    }

                    // Stops at the first definition that yields an item, which also skips the
                    // fallback lookup below.
                    break;
                }
            }
        }

        // Reached when no definition parsed or none yielded an item. The barcode is trimmed by the
        // same rule as plu.
        if (scannedItem == null)
            scannedItem = this.getItem(this.trimLeadingZeroes(barcode)); // Get regular item
        return scannedItem;
    }

    /**
     * get parameters from parameter table
     */
    private HashMap<String, String> getParameters(String parameterPattern) throws MDCErrorException {
        // Returns null when the database is unavailable; otherwise returns a map from each
        // matching name to its value, read from the first and second columns by position. The
        // pattern goes through SQL LIKE, so the trailing % matches any suffix, and SQLite's
        // default LIKE ignores ASCII letter case.
        HashMap<String, String> result = null;

        if (this.isDatabaseAvailable()) {
            result = new HashMap<>();

            SQLiteDatabase database = this.databaseManager.getDatabase();

            database.beginTransaction();
            try {
                // Read parameters
                Cursor cursor = database.query(
                        "PARAMETER",  // The table to query
                        null,   // The array of columns to return (pass null to get all)
                        "PARAMETERNAME LIKE ?", // The columns for the WHERE clause
                        new String[]{ parameterPattern }, // The values for the WHERE clause
                        null,   // don't group the rows
                        null,   // don't filter by row groups
                        null    // The sort order
                );
                while (cursor.moveToNext()) {
                    result.put(cursor.getString(0), cursor.getString(1));
                }
                cursor.close();

                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                throw new MDCErrorException(
                        "Failed to select parameter: " + parameterPattern + ". MDCError: " + e.getMessage(),
                        MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
            } finally {
                database.endTransaction();
            }
        }

        return result;
    }

    /**
     * Exact-name lookup that returns the second column of the first matching row, or null if the
     * database is unavailable or the name is absent.
     */
    private String getParameter(String parameterName) throws MDCErrorException {
        String result = null;

        if (!this.isDatabaseAvailable())
            return result;

        SQLiteDatabase database = this.databaseManager.getDatabase();

        database.beginTransaction();
        try {
            // Read parameters
            Cursor cursor = database.query(
                    "PARAMETER",  // The table to query
                    null,   // The array of columns to return (pass null to get all)
                    "PARAMETERNAME = ?", // The columns for the WHERE clause
                    new String[]{ parameterName }, // The values for the WHERE clause
                    null,   // don't group the rows
                    null,   // don't filter by row groups
                    null    // The sort order
            );
            while (cursor.moveToNext()) {
                result = cursor.getString(1);
                break;
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // rethrow as MDCErrorException
            throw new MDCErrorException(
                    "Failed to select parameter: " + parameterName + ". MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Returns -1 when the database is unavailable or no end-of-ticket definition yields a
     * non-empty POSNUMBER. The loop does not stop at a match, so with several matches the one
     * visited last in HashMap order decides. A non-numeric POSNUMBER throws NumberFormatException.
     */
    public int getPosNumber(String barcode) throws NumberFormatException, MDCErrorException {
        int result = -1;

        if (this.isDatabaseAvailable()) {
            DefinitionParser parser = new DefinitionParser(barcode);

            for (Map.Entry<String, String> definition : this.getParameters("ENDOFTICKETBARCODEDEFINITIONS%").entrySet()) {
                String definitionValue = definition.getValue();
                AtomicReference<String> outputBarcode = new AtomicReference<>(null);
                AtomicReference<Dictionary<String, String>> outputFields = new AtomicReference<>(null);
                if (parser.parseUsingDefinition(definitionValue, outputBarcode, outputFields)) {
                    Dictionary<String, String> fields = outputFields.get();
                    String text = fields.get("POSNUMBER");
                    if (!MDCStringExtensions.isNullOrEmpty(text)) {
                        result = Integer.parseInt(text);
                    }
                }
            }
        }

        return result;
    }

    public ShoppingTrip getSession() {
        // Returns null when the database is unavailable.
        return this.isDatabaseAvailable() ? this.databaseManager.getSession() : null;
    }

    public boolean isDatabaseAvailable() {
        return this.databaseManager != null ? this.databaseManager.isAvailable() : false;
    }

    /**
     * Only the exact string "1" gives true; "true", "01" and null all give false.
     */
    private Boolean parseFlag(String value) {
        if (value == null)
            return false;
        return value.equals("1");
    }

    /**
     * A missing or empty TRIMLEADINGZEROES, or "TRUE" in any letter case, means trim; any other
     * value keeps the zeroes. A failed read is swallowed and treated as missing, which means trim.
     * The decision is cached, even when it was made while the database was unavailable.
     */
    public Boolean getShouldTrimLeadingZeroes() {
        if (this.shouldTrimLeadingZeroes == null) {
            // Read TRIMLEADINGZEROES parameter
            String val = null;
            try {
                val = getParameter("TRIMLEADINGZEROES");
            } catch (MDCErrorException e) {
            }
            this.shouldTrimLeadingZeroes = MDCStringExtensions.isNullOrEmpty(val) || (val != null && val.equalsIgnoreCase("TRUE"));
        }

        return this.shouldTrimLeadingZeroes;
    }

    private String trimLeadingZeroes(String barcode) {
        if (this.getShouldTrimLeadingZeroes())
            barcode = barcode.replaceFirst("^0+(?!$)", "");

        return barcode;
    }
}
