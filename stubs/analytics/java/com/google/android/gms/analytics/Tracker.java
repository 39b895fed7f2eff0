/*
 * A plain stand-in for Google Analytics (com.google.android.gms.analytics), which can't be had
 * here. It holds only the members this app calls and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setClientId(String clientId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
