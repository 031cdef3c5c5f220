/*
 * Splits the raw answer into at most three parts at "};". Each part's key is the text before "={"
 * and its value the text after it, and only the final part also loses its trailing '}'. A part
 * without "={", or with an unknown key, is skipped, and a field that is never found stays an empty
 * string.
 */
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
        // the three parts end at "};", the last at its final '}'
        String[] parts = rawResult.split("};", 3);
        // For "resultStatus={9000};memo={};result={ok}" the parts are "resultStatus={9000",
        // "memo={" and "result={ok}", which give 9000, an empty memo and ok.
        for (int i = 0; i < parts.length; i++) {
            int open = parts[i].indexOf("={");
            if (open < 0) {
                continue;
            }
            String key = parts[i].substring(0, open);
            String value = parts[i].substring(open + 2);
            // The split already removed the "}" of the earlier parts, so only the last one still
            // ends in a brace.
            if (i == parts.length - 1 && value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("memo")) {
                memo = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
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
        // Rebuilds the input format from the parsed fields.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
