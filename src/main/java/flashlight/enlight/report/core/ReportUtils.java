package flashlight.enlight.report.core;

import java.util.Map;

public class ReportUtils {

    /**
     * Joins the pairs as "k=v&k=v", the query form InfocManager.parseQuery reads; a null value is
     * written as an empty one, and a null map gives an empty string.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        // The null check comes after the builder is made but before any use, so a null map gives
        // "".
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are not escaped, so an '&' or '=' inside them changes how the string
            // splits. A null key is written as "null". Pairs follow the map's iteration order,
            // e.g. {a=1, b=null} gives "a=1&b=".
            builder.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                builder.append(entry.getValue());
            }
        }
        return builder.toString();
    }
}
