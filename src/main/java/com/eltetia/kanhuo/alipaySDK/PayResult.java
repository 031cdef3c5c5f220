package com.eltetia.kanhuo.alipaySDK;

/**
 * The answer of PayTask.pay: resultStatus={..};memo={..};result={..}.
 * resultStatus "9000" is paid, "8000" waits for confirmation, anything else failed.
 */
public class PayResult {

    private String resultStatus = "";
    private String memo = "";
    private String result = "";

    public PayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        memo = value(rawResult, "memo");
        result = value(rawResult, "result");
    }

    /** The text between "key={" and the "}" that closes it ("" when the key is absent). */
    private static String value(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        // a value may hold braces and ';' (result does): it ends at "};" before the next key,
        // or at the last '}'
        int end = raw.indexOf("};", start);
        while (end >= 0 && !startsWithKey(raw, end + 2)) {
            end = raw.indexOf("};", end + 1);
        }
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? "" : raw.substring(start, end);
    }

    private static boolean startsWithKey(String raw, int at) {
        return raw.startsWith("resultStatus={", at) || raw.startsWith("memo={", at)
                || raw.startsWith("result={", at);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
