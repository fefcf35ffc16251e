/*
 * Extracts the resultStatus and result values from a payment result string of the form
 * key={value};key={value} when constructed, with an empty string for a null input or a missing
 * key.
 */
package com.app.results;

/**
 * @类名 OrderAliMobilePayResult
 * Parses the Alipay SDK's answer: resultStatus={…};memo={…};result={…}
 */
public class OrderAliMobilePayResult {
    private String resultStatus;
    private String result;

    public OrderAliMobilePayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    private static String getValue(String rawResult, String key) {
        if (rawResult == null) {
            return "";
        }
        String prefix = key + "={";
        // The key must sit at the very start or follow a ';', so a key name that ends another
        // key's name is not matched. For example, in "resultStatus={A};memo={};result={B}", key
        // "result" skips the start and is found after ";".
        int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
        if (start < 0) {
            return "";
        }
        start = rawResult.indexOf(prefix, start) + prefix.length();
        // The last field has no "};" after it, so the final '}' ends it instead. In the example
        // above, key "resultStatus" gives "A" and key "result" gives "B".
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf("}");
        }
        return end < start ? "" : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
