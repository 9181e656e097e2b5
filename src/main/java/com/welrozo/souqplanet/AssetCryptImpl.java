/*
 * Serves the app's script and property assets from one static byte block. A table maps each asset
 * path to an offset and length within that block, and readAsset looks the path up. It then hands
 * the matching slice by reflection to a Titanium decoding method and turns the result into a
 * string. Both static fields are built once at class load, the byte block first and then the
 * lookup table, and neither is reassigned afterwards. Unknown paths yield null, and any failure to
 * reach or run the decoder is logged and yields an empty string.
 */
package com.welrozo.souqplanet;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
    /**
     * ISO-8859-1 encodes each char from 0 to 255 as exactly one byte, so a char position in the
     * source string is the same as a byte position here, which is what the Range offsets index
     * into.
     */
    private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
    /**
     * Declared after assetsBytes, so static initialization fills the byte block before the lookup
     * table is built.
     */
    private static final Map<String, Range> assets = initAssets();

    // The encrypted asset data is not part of these sources.
    private static String initAssetsBytes()
    {
        return "";
    }

    private static Map<String, Range> initAssets()
    {
        Map<String, Range> map = new HashMap<String, Range>();
        // Entries sit back to back: DB.js covers bytes 0 to 2895, so alloy/CFG.js starts at 0 +
        // 2896 = 2896, and with length 448 the next entry starts at 3344. Resizing an asset means
        // shifting the later offsets so the ranges stay contiguous.
        map.put("DB.js", new Range(0, 2896));
        map.put("alloy/CFG.js", new Range(2896, 448));
        map.put("alloy/backbone.js", new Range(3344, 16416));
        map.put("alloy/constants.js", new Range(19760, 4928));
        map.put("alloy/controllers/BaseController.js", new Range(24688, 1824));
        map.put("alloy/controllers/about.js", new Range(26512, 3296));
        map.put("alloy/controllers/aboutlist.js", new Range(29808, 4144));
        map.put("alloy/controllers/cart.js", new Range(33952, 9168));
        map.put("alloy/controllers/cartlist.js", new Range(43120, 4128));
        map.put("alloy/controllers/contactus.js", new Range(47248, 8960));
        map.put("alloy/controllers/drawer.js", new Range(56208, 10256));
        map.put("alloy/controllers/events.js", new Range(66464, 4224));
        map.put("alloy/controllers/eventsdetails.js", new Range(70688, 5744));
        map.put("alloy/controllers/eventslist.js", new Range(76432, 2432));
        map.put("alloy/controllers/home.js", new Range(78864, 7632));
        map.put("alloy/controllers/index.js", new Range(86496, 4576));
        map.put("alloy/controllers/login.js", new Range(91072, 9536));
        map.put("alloy/controllers/mypoints.js", new Range(100608, 7056));
        map.put("alloy/controllers/news.js", new Range(107664, 4032));
        map.put("alloy/controllers/newsdetails.js", new Range(111696, 5120));
        map.put("alloy/controllers/newslist.js", new Range(116816, 2400));
        map.put("alloy/controllers/notification.js", new Range(119216, 1184));
        map.put("alloy/controllers/startshoppingtrip.js", new Range(120400, 8992));
        map.put("alloy/controllers/statement.js", new Range(129392, 8688));
        map.put("alloy/controllers/storedetails.js", new Range(138080, 7408));
        map.put("alloy/controllers/storelist.js", new Range(145488, 4384));
        map.put("alloy/styles/about.js", new Range(149872, 2400));
        map.put("alloy/styles/aboutlist.js", new Range(152272, 2016));
        map.put("alloy/styles/cart.js", new Range(154288, 2960));
        map.put("alloy/styles/cartlist.js", new Range(157248, 3616));
        map.put("alloy/styles/contactus.js", new Range(160864, 2768));
        map.put("alloy/styles/drawer.js", new Range(163632, 2496));
        map.put("alloy/styles/events.js", new Range(166128, 2048));
        map.put("alloy/styles/eventsdetails.js", new Range(168176, 3088));
        map.put("alloy/styles/eventslist.js", new Range(171264, 2736));
        map.put("alloy/styles/home.js", new Range(174000, 3296));
        map.put("alloy/styles/index.js", new Range(177296, 2608));
        map.put("alloy/styles/login.js", new Range(179904, 3296));
        map.put("alloy/styles/mypoints.js", new Range(183200, 3648));
        map.put("alloy/styles/news.js", new Range(186848, 2032));
        map.put("alloy/styles/newsdetails.js", new Range(188880, 3072));
        map.put("alloy/styles/newslist.js", new Range(191952, 2736));
        map.put("alloy/styles/notification.js", new Range(194688, 2000));
        map.put("alloy/styles/startshoppingtrip.js", new Range(196688, 2928));
        map.put("alloy/styles/statement.js", new Range(199616, 3936));
        map.put("alloy/styles/storedetails.js", new Range(203552, 3136));
        map.put("alloy/styles/storelist.js", new Range(206688, 2016));
        map.put("alloy/sync/localStorage.js", new Range(208704, 1104));
        map.put("alloy/sync/properties.js", new Range(209808, 1104));
        map.put("alloy/sync/sql.js", new Range(210912, 7312));
        map.put("alloy/underscore.js", new Range(218224, 13488));
        map.put("alloy/widget.js", new Range(231712, 800));
        map.put("alloy.js", new Range(232512, 6016));
        map.put("app.js", new Range(238528, 2368));
        map.put("loyaltydata.js", new Range(240896, 4064));
        map.put("scanprocess.js", new Range(244960, 7008));
        map.put("shopping.js", new Range(251968, 3648));
        // This group continues the layout from where shopping.js ends: 251968 + 3648 = 255616.
        map.put("alloy/controllers/cartdetail.js", new Range(255616, 10368));
        map.put("alloy/controllers/freescanner.js", new Range(265984, 3792));
        map.put("alloy/controllers/help.js", new Range(269776, 6272));
        map.put("alloy/controllers/index_bk20140623.js", new Range(276048, 3296));
        map.put("alloy/controllers/mainwin.js", new Range(279344, 1616));
        map.put("alloy/controllers/scanwin.js", new Range(280960, 864));
        map.put("alloy/controllers/settings.js", new Range(281824, 3808));
        map.put("alloy/styles/cartdetail.js", new Range(285632, 2752));
        map.put("alloy/styles/freescanner.js", new Range(288384, 2048));
        map.put("alloy/styles/help.js", new Range(290432, 2368));
        map.put("alloy/styles/index_bk20140623.js", new Range(292800, 32));
        map.put("alloy/styles/mainwin.js", new Range(292832, 1744));
        map.put("alloy/styles/scanwin.js", new Range(294576, 1696));
        map.put("alloy/styles/settings.js", new Range(296272, 2448));
        map.put("alloy/widgets/com.drawermenu.widget/controllers/widget.js", new Range(298720, 1632));
        map.put("alloy/widgets/com.drawermenu.widget/styles/widget.js", new Range(300352, 2352));
        map.put("alloy/widgets/com.mcongrove.loading/controllers/widget.js", new Range(302704, 1984));
        map.put("alloy/widgets/com.mcongrove.loading/styles/widget.js", new Range(304688, 2768));
        map.put("alloy/widgets/nl.fokkezb.loading/controllers/widget.js", new Range(307456, 1024));
        map.put("alloy/widgets/nl.fokkezb.loading/controllers/window.js", new Range(308480, 4048));
        map.put("alloy/widgets/nl.fokkezb.loading/styles/widget.js", new Range(312528, 1808));
        map.put("alloy/widgets/nl.fokkezb.loading/styles/window.js", new Range(314336, 3088));
        map.put("crm.js", new Range(317424, 1776));
        map.put("geolocation.js", new Range(319200, 16));
        map.put("popup.js", new Range(319216, 848));
        map.put("_app_props_.json", new Range(320064, 64));
        // Wrapping the map as unmodifiable means the table cannot be altered after class
        // initialization.
        return Collections.unmodifiableMap(map);
    }

    @Override
    public String readAsset(String path)
    {
        // Paths must match keys exactly, with no normalization, so "alloy.js" and "alloy/CFG.js"
        // are distinct keys and a leading slash would miss.
        Range range = assets.get(path);
        // A missing key returns null rather than an empty string, letting callers tell an unknown
        // asset apart from one whose decoding failed, which comes back as empty. The decoded bytes
        // become text using the platform default charset.
        return range == null ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
    }

    // Decoding is delegated to TiVerify, looked up by reflection.
    private static byte[] filterDataInRange(byte[] data, int offset, int length)
    {
        byte[] result;

        try
        {
            // The class is looked up on every call rather than cached, and if it cannot be found
            // the exception lands in the catch below.
            Class<?> checkClass = Class.forName("org.appcelerator.titanium.TiVerify");
            // The signature sought is (byte[], int, int). Integer.TYPE is the primitive int class,
            // so a method declared with Integer object parameters would not match.
            Method checkMethod = checkClass.getMethod("filterDataInRange", data.getClass(), Integer.TYPE, Integer.TYPE);

            // offset and length are boxed to Integer for invoke and unboxed back to int for the
            // target. checkClass is passed as the receiver, which Java ignores when the target
            // method is static.
            result = (byte[])checkMethod.invoke(checkClass, data, offset, length);
        } catch (Exception ex) {
            // Any reflective failure, including an exception thrown inside the decoder and wrapped
            // as InvocationTargetException, is logged here and replaced by an empty array, so
            // readAsset yields an empty string instead of throwing.
            Log.e("AssetCryptImpl", "Unable to load asset data.", ex);
            result = new byte[0];
        }

        return result;
    }

    /**
     * Holds a byte offset and byte count into assetsBytes. Its fields are set only by the
     * constructor, and an asset covers offset through offset + length - 1.
     */
    private static class Range
    {
        int offset;
        int length;

        public Range(int offset, int length)
        {
            this.offset = offset;
            this.length = length;
        }
    }
}
