/*
 * Stand-in for the AppsFlyer SDK's conversion listener (com.appsflyer). The stand-in in
 * AppsFlyerLib.java never calls it.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> map);

    void onInstallConversionFailure(String message);

    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFailure(String message);
}
