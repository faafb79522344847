/*
 * Checks and redeems a license against a remote service and caches the result in the default
 * SharedPreferences. checkLicense reuses the stored token and asks the server at most once a day;
 * otherwise it decides from the cached expiry. redeemLicense sends a new key straight away. Both
 * go through sendRequest, whose response handler stores the new expiry and token via
 * setServerResponse before running the caller's callback, so hasValidLicense then sees the fresh
 * data. validUntil mirrors the stored expiry, so a check needs no preference read.
 */
package de.elvinex.fullwiki.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import de.elvinex.wiki.utilities.PrefTokens;

public class LicenseUpdater {

    private final SharedPreferences sp;
    private final RequestQueue queue;
    private final String packageName;

    /**
     * The expiry as a decimal string of Unix seconds, or null when none is stored.
     */
    private String validUntil;

    private final static String LAST_REQUEST_TIME_KEY = "last_request_time";
    private final static String LICENSE_VALID_UNTIL = "license_valid_until";
    private final static String LICENSE_CODE = "license_code";

    public interface SuccessListener {
        void accept(boolean success);
    }

    public LicenseUpdater(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        validUntil = sp.getString(LICENSE_VALID_UNTIL, null);
        packageName = context.getPackageName();
        queue = Volley.newRequestQueue(context);
    }

    public void checkLicense(SuccessListener callback) {
        String previousToken = sp.getString(LICENSE_CODE, null);
        // Without a stored token there is nothing to revalidate, so the result is false and no
        // request is sent.
        if (previousToken == null) {
            callback.accept(false);
            return;
        }
        if (canPerformRequest()) {
            // The callback runs inside the response handler, after setServerResponse has updated
            // validUntil.
            sendRequest(null, previousToken, () -> callback.accept(hasValidLicense()));
            // The timestamp is written when the request is queued, not when it is answered, so the
            // next day-long wait starts now whatever the outcome.
            saveLastRequestTime();
        } else {
            callback.accept(hasValidLicense());
        }
    }

    public void redeemLicense(String licenseKey, SuccessListener callback) {
        if (licenseKey == null) {
            callback.accept(false);
            return;
        }
        // A redeem request is never throttled and does not update the last request time.
        sendRequest(licenseKey, null, () -> callback.accept(hasValidLicense()));
    }

    private boolean canPerformRequest() {
        // A missing timestamp reads as 0, so the first check always sends a request.
        long lastRequestAbsoluteTimeStampMillis = sp.getLong(LAST_REQUEST_TIME_KEY, 0);
        long currentAbsoluteTimeStampMillis = System.currentTimeMillis();

        long oneDay = 1000L * 60 * 60 * 24;
        // oneDay is 86,400,000 ms. A request at time T blocks further requests until T plus 24
        // hours. If the clock is set back, the difference goes negative and no request is sent
        // until the clock catches up.
        return currentAbsoluteTimeStampMillis - lastRequestAbsoluteTimeStampMillis >= oneDay;
    }

    private void saveLastRequestTime() {
        long currentAbsoluteTimeStampMillis = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LAST_REQUEST_TIME_KEY, currentAbsoluteTimeStampMillis);
        editor.apply();
    }

    private boolean hasValidLicense() {
        if (validUntil == null) return false;
        long validUntilAbsoluteTimeStamp = Long.parseLong(validUntil);
        long currentAbsoluteTimeStampSeconds = System.currentTimeMillis() / 1000;
        // Compares in seconds; for example, an until of 1000 with a current time of 999,500 ms
        // gives 999 < 1000, so the license is still valid.
        return currentAbsoluteTimeStampSeconds < validUntilAbsoluteTimeStamp;
    }

    private void setServerResponse(String validUntil, String token) {
        this.validUntil = validUntil;
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key, so a later constructor reads null again instead of a stale
        // value.
        if (validUntil == null) editor.remove(LICENSE_VALID_UNTIL);
        else editor.putString(LICENSE_VALID_UNTIL, validUntil);
        if (token == null) editor.remove(LICENSE_CODE);
        else editor.putString(LICENSE_CODE, token);
        editor.apply();
    }

    private void sendRequest(String licenseKey, String previousToken, Runnable callback) {
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("app", packageName);
            // The body always names the app; a redeem adds license_key, and a check adds code with
            // the previous token.
            if (licenseKey != null) jsonParams.put("license_key", licenseKey);
            if (previousToken != null) jsonParams.put("code", previousToken);
        } catch (JSONException ignored) { }

        Response.Listener<JSONObject> responseListener = response -> {
            String newValidUntil = null;
            String newToken = null;
            try {
                if (response.has("until")) newValidUntil = response.getString("until");
            } catch (JSONException ignored) { }
            try {
                // The token will always be null if the license is invalid
                // Setting the token to null if no valid license exists
                // means if the license was deleted server side, it won't be reactivated later
                // Even if the response signals a valid license
                if (response.has("valid") && response.getBoolean("valid")) newToken = response.getString("code");
            } catch (JSONException ignored) { }
            // A response without "until" clears the stored expiry, and one without a true "valid"
            // clears the token, so the next checkLicense returns false without a request.
            setServerResponse(newValidUntil, newToken);
            callback.run();
        };

        Response.ErrorListener errorListener = error -> {};

        // Like the subject's path, the admin setting may point to another licence server.
        String server = "https://license-service.example/";
        if (sp.getBoolean(PrefTokens.SETTINGS_ADMIN_PATH_OVERWRITE, false)) server = sp.getString(PrefTokens.SETTINGS_ADMIN_PATH_LICENSE, server);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server + "rest/coupon/validate", jsonParams, responseListener, errorListener);
        queue.add(jsonObjectRequest);
    }

}
