/*
 * Stand-in for Splunk Mint (the bug tracker), which no registry serves here. Not Splunk's code:
 * only the members the app calls; it reports nothing anywhere.
 */
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void logEvent(String event, MintLogLevel level) {
    }
}
