/*
 * Turns raw server response bytes into an UpdateInfo. The bytes are decoded to text in turn as
 * UTF-8, then US-ASCII, then the platform default. Each text is parsed as a JSON object. The first
 * parse that yields a non-null UpdateInfo wins, and the final attempt's result is returned even if
 * it is null.
 */
package com.zendezo.slideit.access;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    /**
     * parseJson spells these same key names as literals, so a renamed key must be changed in both
     * places.
     */
    private final String responseCodeKey = "ResponseCode";
    private final String downloadLinkKey = "DownloadLink";
    private final String md5Key = "Md5Sum";
    private final String updateMessageKey = "UpdateMessage";
    private final String versionKey = "VersionNumber";
    private final String priorityKey = "Priority";

    public final UpdateInfo parseResponse(byte[] responseData) {
        String[] encodingFormats = {"UTF-8", "US-ASCII"};
        UpdateInfo updateInfo;
        for (int i = 0; i < encodingFormats.length; i++) {
            try {
                updateInfo = parseJson(new String(responseData, encodingFormats[i]));
                if (updateInfo != null) {
                    return updateInfo;
                }
            } catch (UnsupportedEncodingException ex) {
            } catch (Exception ex2) {
            }
        }
        // Reached only when both named charsets failed to give a result. Its null result reaches
        // the caller unchanged.
        return parseJson(new String(responseData));
    }

    private UpdateInfo parseJson(String jsonText) {
        UpdateInfo newVersion = null;
        // Empty text or text that is not a JSON object gives null. A valid object with missing
        // keys still gives an UpdateInfo whose missing fields are null; for example, "{}" yields
        // all-null fields.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject objResponse = new JSONObject(jsonText);
                String responseCode = objResponse.optString("ResponseCode", null);
                String downloadLink = objResponse.optString("DownloadLink", null);
                String md5Sum = objResponse.optString("Md5Sum", null);
                String updateMessage = objResponse.optString("UpdateMessage", null);
                String version = objResponse.optString("VersionNumber", null);
                String priority = objResponse.optString("Priority", null);
                // Only the download link and update message are URL-decoded. The code, checksum,
                // version and priority are passed through as read.
                newVersion = new UpdateInfo(responseCode, urlDecode(downloadLink), md5Sum, urlDecode(updateMessage), version, priority);
            } catch (JSONException ex) {
            } catch (Exception ex2) {
            }
        }
        return newVersion;
    }

    /**
     * Decodes percent escapes and '+' as UTF-8. Any exception, including one raised for null
     * input, makes it return the input unchanged.
     */
    private static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception ex) {
            return str;
        }
    }
}
