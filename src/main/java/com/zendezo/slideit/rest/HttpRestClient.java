/*
 * Sends HTTP requests, using a new Apache DefaultHttpClient for each call. execute turns a
 * RestRequest into an HttpGet or HttpPost, adds its headers and optional credentials, copies the
 * reply into a RestResponse through readResponse, and then shuts the client down. fetchBaseLink
 * builds the base-path URL, runs it through execute and hands the body to BaseLinkParser.
 * executeGet instead returns the raw HttpResponse and leaves its client open in the shared
 * httpClient field, so closeConnection must follow once the caller has read it. Any later execute
 * or executeGet overwrites that field, so closeConnection then reaches only the newest client.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.TrialManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public final class HttpRestClient {
    private final String logTag = "HttpClientRest";
    private final String basePathUrl = "http://service.example/ws/getBasePath.php?output=json";
    /**
     * Connection timeout in milliseconds (25 s) used by execute. It bounds connecting only, since
     * no socket read timeout is set.
     */
    private final int timeoutMillis = 25000;
    /**
     * Holds the client of the call in progress: execute clears it when done, while executeGet
     * leaves it set for closeConnection.
     */
    private DefaultHttpClient httpClient = null;

    public HttpRestClient() {
    }

    /**
     * Returns null for a null response or when reading the body fails. A missing status line gives
     * code 0 and an empty line, and a missing entity gives a null body.
     */
    private static RestResponse readResponse(HttpResponse response) {
        if (response == null) {
            return null;
        }
        RestResponse out = null;
        StatusLine status = response.getStatusLine();
        int code = 0;
        String line = "";
        if (status != null) {
            code = status.getStatusCode();
            line = status.toString();
        }
        InputStream io = null;
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            if (entity != null) {
                io = entity.getContent();
            }
            byte[] body = null;
            if (entity != null) {
                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                // The entity is copied into memory in 512-byte reads until read returns -1, so the
                // whole body is held at once.
                byte buffer[] = new byte[512];
                int count = 0;
                while ((count = io.read(buffer)) != -1) {
                    bodyStream.write(buffer, 0, count);
                }
                body = bodyStream.toByteArray();
            }
            out = new RestResponse(code, line, body);
            // Header copying has its own try, so a failure here keeps the status and body already
            // read.
            try {
                Header[] headers = response.getAllHeaders();
                if (headers != null && headers.length > 0) {
                    for (Header h : headers) {
                        if (h != null) {
                            out.addHeader(h.getName(), h.getValue());
                        }
                    }
                }
            } catch (Exception e) {
                // Keep the response read so far
            }
        } catch (Exception e) {
            // Exception caught
            out = null;
        } finally {
            // Closing the stream and consuming the entity release the connection, even when
            // reading failed.
            try {
                if (io != null) {
                    io.close();
                }
                if (entity != null) {
                    entity.consumeContent();
                }
            } catch (Exception e) {
            }
        }
        return out;
    }

    /**
     * Returns null whenever the request cannot be sent or its reply cannot be read; fetchBaseLink
     * checks for that.
     */
    public RestResponse execute(RestRequest request) {
        RestResponse rs = null;
        String method = request.getMethod();
        URI uri = request.getUri();
        HttpRequestBase httpRequest = null;
        // Only the exact strings "GET" and "POST" match; an empty, lowercase or any other method
        // falls back to GET.
        if (!TextUtils.isEmpty(method) && method.equals("GET")) {
            httpRequest = new HttpGet(uri);
        } else if (!TextUtils.isEmpty(method) && method.equals("POST")) {
            httpRequest = new HttpPost(uri);
        } else {
            httpRequest = new HttpGet(uri);
        }

        List headers = request.getHeaders();
        if (headers != null && headers.size() > 0) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                NameValuePair pair = (NameValuePair) headers.get(i);
                // Headers with an empty name or value are dropped, such as the user-agent header
                // that addDeviceHeaders leaves empty when the package lookup fails.
                if (!TextUtils.isEmpty(pair.name)
                        && !TextUtils.isEmpty(pair.value)) {
                    httpRequest.addHeader(new BasicHeader(pair.name, pair.value));
                }
            }
        }
        try {
            httpClient = new DefaultHttpClient();
            // Credentials from TrialManager are offered for any host, port, realm and scheme, and
            // only when the request reports isAuthenticated.
            if (request.isAuthenticated()) {
                String alt = TrialManager.decodeValueAlt();
                String fallback = TrialManager.decodeValueFallback();
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
                        alt, fallback);
                AuthScope authScope = new AuthScope(AuthScope.ANY_HOST,
                        AuthScope.ANY_PORT, AuthScope.ANY_REALM,
                        AuthScope.ANY_SCHEME);
                httpClient.getCredentialsProvider()
                        .setCredentials(authScope, creds);
            }
            HttpConnectionParams.setConnectionTimeout(
                    httpClient.getParams(), timeoutMillis);
            HttpResponse response = httpClient.execute(httpRequest);
            rs = readResponse(response);
        } catch (ClientProtocolException e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        } finally {
            // The reply is already fully copied into rs, so shutting the connection manager down
            // here loses nothing.
            try {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                }
            } catch (Exception e) {
            }
        }
        return rs;
    }

    /**
     * Returns "" when the request or parsing throws or no body arrives, and null when
     * BaseLinkParser finds no JSON object in the body.
     */
    public String fetchBaseLink() {
        String baseLink = "";

        try {
            // The setting slideit.server (host[:port]) points the service address at another
            // machine, such as a local test server.
            String link = basePathUrl.replace("service.example",
                    System.getProperty("slideit.server", "service.example"));

            // The check is made on a non-empty literal, so the suffix is always appended, giving
            // for example ...getBasePath.php?output=json&verkind=shareware.
            if (!TextUtils.isEmpty("shareware")) {
                link += "&verkind=" + "shareware";
            }

            URI uri = new URI(link);

            // Sent without credentials, because requests built with this constructor report
            // isAuthenticated false.
            RestRequest req = new RestRequest(uri, false);
            RestResponse rs = execute(req);

            if (rs != null && rs.getBody() != null) {
                baseLink = new BaseLinkParser().parse(rs.getBody());
            }

        } catch (Exception e) {
            // exception caught
        }

        return baseLink;
    }

    /**
     * Uses a 600000 ms (10 minute) connection timeout and returns the response unread with its
     * client still open. The caller reads the entity and then calls closeConnection. On failure it
     * returns null, and the client stays in httpClient until closeConnection.
     */
    public HttpResponse executeGet(String url) {

        HttpResponse response = null;
        try {

            httpClient = new DefaultHttpClient();

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 600000);

            HttpGet httpGet = new HttpGet(url);

            response = httpClient.execute(httpGet);
        } catch (ClientProtocolException e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Failed executeRequest " + e.getMessage());
        }
        return response;
    }

    /**
     * Does nothing when no client is held, so a second call after a shutdown has no effect.
     */
    public void closeConnection() {
        try {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception e) {
        }
    }
}
