/*
 * Decodes a JSON response body and extracts its "BaseLink" string. It tries UTF-8 first, then
 * US-ASCII, then the platform default charset, and stops at the first decoding that parses.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BaseLinkParser {

    private final String baseLinkKey = "BaseLink";

    public BaseLinkParser() {
    }

    /**
     * Returns null for an empty body or for text that is not a JSON object, and "" when the object
     * has no BaseLink key. Only null therefore makes parse try the next charset.
     */
    private static String parseBaseLink(String body) {
        String baseLink = null;

        if (TextUtils.isEmpty(body)) {
            return baseLink;
        }
        try {
            JSONObject json = new JSONObject(body);

            baseLink = json.optString("BaseLink", "");

        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return baseLink;
    }

    public String parse(byte[] body) {

        String[] charsets = { "UTF-8", "US-ASCII" };
        for (int i = 0; i < charsets.length; i++) {
            try {
                String rs = parseBaseLink(new String(body, charsets[i]));
                if (rs != null) {
                    return rs;
                }
            } catch (UnsupportedEncodingException e) {
                // Exception caught
            } catch (Exception e) {
                // Exception caught
            }
        }

        // This last attempt can still give null, and that null is returned to callers such as
        // HttpRestClient.fetchBaseLink.
        return parseBaseLink(new String(body));
    }

}
