/*
 * Wraps the list of hot search words, each a plain string.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * The hot search words.
 */
public class HotResponseInfo {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
