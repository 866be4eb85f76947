/*
 * Checked exception that carries details of a failed OkHttp request: an optional Response, a
 * status code that stays 0 until set, and an error type and message that callers fill in through
 * setters.
 */
package com.dalriza.network;

import okhttp3.Response;

public class ApiException extends Exception {

    private Response response;
    private String errorMessage;
    private int statusCode = 0;
    private String errorType;

    public ApiException() {
        super();
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(Response response) {
        super();
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Marks the error as a cancelled request by setting only its type. The message and status code
     * keep their current values.
     */
    public void cancel() {
        this.errorType = "requestCancelledError";
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
