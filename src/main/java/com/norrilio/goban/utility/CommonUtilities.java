/*
 * Holds app-wide constants, here just the base URL of the web service.
 */
package com.norrilio.goban.utility;

public final class CommonUtilities {

    // server URL
    public static final String SERVER_URL = "http://server.example/webservice/";
}
