/*
 * Carries a failed call's message, HTTP status code, the raw OkHttp response and an optional
 * parsed ErrorReport. Extending IOException lets it be thrown from an OkHttp interceptor and reach
 * Retrofit's onFailure.
 */
package nl.brabezo.geon.parrocomlib.rest;

import java.io.IOException;

import nl.brabezo.cobra.restcontract.model.ErrorReport;

import okhttp3.Response;

public class RetrofitError extends IOException {
    private ErrorReport errorReport;
    private int statusCode;
    /**
     * Holds the whole OkHttp Response, not only its body.
     */
    private Response responseBody;


    public RetrofitError(String message, Response response, ErrorReport errorReport) {
        this(message, response);
        this.errorReport = errorReport;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Leaves the message null and statusCode 0 until setStatusCode is called.
     */
    public RetrofitError(Response response) {
        responseBody = response;
    }

    /**
     * Used for failures without a response: the status stays 0 and there is no report.
     */
    public RetrofitError(String message) {
        super(message);
    }

    /**
     * The response must be non-null, since its code is read here.
     */
    public RetrofitError(String message, Response response) {
        super(message);
        this.responseBody = response;
        statusCode = response.code();
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Response getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Response responseBody) {
        this.responseBody = responseBody;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }
}
