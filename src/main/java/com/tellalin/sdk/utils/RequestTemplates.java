/*
 * Turns request URL templates into concrete requests by swapping bracketed macros such as
 * [SDK_TIMESTAMP] for URL-encoded device, app, user and session values, and builds a whole query
 * string for a config request. Each replaceXxxMacros method first fills the macros that belong to
 * its own data (screen, purchase, virtual currency, feedback, notification, stat, URL, network
 * events, categories). It then returns replaceSdkMacros on the result, which fills the common
 * macros. Because the specific pass runs first, a specific macro that shares a name with a common
 * one, such as [SDK_SEX] in feedback, takes the specific value. Values are read at call time from
 * the AdManager singleton, TellalinStorage, DeviceUtils and SessionManager, and a macro missing
 * from the template is simply skipped.
 */
package com.tellalin.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.ad360.Ad360Support;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.IAPStoreType;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.models.OfferFeedback;
import com.tellalin.sdk.models.VirtualCurrencyDetail;
import com.tellalin.sdk.notification.NotificationDetail;
import com.tellalin.sdk.notification.TellalinNotificationEvents;
import com.tellalin.sdk.session.SessionManager;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Fills the SDK macros of request templates and builds request query strings.
 */
public class RequestTemplates {

    // Placement type from the configured out-stream type, else from the orientation declared for TellalinAdActivity.
    private static int resolveVideoOrientation(Context context, AdConfig config) {
        // A non-zero configured out-stream type is returned as-is and skips the manifest lookup;
        // only a value of 0 falls through to the orientation check.
        if (config.outStreamVideoType.getValue() != 0) {
            return config.outStreamVideoType.getValue();
        }
        // The method yields 0 for the landscape cases and 6 for the rest. It also keeps 0 when the
        // context is neither an Activity nor an Application, or when the lookup throws.
        int returnOrientation = 0;
        try {
            // Any other context type, such as a Service context, skips the lookup and returns 0.
            if (context instanceof Activity || context instanceof Application) {
                // Reads the screenOrientation declared for TellalinAdActivity in the manifest. This
                // throws if that activity is not declared, and the catch below then keeps 0.
                ActivityInfo info = context.getPackageManager().getActivityInfo(
                        new ComponentName(context, "com.tellalin.sdk.TellalinAdActivity"), 0);
                switch (info.screenOrientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                        returnOrientation = 0;
                        break;
                    // For user, nosensor and locked declarations, the answer follows the current
                    // device configuration: landscape gives 0, and anything else gives 6.
                    case ActivityInfo.SCREEN_ORIENTATION_USER:
                    case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                    case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                        // check device orientation.
                        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
                            returnOrientation = 0;
                        } else {
                            returnOrientation = 6;
                        }
                        break;
                    // Portrait, sensor, unspecified and every other declared value give 6.
                    default:
                        returnOrientation = 6;
                        break;
                }
            }
        } catch (Throwable ex) {
            // The Throwable is only logged; the method then returns whatever returnOrientation
            // held, which is 0 when the lookup failed before the switch.
            Logger.printStackTrace(ex);
        }
        return returnOrientation;
    }

    /**
     * Fills the common macros used by every template and is called last by each specific
     * replaceXxxMacros method. Each replace swaps every occurrence of its macro, and a macro
     * absent from the string costs only the contains check.
     */
    public static String replaceSdkMacros(Context context, String requestUrl) {
        // Timestamp and device id are read once, so the token and the [SDK_TIMESTAMP] and
        // [SDK_UD_ID] values are built from the same inputs.
        String timeInMillis = Long.toString(DeviceUtils.getTimestamp());
        String deviceId = DeviceUtils.getUdid(context);
        String token = "";
        try {
            // The token is the MD5 of device id, timestamp and AdManager's security key
            // concatenated in that order. If hashing throws, the token stays empty and the URL is
            // still built.
            String hashKey = deviceId + timeInMillis + AdManager.getInstance().getSecurityKey();
            token = Md5Util.md5(hashKey);
            Logger.d("md5_token id " + token);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (requestUrl.contains("[SDK_TIMESTAMP]")) {
            requestUrl = requestUrl.replace("[SDK_TIMESTAMP]", urlEncode(timeInMillis));
        }
        // The application id comes from AdManager at each call, so it reflects whatever id the
        // singleton holds now.
        if (requestUrl.contains("[SDK_APP_ID]")) {
            requestUrl = requestUrl.replace("[SDK_APP_ID]", urlEncode(AdManager.getInstance().getApplicationId()));
        }
        if (requestUrl.contains("[SDK_UD_ID]")) {
            requestUrl = requestUrl.replace("[SDK_UD_ID]", urlEncode(deviceId));
        }
        if (requestUrl.contains("[SDK_TOKEN]")) {
            requestUrl = requestUrl.replace("[SDK_TOKEN]", urlEncode(token));
        }
        if (requestUrl.contains("[SDK_RESOLUTION]")) {
            // [SDK_RESOLUTION] is filled from the connection type: 1 when getConnectionType equals
            // "Wifi" ignoring case, else 0.
            requestUrl = requestUrl.replace("[SDK_RESOLUTION]", urlEncode(Integer.toString((DeviceUtils.getConnectionType(context).equalsIgnoreCase(
                    "Wifi") ? 1 : 0))));
        }
        if (requestUrl.contains("[SDK_CACHED_OFFER_IDS]")) {
            // The cached offer ids are passed through urlEncode as one string, so any separators
            // inside it are percent-encoded as well.
            requestUrl = requestUrl.replace("[SDK_CACHED_OFFER_IDS]", urlEncode(OfferCache.getCachedOfferIds(context)));
        }
        if (requestUrl.contains("[SDK_ANDROID_ID]")) {
            // [SDK_ANDROID_ID] is replaced with an empty string without encoding, so the macro
            // text simply disappears from the URL.
            String androidId = "";
            requestUrl = requestUrl.replace("[SDK_ANDROID_ID]", androidId);
        }
        if (requestUrl.contains("[SDK_CONNECTION_TYPE]")) {
            requestUrl = requestUrl.replace("[SDK_CONNECTION_TYPE]", urlEncode(DeviceUtils.getConnectionType(context)));
        }
        if (requestUrl.contains("[SDK_OPT_USER_ID]")) {
            // The opt user id is read from TellalinStorage rather than from AdManager's user
            // details.
            String optUserId = TellalinStorage.getStore(context).getOptUserId();
            requestUrl = requestUrl.replace("[SDK_OPT_USER_ID]", urlEncode(optUserId));
        }
        if (requestUrl.contains("[SDK_PAGE]")) {
            // [SDK_PAGE] is fixed to 1.
            requestUrl = requestUrl.replace("[SDK_PAGE]", "1");
        }
        if (requestUrl.contains("[SDK_MAC_ADDRESS]")) {
            // [SDK_MAC_ADDRESS] is likewise stripped to an empty value.
            String macAddress = "";
            requestUrl = requestUrl.replace("[SDK_MAC_ADDRESS]", macAddress);
        }
        if (requestUrl.contains("[SDK_MOBILE_NO]")) {
            // User detail values are read from AdManager's user details on each use and pass
            // through urlEncode, which turns a null into an empty value.
            requestUrl = requestUrl.replace("[SDK_MOBILE_NO]", urlEncode(AdManager.getInstance().getUserDetails().getMobileNumber()));
        }
        if (requestUrl.contains("[SDK_EMAIL_ADDRESS]")) {
            requestUrl = requestUrl.replace("[SDK_EMAIL_ADDRESS]", urlEncode(AdManager.getInstance().getUserDetails().getEmailAddress()));
        }
        if (requestUrl.contains("[SDK_SCREEN_DENSITY_X]")) {
            // Screen density values come from DeviceUtils and are encoded like every other string
            // here.
            requestUrl = requestUrl.replace("[SDK_SCREEN_DENSITY_X]", urlEncode(DeviceUtils.getScreenDensityX(context)));
        }
        if (requestUrl.contains("[SDK_SCREEN_DENSITY_Y]")) {
            requestUrl = requestUrl.replace("[SDK_SCREEN_DENSITY_Y]", urlEncode(DeviceUtils.getScreenDensityY(context)));
        }
        if (requestUrl.contains("[SDK_SCREEN_DENSITY_CATEGORY]")) {
            requestUrl = requestUrl.replace("[SDK_SCREEN_DENSITY_CATEGORY]", urlEncode(DeviceUtils.getScreenDensityCategory(context)));
        }
        if (requestUrl.contains("[SDK_MATURITY_RATING]")) {
            requestUrl = requestUrl.replace("[SDK_MATURITY_RATING]", urlEncode(AdManager.getInstance().getUserDetails().getMaturityRating()));
        }
        if (requestUrl.contains("[SDK_ASSET_VALUE]")) {
            // [SDK_ASSET_VALUE], [SDK_PUB_META] and [SDK_SOURCE] are each replaced with an empty
            // string.
            requestUrl = requestUrl.replace("[SDK_ASSET_VALUE]", "");
        }
        if (requestUrl.contains("[SDK_PUB_META]")) {
            requestUrl = requestUrl.replace("[SDK_PUB_META]", "");
        }
        if (requestUrl.contains("[SDK_SOURCE]")) {
            requestUrl = requestUrl.replace("[SDK_SOURCE]", "");
        }
        // User Details Macro

        if (requestUrl.contains("[SDK_NAME]")) {
            requestUrl = requestUrl.replace("[SDK_NAME]", urlEncode(AdManager.getInstance().getUserDetails().getName()));
        }

        if (requestUrl.contains("[SDK_AGE]")) {
            requestUrl = requestUrl.replace("[SDK_AGE]", urlEncode(AdManager.getInstance().getUserDetails().getAge()));
        }

        if (requestUrl.contains("[SDK_SEX]")) {
            requestUrl = requestUrl.replace("[SDK_SEX]", urlEncode(AdManager.getInstance().getUserDetails().getSex()));
        }

        if (requestUrl.contains("[SDK_LOCATION]")) {
            requestUrl = requestUrl.replace("[SDK_LOCATION]", urlEncode(AdManager.getInstance().getUserDetails().getLocation()));
        }

        if (requestUrl.contains("[SDK_MARITAL_STATUS]")) {
            requestUrl = requestUrl.replace("[SDK_MARITAL_STATUS]", urlEncode(AdManager.getInstance().getUserDetails().getMaritalStatus()));
        }

        if (requestUrl.contains("[SDK_BIRTHDAY]")) {
            requestUrl = requestUrl.replace("[SDK_BIRTHDAY]", urlEncode(AdManager.getInstance().getUserDetails().getBirthday()));
        }

        if (requestUrl.contains("[SDK_FACEBOOK_ID]")) {
            requestUrl = requestUrl.replace("[SDK_FACEBOOK_ID]", urlEncode(AdManager.getInstance().getUserDetails().getFacebookId()));
        }

        if (requestUrl.contains("[SDK_TWITTER_HANDLE]")) {
            requestUrl = requestUrl.replace("[SDK_TWITTER_HANDLE]", urlEncode(AdManager.getInstance().getUserDetails().getTwitterHandle()));
        }

        if (requestUrl.contains("[SDK_EDUCATION]")) {
            requestUrl = requestUrl.replace("[SDK_EDUCATION]", urlEncode(AdManager.getInstance().getUserDetails().getEducationInformation()));
        }

        if (requestUrl.contains("[SDK_NATIONALITY]")) {
            requestUrl = requestUrl.replace("[SDK_NATIONALITY]", urlEncode(AdManager.getInstance().getUserDetails().getNationality()));
        }

        if (requestUrl.contains("[SDK_SESSION_ID]")) {
            UUID uuid = SessionManager.getSessionId();
            String uuidString = "";
            // A missing session gives an empty id rather than the text "null".
            if (uuid != null) {
                uuidString = uuid.toString();
            }
            requestUrl = requestUrl.replace("[SDK_SESSION_ID]", urlEncode(uuidString));
        }
        if (requestUrl.contains("[SDK_ENCODED_PUB_PARAMS]")) {
            String callbackExtraParams = AdManager.getInstance().getCallbackExtraParams();
            // The publisher callback parameters are encoded once more as a whole, so any & or =
            // inside them stays within this single query value.
            requestUrl = requestUrl.replace("[SDK_ENCODED_PUB_PARAMS]", urlEncode(callbackExtraParams));
        }
        return requestUrl;
    }

    /**
     * Fills screen, placement and location macros from the AdConfig and the device, then returns
     * replaceSdkMacros on the result. An invalid screen name is overwritten in the passed config
     * itself, so the caller's object keeps "defaultTellalinAdScreen" afterwards.
     */
    public static String replaceScreenMacros(Context context, String requestUrl, AdConfig config) {
        if (!InputValidator.isValid(config.screenName)) {
            config.screenName = "defaultTellalinAdScreen";
        }

        if (requestUrl.contains("[SDK_SCREEN]")) {
            requestUrl = requestUrl.replace("[SDK_SCREEN]", urlEncode(config.screenName));
        }

        if (requestUrl.contains("[SDK_SCREEN_WIDTH]")) {
            // A configured width or height of 0 means the device's screen size is used; any other
            // value is inserted without encoding, e.g. sWidth 320 gives "320".
            String sWidth = (config.sWidth == 0) ? urlEncode(DeviceUtils.getScreenWidth(context)) : config.sWidth + "";
            requestUrl = requestUrl.replace("[SDK_SCREEN_WIDTH]", sWidth);
        }

        if (requestUrl.contains("[SDK_SCREEN_HEIGHT]")) {
            String sHeight = (config.sHeight == 0) ? urlEncode(DeviceUtils.getScreenHeight(context)) : config.sHeight + "";
            requestUrl = requestUrl.replace("[SDK_SCREEN_HEIGHT]", sHeight);
        }

        if (requestUrl.contains("[SDK_INCENT]")) {
            // The rewarded flag is sent as "1" or "0".
            requestUrl = requestUrl.replace("[SDK_INCENT]", urlEncode(config.isRewarded ? "1" : "0"));
        }

        if (requestUrl.contains("[SDK_PRE_ROLL]")) {
            // [SDK_PRE_ROLL] is fixed to 1 regardless of the config.
            requestUrl = requestUrl.replace("[SDK_PRE_ROLL]", urlEncode("1"));
        }

        if (requestUrl.contains("[SDK_IGA_TYPE]")) {
            // igaType is turned into text by string concatenation before encoding.
            requestUrl = requestUrl.replace("[SDK_IGA_TYPE]", urlEncode(config.igaType + ""));
        }

        String lat = "";
        String lon = "";
        String address = "";
        // Location is looked up on every call, even when the template has no location macros. With
        // no fix, latitude, longitude and address are all sent empty.
        Location location = DeviceUtils.getLocation(context);
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            address = DeviceUtils.getAddress(context, location);
        }

        if (requestUrl.contains("[SDK_LAT]")) {
            requestUrl = requestUrl.replace("[SDK_LAT]", urlEncode(lat));
        }

        if (requestUrl.contains("[SDK_LON]")) {
            requestUrl = requestUrl.replace("[SDK_LON]", urlEncode(lon));
        }

        if (requestUrl.contains("[SDK_ADDRESS]")) {
            requestUrl = requestUrl.replace("[SDK_ADDRESS]", urlEncode(address));
        }

        if (requestUrl.contains("[SDK_BATTERY_LEVEL]")) {
            // Battery level is read from DeviceUtils at call time.
            requestUrl = requestUrl.replace("[SDK_BATTERY_LEVEL]", urlEncode(DeviceUtils.getBatteryLevel(context)));
        }

        if (requestUrl.contains("[SDK_VIDEO_PLACEMENT_TYPE]")) {
            // The placement type comes from resolveVideoOrientation: the configured out-stream
            // value, else 0 or 6 from the declared activity orientation.
            requestUrl = requestUrl.replace("[SDK_VIDEO_PLACEMENT_TYPE]", urlEncode(Integer.toString(resolveVideoOrientation(
                    context, config))));
        }

        if (requestUrl.contains("[SDK_360_SUPPORTED]")) {
            // Sent as "true" or "false" from Ad360Support.isSupported.
            requestUrl = requestUrl.replace("[SDK_360_SUPPORTED]", urlEncode(Boolean.toString(Ad360Support.isSupported())));
        }

        // The common macros are filled only after every screen macro, so screen values take
        // precedence in the URL.
        return replaceSdkMacros(context, requestUrl);
    }

    /**
     * Fills purchase macros from the InAppPurchaseDetail. String fields that fail
     * InputValidator.isValid become empty, so their macro is removed rather than left in the URL.
     */
    public static String replacePurchaseMacros(Context context, String requestUrl, InAppPurchaseDetail detail) {
        if (requestUrl.contains("[SDK_PRODUCT_ID]")) {
            String productId = "";
            if (InputValidator.isValid(detail.getProductId())) {
                productId = urlEncode(detail.getProductId());
            }
            requestUrl = requestUrl.replace("[SDK_PRODUCT_ID]", productId);
        }

        if (requestUrl.contains("[SDK_PRODUCT_PRICE]")) {
            Integer productPrice = detail.getPrice();
            // The price is unboxed for Integer.toString, so a null price throws from this method.
            // The number is inserted without URL encoding.
            requestUrl = requestUrl.replace("[SDK_PRODUCT_PRICE]", Integer.toString(productPrice));
        }

        if (requestUrl.contains("[SDK_CURRENCY_CODE]")) {
            String currencyCode = "";
            if (InputValidator.isValid(detail.getCurrencyCode())) {
                currencyCode = urlEncode(detail.getCurrencyCode());
            }
            requestUrl = requestUrl.replace("[SDK_CURRENCY_CODE]", currencyCode);
        }

        if (requestUrl.contains("[SDK_PRODUCT_TITLE]")) {
            String productTitle = "";
            if (InputValidator.isValid(detail.getTitle())) {
                productTitle = urlEncode(detail.getTitle());
            }
            requestUrl = requestUrl.replace("[SDK_PRODUCT_TITLE]", productTitle);
        }
        if (requestUrl.contains("[SDK_PRODUCT_DESC]")) {
            String productDescription = "";
            if (InputValidator.isValid(detail.getDescription())) {
                productDescription = urlEncode(detail.getDescription());
            }
            requestUrl = requestUrl.replace("[SDK_PRODUCT_DESC]", productDescription);
        }

        if (requestUrl.contains("[SDK_PRODUCT_STORE]")) {
            IAPStoreType productStore = detail.getPurchaseStore();
            // A missing store falls back to IAPStoreType.NONE, and the store is sent as its
            // numeric value.
            if (null == productStore) {
                // default value is none
                productStore = IAPStoreType.NONE;
            }
            int purchaseStoreType = productStore.getValue();
            requestUrl = requestUrl.replace("[SDK_PRODUCT_STORE]", Integer.toString(purchaseStoreType));
        }

        if (requestUrl.contains("[SDK_PRODUCT_DATA]")) {
            String purchaseData = "";
            if (InputValidator.isValid(detail.getPurchaseData())) {
                // Purchase data and signature are URL-encoded in full, so characters such as +, /
                // and = are percent-encoded and survive the query string.
                purchaseData = urlEncode(detail.getPurchaseData());
            }
            requestUrl = requestUrl.replace("[SDK_PRODUCT_DATA]", purchaseData);
        }

        if (requestUrl.contains("[SDK_PRODUCT_SIGNATURE]")) {
            String purchaseSignature = "";
            if (InputValidator.isValid(detail.getPurchaseSignature())) {
                purchaseSignature = urlEncode(detail.getPurchaseSignature());
            }
            requestUrl = requestUrl.replace("[SDK_PRODUCT_SIGNATURE]", purchaseSignature);
        }

        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceVirtualCurrencyMacros(Context context, String requestUrl, VirtualCurrencyDetail virtualCurrency) {
        if (requestUrl.contains("[SDK_VC]")) {
            // The amount is sent through Double.toString, e.g. 5 becomes "5.0".
            requestUrl = requestUrl.replace("[SDK_VC]", urlEncode(Double.toString(virtualCurrency.getVirtualCurrency())));
        }
        if (requestUrl.contains("[SDK_NETWORK_ID]")) {
            // The network id is not validated first; urlEncode still turns a null into an empty
            // value.
            requestUrl = requestUrl.replace("[SDK_NETWORK_ID]", urlEncode(virtualCurrency.getNetworkId()));
        }
        return replaceSdkMacros(context, requestUrl);
    }

    /**
     * Feedback macros are filled before the common ones, so [SDK_SEX] and [SDK_AGE] take the
     * feedback's values here, not the user details that replaceSdkMacros would insert.
     */
    public static String replaceOfferFeedbackMacros(Context context, String requestUrl, OfferFeedback feedback) {
        if (requestUrl.contains("[SDK_SEX]")) {
            String sex = "";
            if (InputValidator.isValid(feedback.getSex())) {
                sex = urlEncode(feedback.getSex());
            }
            requestUrl = requestUrl.replace("[SDK_SEX]", sex);
        }

        if (requestUrl.contains("[SDK_AGE]")) {
            String age = "";
            if (InputValidator.isValid(feedback.getAge())) {
                age = urlEncode(feedback.getAge());
            }
            requestUrl = requestUrl.replace("[SDK_AGE]", age);
        }

        if (requestUrl.contains("[SDK_OFFER_ID]")) {
            String offerId = "";
            if (InputValidator.isValid(feedback.getOfferId())) {
                offerId = urlEncode(feedback.getOfferId());
            }
            requestUrl = requestUrl.replace("[SDK_OFFER_ID]", offerId);
        }

        if (requestUrl.contains("[SDK_REASON]")) {
            String reason = "";
            if (InputValidator.isValid(feedback.getReason())) {
                reason = urlEncode(feedback.getReason());
            }
            requestUrl = requestUrl.replace("[SDK_REASON]", reason);
        }

        if (requestUrl.contains("[SDK_WATCH_TIME]")) {
            String watchTime = "";
            if (InputValidator.isValid(feedback.getWatchTime())) {
                // The watch time is inserted only when valid, and is otherwise sent as an empty
                // value.
                watchTime = urlEncode(feedback.getWatchTime());
            }
            requestUrl = requestUrl.replace("[SDK_WATCH_TIME]", watchTime);
        }
        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceNotificationMacros(Context context, String requestUrl, NotificationDetail notification) {
        // Notification and track ids are inserted without URL encoding, unlike most values in this
        // class.
        if (requestUrl.contains("[SDK_ID_NOTIFICATION]")) {
            String idNotification = "";
            if (InputValidator.isValid(notification.getNotificationId())) {
                idNotification = notification.getNotificationId();
            }
            requestUrl = requestUrl.replace("[SDK_ID_NOTIFICATION]", idNotification);
        }

        if (requestUrl.contains("[SDK_OS_ID]")) {
            // [SDK_OS_ID] is replaced with an empty string whenever it is present.
            String OSId = "";
            requestUrl = requestUrl.replace("[SDK_OS_ID]", OSId);
        }

        if (requestUrl.contains("[SDK_TRACK_ID]")) {
            String trackId = "";
            if (InputValidator.isValid(notification.getTrackId())) {
                trackId = notification.getTrackId();
            }
            requestUrl = requestUrl.replace("[SDK_TRACK_ID]", trackId);
        }

        if (requestUrl.contains("[SDK_EVENT]")) {
            TellalinNotificationEvents notificationEvent = notification.getEvent();
            if (null == notificationEvent) {
                // default value is none
                notificationEvent = TellalinNotificationEvents.NOTIFICATION_NONE;
            }
            // The event is sent as its numeric value, with NOTIFICATION_NONE used when no event is
            // set.
            requestUrl = requestUrl.replace("[SDK_EVENT]", Integer.toString(notificationEvent.getValue()));
        }
        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceStatMacros(Context context, String requestUrl, String status) {
        if (requestUrl.contains("[SDK_STAT]")) {
            String stat = "";
            // An invalid status removes [SDK_STAT] by giving it an empty value.
            if (InputValidator.isValid(status)) {
                stat = urlEncode(status);
            }
            requestUrl = requestUrl.replace("[SDK_STAT]", stat);
        }
        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceSessionTimeMacros(Context context, String requestUrl, String status,
                                                  float sessionTime) {
        if (requestUrl.contains("[SDK_STAT]")) {
            String stat = "";
            if (InputValidator.isValid(status)) {
                stat = urlEncode(status);
            }
            requestUrl = requestUrl.replace("[SDK_STAT]", stat);
        }
        if (requestUrl.contains("[SDK_SESSION_TIME]")) {
            // The session time uses float string conversion, e.g. 12.5f gives "12.5" and 3f gives
            // "3.0".
            String sTime = "" + sessionTime;
            requestUrl = requestUrl.replace("[SDK_SESSION_TIME]", urlEncode(sTime));
        }
        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceUrlMacros(Context context, String requestUrl, String url, String offerId) {
        if (requestUrl.contains("[SDK_URL]")) {
            String urlParam = "";
            if (InputValidator.isValid(url)) {
                // The target URL is encoded in full, so its own ://, ? and & become percent
                // escapes and it travels as one parameter value.
                urlParam = urlEncode(url);
            }
            requestUrl = requestUrl.replace("[SDK_URL]", urlParam);
        }
        if (requestUrl.contains("[SDK_OFFER_ID]")) {
            String offerIdParam = "";
            if (InputValidator.isValid(offerId)) {
                offerIdParam = urlEncode(offerId);
            }
            requestUrl = requestUrl.replace("[SDK_OFFER_ID]", offerIdParam);
        }
        return replaceSdkMacros(context, requestUrl);
    }

    /**
     * A JSONArray such as [1,2] is serialised to "[1,2]" and inserted as "%5B1%2C2%5D".
     */
    public static String replaceNetworkEventMacros(Context context, String requestUrl, JSONArray networkEventArray) {
        if (requestUrl.contains("[SDK_NETWORK_EVENT_COUNT]")) {
            // The JSON array text is inserted URL-encoded, as logged below.
            requestUrl = requestUrl.replace("[SDK_NETWORK_EVENT_COUNT]", urlEncode(networkEventArray.toString()));
            // The array is serialised and encoded again here only for the log line.
            Logger.d("Checking array data " + networkEventArray.toString() + " after encoding " + urlEncode(networkEventArray.toString()));
        }
        return replaceSdkMacros(context, requestUrl);
    }

    /**
     * Encodes with UTF-8 form encoding after trimming, so spaces become + and outer whitespace is
     * dropped, e.g. " a b " gives "a+b". Any failure, including a null argument, is logged and
     * yields an empty string, so callers passing a null getter value get an empty parameter.
     */
    public static String urlEncode(String url) {
        String urlValue = "";
        try {
            urlValue = URLEncoder.encode(url.trim(), "UTF-8");
        } catch (Exception e) {
            Logger.printStackTrace("Could not add  to request with value ", e);
        }
        return urlValue;
    }

    /**
     * Strips [SDK_OS_ID] the same way replaceNotificationMacros does, then fills the common
     * macros.
     */
    public static String replaceWithoutOsId(Context context, String requestUrl) {
        if (requestUrl.contains("[SDK_OS_ID]")) {
            String OSId = "";
            requestUrl = requestUrl.replace("[SDK_OS_ID]", OSId);
        }
        return replaceSdkMacros(context, requestUrl);
    }

    public static String replaceCategoryMacros(Context context, String requestUrl, String categories) {
        if (requestUrl.contains("[SDK_CATEGORIES]")) {
            String availableCategories = "";
            if (InputValidator.isValid(categories)) {
                // Valid categories are encoded whole, so a list like "a,b" becomes "a%2Cb";
                // invalid ones give an empty value.
                availableCategories = urlEncode(categories);
            }
            requestUrl = requestUrl.replace("[SDK_CATEGORIES]", availableCategories);
        }

        return replaceSdkMacros(context, requestUrl);
    }

    /**
     * Builds the full parameter string from scratch rather than from a template. The token is made
     * with the securityKey passed in, not AdManager's. Returns an empty string when
     * InputValidator.isConfigValid fails.
     */
    public static String buildRequestQuery(Context context, String applicationId, String securityKey) {
        String url = "";
        if (InputValidator.isConfigValid()) {
            String timeInMillis = Long.toString(DeviceUtils.getTimestamp());
            String sUdid = DeviceUtils.getUdid(context);
            String token = "";
            try {
                // The token is the MD5 of udid, timestamp and the given key; a hashing failure
                // leaves it empty while the rest of the query is still built.
                String hashKey = sUdid + timeInMillis + securityKey;
                token = Md5Util.md5(hashKey);
                Logger.d("md5_token id " + token);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            StringBuilder requestUrlBuilder = new StringBuilder();
            // core info
            QueryBuilder.appendParam(requestUrlBuilder, "token=", token);
            // Only the token name, appended first, lacks a leading &. Each later name starts with
            // &, so the order of these calls decides the string, e.g. "token=...&timestamp=...".
            QueryBuilder.appendParam(requestUrlBuilder, "&timestamp=", timeInMillis);
            QueryBuilder.appendParam(requestUrlBuilder, "&udid=", sUdid);
            QueryBuilder.appendParam(requestUrlBuilder, "&appId=", applicationId);
            QueryBuilder.appendParam(requestUrlBuilder, "&os_version=", DeviceUtils.getOsVersion());
            QueryBuilder.appendParam(requestUrlBuilder, "&app_version=", DeviceUtils.getAppVersion(context));
            // device_id, androidID and mac_address are sent with empty values.
            QueryBuilder.appendParam(requestUrlBuilder, "&device_id=", "");
            QueryBuilder.appendParam(requestUrlBuilder, "&app_bundle_name=", DeviceUtils.getAppBundleName(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&sdk_version=", "7.0.1");
            // device info
            QueryBuilder.appendParam(requestUrlBuilder, "&advertisingID=", TellalinStorage.getStore(context).getAdId());
            // limitedTracking is sent as "true" or "false".
            QueryBuilder.appendParam(requestUrlBuilder, "&limitedTracking=", Boolean.toString(TellalinStorage.getStore(context).isLimitedTracking()));
            QueryBuilder.appendParam(requestUrlBuilder, "&androidID=", "");
            QueryBuilder.appendParam(requestUrlBuilder, "&mac_address=", "");
            QueryBuilder.appendParam(requestUrlBuilder, "&device_type=", DeviceUtils.getDeviceType(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&mobile_no=",
                    AdManager.getInstance().getUserDetails().getMobileNumber());
            QueryBuilder.appendParam(requestUrlBuilder, "&email_address=",
                    AdManager.getInstance().getUserDetails().getEmailAddress());
            QueryBuilder.appendParam(requestUrlBuilder, "&connection_type=", DeviceUtils.getConnectionType(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&screen_density_x=", DeviceUtils.getScreenDensityX(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&screen_density_y=", DeviceUtils.getScreenDensityY(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&sheight=", DeviceUtils.getScreenHeight(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&swidth=", DeviceUtils.getScreenWidth(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&carrier_name=", DeviceUtils.getCarrierName(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&screen_density_category=", DeviceUtils.getScreenDensityCategory(context));
            QueryBuilder.appendParam(requestUrlBuilder, "&device_model=", DeviceUtils.getDeviceModel());
            QueryBuilder.appendParam(requestUrlBuilder, "&language=", DeviceUtils.getLanguage());
            QueryBuilder.appendParam(requestUrlBuilder, "&maturity_rating=",
                    AdManager.getInstance().getUserDetails().getMaturityRating());

            // As in replaceSdkMacros, the opt user id comes from TellalinStorage and the other
            // user fields come from AdManager's user details.
            QueryBuilder.appendParam(requestUrlBuilder, "&opt_userid=", TellalinStorage.getStore(context).getOptUserId());
            QueryBuilder.appendParam(requestUrlBuilder, "&name=", AdManager.getInstance().getUserDetails().getName());
            QueryBuilder.appendParam(requestUrlBuilder, "&age=", AdManager.getInstance().getUserDetails().getAge());
            QueryBuilder.appendParam(requestUrlBuilder, "&sex=", AdManager.getInstance().getUserDetails().getSex());
            QueryBuilder.appendParam(requestUrlBuilder, "&location=", AdManager.getInstance().getUserDetails().getLocation());
            QueryBuilder.appendParam(requestUrlBuilder, "&marital_status=",
                    AdManager.getInstance().getUserDetails().getMaritalStatus());
            QueryBuilder.appendParam(requestUrlBuilder, "&birthday=", AdManager.getInstance().getUserDetails().getBirthday());
            QueryBuilder.appendParam(requestUrlBuilder, "&facebook_id=", AdManager.getInstance().getUserDetails().getFacebookId());
            QueryBuilder.appendParam(requestUrlBuilder, "&twitter_handle=",
                    AdManager.getInstance().getUserDetails().getTwitterHandle());
            QueryBuilder.appendParam(requestUrlBuilder, "&education=",
                    AdManager.getInstance().getUserDetails().getEducationInformation());
            QueryBuilder.appendParam(requestUrlBuilder, "&nationality=",
                    AdManager.getInstance().getUserDetails().getNationality());
            // advanced location
            String lat = "";
            String lon = "";
            String address = "";
            // Location here comes from the user details' getDeviceLocation, not
            // DeviceUtils.getLocation as in replaceScreenMacros; with no fix, the three values are
            // sent empty.
            Location location = AdManager.getInstance().getUserDetails().getDeviceLocation(context);
            if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lon = String.valueOf(location.getLongitude());
                address = DeviceUtils.getAddress(context, location);
            }
            QueryBuilder.appendParam(requestUrlBuilder, "&lat=", lat);
            QueryBuilder.appendParam(requestUrlBuilder, "&long=", lon);
            QueryBuilder.appendParam(requestUrlBuilder, "&address=", address);

            // Add sessionId
            UUID uuid = SessionManager.getSessionId();
            // sessionId is appended only when a session exists.
            if (uuid != null) {
                QueryBuilder.appendParam(requestUrlBuilder, "&sessionId=", uuid.toString());
            }

            url = requestUrlBuilder.toString();
        } else {
            // An invalid config only logs, and the empty url is returned.
            Logger.i("failed to prepare request string, invalid tellalin-config!");
        }
        return url;
    }
}
