/*
 * Checks RequestTemplates, which fills [SDK_...] macros in request URLs and builds the ad request
 * query string. Its inputs are AdManager's app id and security key, the user details, the Android
 * id, location and session. setUp fixes the Android id to dev1 and installs a fresh UserDetails on
 * the AdManager singleton, so each test starts from known values. Values come out URL-encoded with
 * spaces as '+'. The token is the MD5 hex of the Android id, the timestamp and the security key
 * joined.
 */
package com.tellalin.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.UserDetails;
import com.tellalin.sdk.models.OfferFeedback;
import com.tellalin.sdk.session.SessionManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTemplatesTest {

    private Context context;
    private UserDetails user;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The Secure ANDROID_ID supplies the udid and the first part of the token.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        user = new UserDetails();
        AdManager.getInstance().setUserDetails(user);
        AdManager.getInstance().setApplicationId("app 1");
        AdManager.getInstance().setSecurityKey("key");
    }

    /**
     * This is the reference MD5 as 32 lowercase hex digits. The %032x format keeps the leading
     * zeros that BigInteger drops.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void fillsMacros() throws Exception {
        user.setName("Ann Lee");
        user.setSex("F");
        // [SDK_PAGE] becomes 1, and an unknown macro such as [SDK_OTHER] is left unchanged.
        String url = RequestTemplates.replaceSdkMacros(context,
                "t=[SDK_TIMESTAMP]&u=[SDK_UD_ID]&k=[SDK_TOKEN]&a=[SDK_APP_ID]&n=[SDK_NAME]&p=[SDK_PAGE]&x=[SDK_OTHER]");
        // The timestamp comes from the clock, so it is read back from the result: the text between
        // "t=" and the first '&'.
        String ts = url.substring(2, url.indexOf('&'));
        assertEquals("t=" + ts + "&u=dev1&k=" + md5("dev1" + ts + "key")
                + "&a=app+1&n=Ann+Lee&p=1&x=[SDK_OTHER]", url);
        assertEquals(md5(""), Md5Util.md5("")); // a digest with bytes below 0x10

        // Invalid feedback values are blanked, and feedback macros win over the user details.
        OfferFeedback feedback = new OfferFeedback("o/1", "", null, "30", "");
        // The offer id is URL-encoded, with '/' as %2F, and the age "30" passes through. The sex F
        // set on the user does not appear.
        assertEquals("o%2F1||||30", RequestTemplates.replaceOfferFeedbackMacros(context,
                "[SDK_OFFER_ID]|[SDK_REASON]|[SDK_WATCH_TIME]|[SDK_SEX]|[SDK_AGE]", feedback));

        // The array is written back as compact JSON and then URL-encoded as a whole.
        assertEquals("e=%5B%7B%22n%22%3A%22a+b%22%7D%5D", RequestTemplates.replaceNetworkEventMacros(context,
                "e=[SDK_NETWORK_EVENT_COUNT]", new JSONArray("[{\"n\":\"a b\"}]")));

        AdConfig config = new AdConfig();
        config.sWidth = 320;
        config.isRewarded = true;
        // The width is the sWidth set on the config, and the height comes from the display
        // metrics. isRewarded true becomes 1, and a new AdConfig gives defaultTellalinAdScreen for
        // [SDK_SCREEN].
        String height = Integer.toString(context.getResources().getDisplayMetrics().heightPixels);
        assertEquals("defaultTellalinAdScreen|320|" + height + "|1", RequestTemplates.replaceScreenMacros(context,
                "[SDK_SCREEN]|[SDK_SCREEN_WIDTH]|[SDK_SCREEN_HEIGHT]|[SDK_INCENT]", config));
    }

    @Test
    public void buildsRequestQuery() throws Exception {
        // With an empty security key no query is built and an empty string is returned.
        AdManager.getInstance().setSecurityKey("");
        assertEquals("", RequestTemplates.buildRequestQuery(context, "app 1", "key"));
        AdManager.getInstance().setSecurityKey("key");

        user.setEmailAddress("a@b.c");
        TellalinStorage.getStore(context).setOptUserId("u 1");
        // Granting fine location and simulating a GPS fix fills the lat and long parameters.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.5);
        location.setLongitude(-2.25);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        // Starting a session gives the query a sessionId that matches SessionManager's.
        SessionManager.startSession();

        Map<String, String> params = new LinkedHashMap<>();
        // Each pair is split at its first '=', and LinkedHashMap keeps the parameters in query
        // order for the key-list check. A repeated name would keep only its last value.
        for (String pair : RequestTemplates.buildRequestQuery(context, "app 1", "key").split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        // This pins the exact names and order of all 41 query parameters.
        assertEquals("[token, timestamp, udid, appId, os_version, app_version, device_id, app_bundle_name,"
                + " sdk_version, advertisingID, limitedTracking, androidID, mac_address, device_type, mobile_no,"
                + " email_address, connection_type, screen_density_x, screen_density_y, sheight, swidth,"
                + " carrier_name, screen_density_category, device_model, language, maturity_rating, opt_userid,"
                + " name, age, sex, location, marital_status, birthday, facebook_id, twitter_handle, education,"
                + " nationality, lat, long, address, sessionId]", params.keySet().toString());
        assertEquals(md5("dev1" + params.get("timestamp") + "key"), params.get("token"));
        assertEquals("app+1", params.get("appId"));
        assertEquals("a%40b.c", params.get("email_address"));
        assertEquals("u+1", params.get("opt_userid"));
        // androidID stays empty even though the Android id is set and feeds the token.
        assertEquals("", params.get("androidID"));
        assertEquals("1.5", params.get("lat"));
        assertEquals("-2.25", params.get("long"));
        assertEquals(SessionManager.getSessionId().toString(), params.get("sessionId"));
        // Only the "dpi" suffix is checked, because the density bucket depends on the emulated
        // screen.
        assertTrue(params.get("screen_density_category").endsWith("dpi"));
    }
}
