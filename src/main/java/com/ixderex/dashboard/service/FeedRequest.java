/*
 * Holds one call to the backend for TingApiClient: the target URL, an optional JSON body for
 * writes, and, once TingApiClient.send has run, the HTTP status and parsed JSON reply. Callers
 * build it, hand it to get, post or delete, and afterwards read getResponseCode and getResponse.
 */
package com.ixderex.dashboard.service;

import java.net.URL;

import org.json.JSONObject;

import com.ixderex.dashboard.model.AccountManager;

class FeedRequest {
    private enum HttpMethod {
        GET, POST
    }

    private URL url;
    private JSONObject body;
    /**
     * Set by send only on a 200 or 201 reply; get returns its JSON directly and does not store it
     * here.
     */
    private JSONObject response;
    private int responseCode;
    private String contentType;
    private AccountManager.Environment environment = AccountManager.Environment.BACKEND;
    private HttpMethod httpMethod = HttpMethod.GET;

    public FeedRequest(URL url) {

        this.url = url;
    }

    public FeedRequest(URL url, AccountManager.Environment environment) {
        this.responseCode = 0;
        this.url = url;
        this.environment = environment;
    }

    public FeedRequest(URL url, JSONObject body) {
        this.responseCode = 0;
        this.url = url;
        this.body = body;
        this.httpMethod = HttpMethod.POST;
    }


    JSONObject getResponse() {
        return response;
    }

    int getResponseCode() {
        return responseCode;
    }

    void setResponse(JSONObject json) {
        this.response = json;
    }

    void setResponseCode(int code) {
        this.responseCode = code;
    }

    URL getUrl() {
        return this.url;
    }

    public JSONObject getBody() {
        return this.body;
    }

    public String getContentType() {
        return this.contentType;
    }
}
