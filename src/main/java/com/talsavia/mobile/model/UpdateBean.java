/*
 * Keys absent from the answer leave the Java defaults: 0 for version and filesize, and null for
 * the strings.
 */
package com.talsavia.mobile.model;

/**
 * The answer of v0.1/upgrade/check/, read by Gson: the field names are the JSON keys.
 */
public class UpdateBean {
    public int version;
    public String versionname;
    public String summary;
    /** MD5 hex of the apk. */
    public String sign;
    public String url;
    public String timestamp;
    public long filesize;
}
