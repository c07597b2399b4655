// Stand-in for xUtils 2's HttpRequest: its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only POST is defined in this stub, unlike xUtils 2, whose HttpMethod also has GET and
     * others.
     */
    public enum HttpMethod { POST }
}
