/*
 * Sends HTTP requests to service URLs from Android code and returns the response body as an
 * InputStream, a String, a Bitmap or a parsed JSONObjectable. All but one request method use POST;
 * getWebPageByGet uses GET. Most request methods follow the same steps. They parse the URL, attach
 * one URL-encoded form field whose value is JSON text from a parameter builder, create a new
 * DefaultHttpClient with their own timeouts, and try up to RETRY_COUNT times until a 200 response
 * with a body arrives. The parameter builders read device data and the network class from
 * ServiceUtil through the application context held by CoolYouAppState. Transport failures become
 * CustomerServiceError. Non-OK statuses and protocol errors only produce a null result after the
 * last attempt. A returned stream belongs to the caller, who has to read it and close it;
 * convertStreamToString does both.
 */
package com.dalrira.bbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.entity.PriceQueryItem;
import com.dalrira.bbs.service.BaseJSONObjectable;
import com.dalrira.bbs.service.CustomerServiceError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers with no mutable state. Every request method builds its own client and request
 * objects, so no two calls share a connection. Each call blocks the calling thread for as many as
 * three network attempts.
 */
public class NetUtil {

    /**
     * Caps the attempts in every retry loop below. The counter starts at 0 and runs while i <
     * RETRY_COUNT, so attempts are logged as 1, 2, 3. The catch blocks throw on i == 2, the third
     * attempt, which matches this value of 3; the two must change together, or a failing final
     * attempt returns null instead of throwing.
     */
    public static final int RETRY_COUNT = 3;

    /**
     * Log tag for the attempt counter and the "cannot get response!" messages written by every
     * request loop.
     */
    private static final String TAG = "NetUtil";

