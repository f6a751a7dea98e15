/*
 * Sends signed JSON requests over HTTPS and turns HTTP statuses into the app's exceptions. get and
 * send each open a connection with a fresh SSLContext, set the method and the JSON content type,
 * and then call addAuthHeaders. That call must come after setRequestMethod, because
 * computeSignature hashes the method into the signature. Replies are read by readJson, which falls
 * back to the error stream for failing statuses. AccountManager state also changes as a side
 * effect: a 401 clears the dirty flag and a 200 from get sets it.
 */
package com.ixderex.dashboard.service;

import android.os.Build;
import android.util.Log;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

class TingApiClient {

    /**
     * DELETE goes through send, so it also writes the request body and needs getBody to be
     * non-null.
     */
    static JSONObject delete(FeedRequest request)
            throws ServiceException, AccountException,
            BillingException, PasswordExpiredException, IOException {
        return send(request, "DELETE");
    }

    /**
     * Builds the X-Ting-Signature value with two rounds of MD5. The first round hashes url,
     * method, access id, timestamp and secret salt joined by single spaces; the second hashes that
     * first hex digest, a space and the salt again. Returns the second digest as 32 lowercase hex
     * characters, or null if MD5 or UTF-8 is unavailable.
     */
    private static String computeSignature(HttpURLConnection con, long timestamp) {
        String url = con.getURL().toString();
        String verb = con.getRequestMethod();
        String secret = AccountManager.getInstance().getSecretSalt();

        String original = url + " " + verb + " " + AccountManager.getInstance().getAccessId() + " " + timestamp + " " + secret;

        try {
            byte[] result = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                result = original.getBytes(StandardCharsets.UTF_8);
            } else {
                result = original.getBytes("UTF-8");
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(result);

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < thedigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
                // pair: byte 0x0A becomes 0x10A, then "10a", then "0a"; byte 0xF3 becomes "1f3",
                // then "f3".
                hexString.append(Integer.toHexString(0x0100 + (thedigest[i] & 0x00FF)).substring(1, 3));
            }
            // The second round hashes the hex text of the first digest, not its raw bytes.
            original = hexString.toString() + " " + secret;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                result = original.getBytes(StandardCharsets.UTF_8);
            } else {
                result = original.getBytes("UTF-8");
            }
            md.reset();
            thedigest = md.digest(result);
            hexString = new StringBuffer();
            for (int i = 0; i < thedigest.length; i++) {
                hexString.append(Integer.toHexString(0x0100 + (thedigest[i] & 0x00FF)).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    /**
     * Performs a signed GET and returns the parsed JSON object, or null on 204. A 408 maps to
     * AccountException, a 401 to PasswordExpiredException or BillingException, a 404 to a
     * ServiceException carrying the code, and any other non-200 status to a generic
     * ServiceException.
     */
    static JSONObject get(FeedRequest feedRequest)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException {
        JSONObject json = null;

        URL url = new URL(feedRequest.getUrl().toString());
        AccountManager.logError(Log.DEBUG, "TingAPI", "Requesting feed: " + feedRequest.getUrl().toString());

        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

        SSLContext sslContext;
        try {
            // init with null managers uses the platform's default key and trust managers; get asks
            // for "TLS" while send asks for "TLSv1.2".
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new java.security.SecureRandom());
            con.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (KeyManagementException e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "Key management exception: " + e.getMessage());
            throw new IOException();
        } catch (NoSuchAlgorithmException e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "No such algorithm exception: " + e.getMessage());
            throw new IOException();
        }

        con.setDoInput(true);
        con.setRequestMethod("GET");
        con.setUseCaches(false);
        con.addRequestProperty("Content-Type", contentType());

        addAuthHeaders(con);
        // A connect failure is only logged, because getResponseCode below connects again and
        // surfaces the real error.
        try {
            con.connect();
        } catch (Exception e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "Caught: " + e);
        }
        int status = 0;
        try {
            status = con.getResponseCode();
        } catch (IOException e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "Caught IO Exception: " + e);
            // An IOException whose message mentions authentication is treated as a 401. A second
            // getResponseCode call may still replace it with the real status, and any failure
            // there keeps 401. All other IOExceptions propagate.
            if (e.getMessage().matches(".*authentication.*")) {
                status = HttpURLConnection.HTTP_UNAUTHORIZED;
                try {
                    status = con.getResponseCode();
                } catch (Exception ignored) {

                }
            } else {
                Log.i("TingAPI", e.getMessage());
                throw e;
            }
        }

        AccountManager.logError(Log.DEBUG, "TingAPI", "Got feed... status was: " + status);

        afterResponse(con);

        if (status == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            throw new AccountException();
        }
        // On 401 the body is checked for a password-expired reply, which throws
        // PasswordExpiredException; an unreadable body or any other 401 ends in BillingException.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AccountManager.getInstance().clearDirty();
            try {
                PasswordExpiredException.throwIfPasswordExpired(readJson(con).toString());
            } catch (IOException | JSONException e) {
            }
            throw new BillingException();
        }
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new ServiceException(status, "Not found");
        }
        // A 204 returns null without reading a body.
        if (status == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            Log.e("TingAPI", "Failed to download feed");
            throw new ServiceException("Communication error");
        }

        // Only a 200 sets the dirty flag, and it is set before parsing, so a malformed body still
        // leaves it set.
        AccountManager.getInstance().markDirty();

        try {
            json = readJson(con);
        } catch (JSONException e) {
            Log.i("TingAPI", "Caught JSON exception: " + e.getMessage());
            throw new ServiceException("Failed to parse response");
        }
        return json;
    }

    static JSONObject post(FeedRequest feedRequest)
            throws ServiceException, AccountException,
            BillingException, PasswordExpiredException, IOException {
        return send(feedRequest, "POST");
    }


    /**
     * Reads the whole stream as UTF-8, joins the lines with newlines and parses the text as one
     * JSON object; a body that is not an object throws JSONException. The stream is closed through
     * the BufferedReader once it has been read.
     */
    private static JSONObject readJson(HttpURLConnection con) throws IOException,
            JSONException {
        AccountManager.logError(Log.DEBUG, "TingAPI", "ContentType: " + con.getContentType());
        StringBuilder sb = new StringBuilder();
        InputStream binaryStream;

        try {
            binaryStream = con.getInputStream();
        } catch (IOException e) {
            // any status from 400 up: FileNotFoundException on Android, IOException on the JVM
            binaryStream = con.getErrorStream();
        }

        InputStreamReader isr = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            isr = new InputStreamReader(binaryStream, StandardCharsets.UTF_8);
        } else {
            isr = new InputStreamReader(binaryStream, "UTF-8");
        }

        String line = null;
        BufferedReader br = new BufferedReader(isr);
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        JSONObject result = new JSONObject(sb.toString());
        // The log shows at most the first 100 characters: a 250-character reply logs 100, and a
        // 40-character one logs all 40.
        Log.i("TingAPI", "Got result: " + result.toString().substring(0, Math.min(result.toString().length(), 100)));
        return result;
    }

    /**
     * Adds client identity, Accept and signing headers. The timestamp is in Unix seconds, and the
     * same value goes into both X-Ting-Timestamp and the signature, so the server can recompute
     * it. Must run before connect, and after setRequestMethod since computeSignature reads the
     * method.
     */
    private static void addAuthHeaders(HttpURLConnection con) {
        long timestamp = System.currentTimeMillis() / 1000;

        con.addRequestProperty("X-Client", "android");
        con.addRequestProperty("X-Client-Version", Long.toString(Build.VERSION.SDK_INT));
        con.addRequestProperty("X-Client-Build", AccountManager.getInstance().getAppVersionName());

        con.addRequestProperty("Accept", acceptType());
        Log.i("TingAPI", "Added ACCEPT: " + acceptType());
        con.addRequestProperty("X-Ting-Timestamp", Long.toString(timestamp));
        con.addRequestProperty("X-Ting-Secret-Id", AccountManager.getInstance().getAccessId());
        con.addRequestProperty("X-Ting-Signature", computeSignature(con, timestamp));
    }

    /**
     * Performs a signed request with a JSON body for POST and DELETE. It records the status on
     * feedRequest before any status check, so callers can read it even after an exception. On 200
     * or 201 it stores the parsed reply on the request and returns it; 408, 401 and 404 map to the
     * same exceptions as in get.
     */
    private static JSONObject send(FeedRequest feedRequest, String httpMethod)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException {
        JSONObject json = null;

        URL url = new URL(feedRequest.getUrl().toString());

        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        SSLContext sslContext;

        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new java.security.SecureRandom());
            con.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (KeyManagementException e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "Key management exception: " + e.getMessage());
            throw new IOException();
        } catch (NoSuchAlgorithmException e) {
            AccountManager.logError(Log.ERROR, "TingAPI", "No such algorithm exception: " + e.getMessage());
            throw new IOException();
        }

        con.setDoInput(true);
        // setDoOutput is what lets getOutputStream below return a writable stream for the body.
        con.setDoOutput(true);
        con.setRequestMethod(httpMethod);
        con.setUseCaches(false);
        con.addRequestProperty("Content-Type", contentType());
        addAuthHeaders(con);

        Log.i("TingAPI", "Posting feed: " + feedRequest.getUrl().toString());
        con.connect();
        // The body must be fully written and closed before getResponseCode, which sends the
        // request and waits for the reply.
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            wr.write(feedRequest.getBody().toString().getBytes(StandardCharsets.UTF_8));
        } else {
            wr.write(feedRequest.getBody().toString().getBytes("UTF-8"));
        }
        wr.flush();
        wr.close();

        afterResponse(con);
        int status = 0;
        try {
            status = con.getResponseCode();
        } catch (IOException e) {
            // Same authentication-message handling as in get, but without logging.
            if (e.getMessage().matches(".*authentication.*")) {
                status = HttpURLConnection.HTTP_UNAUTHORIZED;
                try {
                    status = con.getResponseCode();
                } catch (Exception ignored) {

                }
            } else {
                throw e;
            }
        }

        AccountManager.logError(Log.DEBUG, "TingAPI", "Posted feed... status code: " + status);

        feedRequest.setResponseCode(status);

        if (status == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            throw new AccountException();
        }
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AccountManager.getInstance().clearDirty();
            try {
                PasswordExpiredException.throwIfPasswordExpired(readJson(con).toString());
            } catch (IOException | JSONException e) {
            }

            throw new BillingException();
        }
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new ServiceException(status, "Not found");
        }
        // For any other status, the body's "error" string is thrown along with the status. If the
        // body cannot be read or parsed, or lacks that key, the exception is logged and the
        // generic message below is thrown instead.
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
            try {
                JSONObject err = readJson(con);
                AccountManager.logError(Log.DEBUG, "TingAPI", "(" + status + ") Ting error: " + err.toString());
                throw new ServiceException(status, err.getString("error"));
            } catch (IOException | JSONException e) {
                AccountManager.logError(Log.DEBUG, "TingAPI", "Caught Exception: " + e);
            }
            throw new ServiceException("Ting service error.  Please try again later.");
        }

        try {
            json = readJson(con);
            feedRequest.setResponse(json);
        } catch (JSONException e) {
            throw new ServiceException("Failed to parse response from Ting");
        }

        return json;
    }

    /**
     * The Content-Type and Accept headers are both fixed to JSON through these two helpers.
     */
    private static String contentType() {
        return "application/json";
    }

    private static String acceptType() {
        return "application/json";
    }

    /**
     * Called after the status read in get but before it in send; since the body is empty, that
     * difference in order has no effect.
     */
    private static void afterResponse(HttpURLConnection con) {
        // noop
    }


}
