/*
 * Carries the broadcast action and the error code and message of one request from the worker
 * thread to the code that reports it.
 */
package com.ixderex.dashboard.service;

/**
 * Holds the broadcast action and any error of one task run.
 */
class TaskResult {
    
    private String errorMessage = null;
    private int errorCode = 0;
    private String action = null;
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
    
    public String getAction() {
        return action;
    }

    /**
     * Only the message decides this: setError with a null message leaves hasError false even with
     * a nonzero code.
     */
    public Boolean hasError() {
        return (errorMessage != null);
    }

    public void setError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public void setErrorMessage(String message) {
        this.errorCode = 0;
        this.errorMessage = message;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
}
