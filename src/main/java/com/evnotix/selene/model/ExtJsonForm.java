/*
 * Mutable envelope for a server reply. data stays a raw JSON string, so it needs a second parse
 * into one of the model types before it can be read.
 */
package com.evnotix.selene.model;

/**
 * The standard server reply: status, code, message, errors and the data as JSON text.
 */
public class ExtJsonForm {
    private boolean success;
    /**
     * Raw JSON text, not an object; it is null until set.
     */
    private String data;
    private String error;
    private String msg;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
