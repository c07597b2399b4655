/*
 * Endpoint URLs built once, at class load, from the svr.url system property or a local default.
 */
package com.ralnovel.framework.http;

public class SvrInfo {
    public static final String SERVER = System.getProperty("svr.url", "http://127.0.0.1:8029");
    public static final String UPDATE_API = SERVER + "/update";
    public static final String REPORT_API = SERVER + "/report";
}
