/*
 * Stand-in for the AppsFlyer SDK's conversion listener (com.appsflyer, names as the app overrides
 * them). The stand-in in g.java never calls it.
 */
package com.appsflyer;

import java.util.Map;

public interface e_2 {

    void a(Map<String, String> map);

    void a(String message);

    void b(Map<String, String> map);

    void b(String message);
}
