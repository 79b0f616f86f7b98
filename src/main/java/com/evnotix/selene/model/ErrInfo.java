/*
 * Carries only an error message and has no setter.
 */
package com.evnotix.selene.model;

/**
 * One error of a failed reply.
 */
public class ErrInfo {
    private String errMsg;

    public String getErrMsg() {
        return errMsg;
    }
}