    /**
     * Posts the device JSON under form key "statis" with 3000 ms connect and 5000 ms read
     * timeouts, and returns the 200 body stream, or null if no attempt produced one. In this loop,
     * a non-OK response has its body consumed before the next attempt. When nothing is returned,
     * the client is shut down at the end; when a stream is returned, its connection stays open
     * until the caller closes the stream.
     */
    public static InputStream getProductInputstream(String url) throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String deviceInfo;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // getDeviceInfo returns JSON text, and UrlEncodedFormEntity percent-encodes it as UTF-8,
        // so the body is a single field of the form statis=%7B%22product%22... with no other
        // parameters.
        deviceInfo = getDeviceInfo();
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair("statis", deviceInfo));
        try {
            // Java guarantees UTF-8 support, so this catch is not expected to run; if it did, the
            // POST would go out with no body.
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new client per call means connections are never reused across calls. The two timeouts
        // set below apply to every attempt made through this client.
        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // The loop stops at the first 200 response whose entity yields a non-null stream, or after
        // three attempts. A non-OK status or a ClientProtocolException leaves the stream null,
        // which leads to the next attempt and, after the third, to a null return with no
        // exception.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                // Only 200 counts as success; other codes, including other 2xx codes such as 204,
                // fall into the else branch and are retried.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // getContent hands over the live connection stream. The body is downloaded
                        // only when the caller reads it, not here.
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    HttpEntity errorEntity = response.getEntity();
                    if (errorEntity != null) {
                        // Consuming the error body frees the connection held by this client, so
                        // the next execute on the same client can go ahead.
                        errorEntity.consumeContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // UnknownHostException is a subclass of IOException but is caught first, so a host
                // that cannot be resolved throws on the first attempt without retrying; "Unable to
                // access " is put before its message.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                // A SocketException, such as a refused or reset connection, is retried. Only on
                // the third attempt (i == 2) is it turned into CustomerServiceError carrying the
                // original message.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Other I/O failures, including connect and read timeouts, are handled the same
                // way: retried twice, thrown on the third attempt. With the 3000 ms connect
                // timeout, three unreachable connects cost about 9 seconds before this error.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        // The client is shut down only when no stream is handed back, because shutting it down
        // would close the connection whose body the caller still has to read.
        if (inputStream == null) {
            client.getConnectionManager().shutdown();
        }
        return inputStream;
    }

    /**
     * Convert InputStream to String type.
     */
    public static String convertStreamToString(InputStream is) {
        // Returns null, not an empty string, when given null, which is what the request methods
        // return after three non-OK answers; callers must check for null.
        String string = null;
        if (is == null) {
            Log.d(TAG, "inputStream is null !");
        } else {
            // An InputStreamReader with no charset decodes with the platform default charset,
            // whatever charset the response headers declare.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                // readLine strips each line terminator and the loop appends "\n" after every line.
                // So "a\r\nb" becomes "a\nb\n": line ends are normalised to "\n", and a final
                // newline is always added when there is any content.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                // A read failure partway through is only printed. The text gathered so far is
                // still returned, so a cut-off body can look complete to the caller.
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed in every non-null case, so the caller must not reuse it
                    // afterwards. For a response stream, closing also frees the underlying
                    // connection.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An empty stream gives "".
            string = sb.toString();
        }
        return string;
    }

    /**
     * Fetches an image with getBitmapStream and decodes it. It returns null when the request fails
     * with CustomerServiceError, after three non-OK replies, or when the bytes are not a decodable
     * image; errors are printed, never rethrown.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getBitmapStream(url);
            // BitmapFactory.decodeStream returns null for a null stream or undecodable data, so
            // both failure cases give a null bitmap without a separate check.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (CustomerServiceError e1) {
            e1.printStackTrace();
        } finally {
            // The response stream is closed in finally, so its connection is released even when
            // decoding throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Posts to the URL with no form body and longer timeouts than the JSON requests, 15000 ms to
     * connect and 25000 ms between reads. Returns the raw 200 body for the caller to decode, or
     * null after three non-OK replies.
     */
    public static InputStream getBitmapStream(String url) throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 15000;// milliseconds
        int socketTimeout = 25000;// milliseconds

        try {
            uri = new URI(url);
            // No entity is attached later, so this POST carries no parameters at all.
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout(SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Same stop rule as the other loops: the first 200 with content ends it. Non-OK answers
        // lead to another attempt until three have been made.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);

                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // A DNS failure throws at once, on whichever attempt it happens.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Third failing I/O attempt throws. With the 15000 ms connect timeout, an
                // unreachable host can take about 45 seconds of connect attempts before this
                // error.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Posts the device JSON under form key "loading" and returns the 200 body as an InputStream,
     * which the caller can turn into text with convertStreamToString. Its timeouts are the longest
     * in the class: 30000 ms to connect and 50000 ms between reads.
     */
    public static InputStream getStringFromUrl(String url) throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String deviceInfo;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 30000;// milliseconds
        int socketTimeout = 50000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        deviceInfo = getDeviceInfo();
        postPara = new ArrayList<NameValuePair>();
        // The value is the same getDeviceInfo JSON that getProductInputstream sends; only the form
        // key differs, "loading" here instead of "statis".
        postPara.add(new BasicNameValuePair("loading", deviceInfo));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Up to three attempts. Note that each attempt reuses the same HttpPost with its form
        // entity already set, so the identical body is resent.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // No retry for an unknown host.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Thrown on the third failing I/O attempt. With a 30000 ms connect timeout, three
                // timed-out connects add up to roughly 90 seconds before the caller sees this.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Uses the caller's type argument as the form key, not a fixed name. The value is
     * getSortPara's JSON, in which pageSize goes out as "number" and sort as "type". So "type"
     * names the form field here and also a field inside the JSON value.
     */
    public static InputStream getStreamBySort(String url, int page, int pageSize, String type,
            int sort) throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String sortPara;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // For example, page 2, pageSize 10 and sort 1 give JSON with "page":2, "number":10 and
        // "type":1 plus the device fields. It is posted as <type>=<URL-encoded JSON>.
        sortPara = getSortPara(page, pageSize, sort);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair(type, sortPara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Same retry rule as elsewhere: three attempts, ending early on a 200 with content. The
        // same encoded body goes out each time.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // Unresolvable host: no retry.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Third failing I/O attempt becomes CustomerServiceError; the first two are
                // retried silently.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Posts getProvincePara's JSON under the fixed form key "province". That builder sends the
     * name with device identifiers and network class, but no product, screen size or paging
     * fields.
     */
    public static InputStream getStreamByProvince(String url, String provinceName)
            throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String provincePara;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // If provinceName is null, JSONObject.put removes the "name" key rather than storing null,
        // so the JSON goes out without it.
        provincePara = getProvincePara(provinceName);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair("province", provincePara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Retries until a 200 with content or three attempts, then returns the stream or null.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // DNS failure: thrown immediately.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // I/O failures are thrown only on the third attempt.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Posts getCityPara's JSON under the fixed form key "repair_site", carrying page, pageSize as
     * "number", the city and the device identifiers, and returns the 200 body stream or null.
     */
    public static InputStream getStreamByCity(String url, int page, int pageSize, String city)
            throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String cityPara;
        ArrayList<NameValuePair> postPara;

        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // For example, page 1, pageSize 20 and a city name give "page":1, "number":20 and "city"
        // set to that name, followed by meid, imsi, network and zalreLorAccout.
        cityPara = getCityPara(page, pageSize, city);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair("repair_site", cityPara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Three attempts at most; a 200 with content ends the loop.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // Unknown host: no further attempts.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Retryable I/O errors surface only when the third attempt also fails.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Posts getPricePara's JSON under the fixed form key "policy", built from the product, repair
     * and parts names in priceItem plus device identifiers, and returns the 200 body stream or
     * null.
     */
    public static InputStream getStreamByPrice(String url, PriceQueryItem priceItem)
            throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String pricePara;
        ArrayList<NameValuePair> postPara;

        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // priceItem must be non-null; getPricePara reads its fields directly, so a null item
        // throws NullPointerException before any request is made.
        pricePara = getPricePara(priceItem);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair("policy", pricePara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Up to three attempts with the same price body; the first 200 with content stops the
        // loop.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // A host that cannot be resolved is reported at once.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Thrown on the third attempt's I/O failure; with 3000 ms connects, about 9
                // seconds of failed connects in the worst case.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Posts getPostPara's paging JSON under the caller's type as form key. Unlike getStreamBySort
     * and getStreamByParts, the JSON has no "type" field.
     */
    public static InputStream getStreamByPage(String url, int page, int pageSize, String type)
            throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String devicePara;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // For example, page 3 and pageSize 15 give "page":3 and "number":15 alongside product,
        // height, width and the device identifiers.
        devicePara = getPostPara(page, pageSize);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair(type, devicePara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Three attempts at most, stopping on a 200 with content.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // No retry when the host is unknown.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // I/O errors are swallowed on the first two attempts and thrown on the third.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Works like getStreamBySort, with the caller's type as form key. The JSON comes from
     * getPostParaByParts, which emits the same keys as getSortPara but fills "type" from
     * partsType.
     */
    public static InputStream getStreamByParts(String url, int page, int pageSize, String type,
            int partsType) throws CustomerServiceError {
        InputStream inputStream = null;
        HttpPost http;
        String partsPara;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        // For example, page 1, pageSize 10 and partsType 4 give "page":1, "number":10 and "type":4
        // in the JSON value.
        partsPara = getPostParaByParts(page, pageSize, partsType);
        postPara = new ArrayList<NameValuePair>();
        postPara.add(new BasicNameValuePair(type, partsPara));
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Same three-attempt loop; the stream from the first 200 with content is returned.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // Unresolvable host: thrown immediately.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Third failing I/O attempt throws; earlier ones are retried.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Each parameter builder reads the device info and network class on every call, so the values
     * reflect the state at request time. Keys are sent exactly as written, including
     * "zalreLorAccout"; renaming one changes what is sent.
     */
    public static String getPricePara(PriceQueryItem priceItem) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        // Device data is fetched through the application context held by CoolYouAppState, so every
        // builder call reads it afresh.
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        // The integer network type is mapped by ServiceUtil to the value actually sent as
        // "network".
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            // Any field read here that is null is left out of the JSON, because JSONObject.put
            // removes the key for a null value instead of storing it.
            postPara.put("product", priceItem.productName);
            postPara.put("item", priceItem.repairName);
            postPara.put("parts", priceItem.partsName);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            // JSONObject.put throws JSONException for a null key or a non-finite number. When that
            // happens, it is printed and the object built so far is still returned as text, so a
            // partial JSON can be sent.
            e.printStackTrace();
        }

        // toString produces compact JSON text with no whitespace; the request methods URL-encode
        // it as a form value.
        return postPara.toString();
    }

    /**
     * Builds the JSON for getStreamByCity: page, pageSize sent as "number", the city, and the
     * device identifiers with network class. It has no product or screen size fields.
     */
    public static String getCityPara(int page, int pageSize, String city) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            postPara.put("page", page);
            postPara.put("number", pageSize);
            // A null city drops the "city" key instead of sending null.
            postPara.put("city", city);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postPara.toString();
    }

    /**
     * Builds the JSON for getStreamByProvince, sending the province as "name" along with meid,
     * imsi, network and zalreLorAccout.
     */
    public static String getProvincePara(String provinceName) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            postPara.put("name", provinceName);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postPara.toString();
    }

    /**
     * Builds the JSON for getStreamBySort: product and screen height and width from DevicesInfo,
     * paging as "page" and "number", the sort value as "type", then device identifiers.
     */
    public static String getSortPara(int page, int pageSize, int sort) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            postPara.put("product", mDevicesInfo.mProductName);
            postPara.put("height", mDevicesInfo.mHeight);
            postPara.put("width", mDevicesInfo.mWidth);
            postPara.put("page", page);
            postPara.put("number", pageSize);
            // The sort value goes out under "type", the same key getPostParaByParts uses for
            // partsType.
            postPara.put("type", sort);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postPara.toString();
    }

    /**
     * Builds the paging JSON for getStreamByPage: the same keys as getSortPara without "type".
     */
    public static String getPostPara(int page, int pageSize) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            postPara.put("product", mDevicesInfo.mProductName);
            postPara.put("height", mDevicesInfo.mHeight);
            postPara.put("width", mDevicesInfo.mWidth);
            postPara.put("page", page);
            postPara.put("number", pageSize);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postPara.toString();
    }

    /**
     * Builds the JSON for getStreamByParts. It matches getSortPara key for key; only the "type"
     * value comes from partsType.
     */
    public static String getPostParaByParts(int page, int pageSize, int partsType) {
        JSONObject postPara = new JSONObject();
        DevicesInfo mDevicesInfo;
        mDevicesInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            postPara.put("product", mDevicesInfo.mProductName);
            postPara.put("height", mDevicesInfo.mHeight);
            postPara.put("width", mDevicesInfo.mWidth);
            postPara.put("page", page);
            postPara.put("number", pageSize);
            postPara.put("type", partsType);
            postPara.put("meid", mDevicesInfo.mDevicesId);
            postPara.put("imsi", mDevicesInfo.mSubscriberId);
            postPara.put("network", networkClass);
            postPara.put("zalreLorAccout", mDevicesInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postPara.toString();
    }

    /**
     * Builds the base device JSON with no paging fields: product, height, width, meid, imsi,
     * network and zalreLorAccout. getProductInputstream sends it under "statis" and
     * getStringFromUrl under "loading".
     */
    public static String getDeviceInfo() {
        DevicesInfo mStaticInfo;
        JSONObject mDeviceJson = new JSONObject();
        mStaticInfo = ServiceUtil.getDevicesInfo(CoolYouAppState.getApplicationContext());

        int networkType = ServiceUtil.getNetworkType(CoolYouAppState.getApplicationContext());
        String networkClass = ServiceUtil.postServiceNetworkType(networkType);

        try {
            mDeviceJson.put("product", mStaticInfo.mProductName);
            mDeviceJson.put("height", mStaticInfo.mHeight);
            mDeviceJson.put("width", mStaticInfo.mWidth);
            mDeviceJson.put("meid", mStaticInfo.mDevicesId);
            mDeviceJson.put("imsi", mStaticInfo.mSubscriberId);
            mDeviceJson.put("network", networkClass);
            mDeviceJson.put("zalreLorAccout", mStaticInfo.mZalreLorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mDeviceJson.toString();
    }

    /**
     * Use http post method to send JSONObjectable instance to certain url, and
     * receive another JSONObjectable instance(or just null when the app doesn't
     * care the receive data). These data swap only when the http response
     * status is OK, or do nothing.
     * 
     * @param url service url
     * @param obj the object to be sent
     * @param receiveObjectCreator to receive the object
     * @return if sending successful then return the object created from the server's JSON response,
     *              if not, return null
     * @throws CustomerServiceError
     */
    public static <T extends JSONObjectable> T sendBaseJSONObjectable2Service(String url,
            BaseJSONObjectable obj, JSONObjectable.Creator<T> receiveObjectCreator) throws CustomerServiceError {
        // The creator also serves as a flag. Without one, the inner overload is told not to return
        // the body, so its result is null and this method returns null without touching the
        // creator.
        boolean returnInputStream = (receiveObjectCreator != null) ? true : false;
        InputStream is = sendBaseJSONObjectable2Service(url, obj, returnInputStream);
        // The inner overload can return a non-null stream only when returnInputStream is true, so
        // reaching createFromJSONObject means receiveObjectCreator is non-null.
        if (is != null) {
            // convertStreamToString reads and closes the response, which releases its connection
            // before the JSON is parsed.
            String receiveJSONString = convertStreamToString(is);
            try {
                // A body that is not a JSON object, such as an HTML page returned with status 200,
                // raises JSONException here; it is printed and the result is null.
                return receiveObjectCreator.createFromJSONObject(new JSONObject(receiveJSONString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Ignores the response body. Returns normally both after a 200 and after three non-OK replies;
     * only transport failures surface, as CustomerServiceError.
     */
    public static void sendBaseJSONObjectable2Service(String url, BaseJSONObjectable obj)
            throws CustomerServiceError {
        sendBaseJSONObjectable2Service(url, obj, false);
    }

    /**
     * Use http post method to send JSONObjectable instance to certain url, and
     * optional to receive inputStream instance.
     * 
     * @param url service url
     * @param obj the object to be sent
     * @param returnInputStream whether to return inputStream instance
     * @return the response stream, or null
     * @throws CustomerServiceError
     */
    public static InputStream sendBaseJSONObjectable2Service(String url, BaseJSONObjectable obj,
            boolean returnInputStream) throws CustomerServiceError {
        // Posts one form field supplied by obj with 3000 ms connect and 5000 ms read timeouts.
        // When returnInputStream is true, it returns the 200 body stream or null; when false, it
        // returns null in every non-throwing case.
        InputStream inputStream = null;
        HttpPost http;
        ArrayList<NameValuePair> postPara;
        HttpEntity postEntity;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        postPara = new ArrayList<NameValuePair>();
        // obj supplies its own single name/value pair, so the form key and how the object is
        // serialised are decided by BaseJSONObjectable, not here.
        postPara.add(obj.getBasicNameValuePair());
        try {
            postEntity = new UrlEncodedFormEntity(postPara, "utf-8");
            http.setEntity(postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // The whole request is resent after a non-OK status or a retryable I/O error, so the
        // server may receive the same object up to three times.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // When the body is not wanted, the client is shut down right after the 200
                    // arrives and null is returned, so the unread body does not keep a connection
                    // open.
                    if (!returnInputStream) {
                        client.getConnectionManager().shutdown();
                        return null;
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // An unresolvable host is reported without retrying, so the object is never sent.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Thrown only when the third attempt also fails with an I/O error.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }

        return inputStream;
    }

    /**
     * Use http post method to get the web content.
     *
     * @param url web page link url
     * @return if sending successful then return the web page content as String data,
     *              if not, return null
     * @throws CustomerServiceError
     */
    public static String getWebPageByPost(String url) throws CustomerServiceError {
        // Posts to the URL with no form body and 3000/5000 ms timeouts. Returns the page text from
        // convertStreamToString, or null when no attempt got a 200 with content.
        InputStream inputStream = null;
        HttpPost http;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpPost(uri);
        } catch (URISyntaxException e) {
            url = url.replace(' ', '+');
            http = new HttpPost(url);
            e.printStackTrace();
        }

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Three attempts at most; the first 200 with content ends the loop.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);

                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // No retry for an unknown host.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // Third failing I/O attempt becomes CustomerServiceError.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }
        // convertStreamToString reads and closes the stream; given null, it logs and returns null,
        // which is passed on unchanged.
        return convertStreamToString(inputStream);
    }

    /**
     * Use http get method to get the web content.
     *
     * @param url web page link url
     * @return if sending successful then return the web page content as String data,
     *              if not, return null
     * @throws CustomerServiceError
     */
    public static String getWebPageByGet(String url) throws CustomerServiceError {
        // The only GET request in the class. It sets headers that present the request as coming
        // from an Android mobile browser, and returns the page text or null with the same retry
        // rules as the POST methods.
        InputStream inputStream = null;
        HttpGet http;
        URI uri;

        HttpClient client;
        HttpParams httpParams;
        HttpResponse response;
        int connectTimeout = 3000;// milliseconds
        int socketTimeout = 5000;// milliseconds

        try {
            uri = new URI(url);
            http = new HttpGet(uri);
        } catch (URISyntaxException e) {
            // The fallback builds the request from the repaired text, and the headers below are
            // set whichever branch ran.
            url = url.replace(' ', '+');
            http = new HttpGet(url);
            e.printStackTrace();
        }
        //Pretend you are an Android smartphone
        http.setHeader("User-Agent","Mozilla/5.0 (Linux; U; Android 4.1.1; zh-cn; YL-Coolpad 9960 Build/JRO03C) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        // Asks for Chinese (China) content first and US English second.
        http.setHeader("Accept-Language","zh-CN,en-US");

        client = new DefaultHttpClient();
        httpParams = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        boolean retry = true;
        // Each attempt resends the same GET with the same headers; the first 200 with content
        // stops the loop.
        for (int i = 0; (i < RETRY_COUNT) && (retry == true); i++) {
            Log.i(TAG, "getInputStream count: " + (i + 1));
            try {
                response = client.execute(http);

                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                    }
                    if (inputStream != null) {
                        retry = false;
                    }
                } else {
                    Log.i(TAG, "cannot get response!");
                    if (inputStream != null) {
                        retry = false;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (inputStream != null) {
                    retry = false;
                }
            } catch (UnknownHostException e) {
                // DNS failure: thrown at once.
                throw new CustomerServiceError("Unable to access " + e.getLocalizedMessage());
            } catch (SocketException e) {
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            } catch (IOException e) {
                // I/O failures are retried twice and thrown on the third attempt.
                if (i == 2) { // max count 3
                    throw new CustomerServiceError(e.getLocalizedMessage());
                }
                if (inputStream != null) {
                    retry = false;
                }
            }
        }
        // Decodes the body with the platform default charset and normalises line ends; returns
        // null if every attempt failed without an exception.
        return convertStreamToString(inputStream);
    }
}
