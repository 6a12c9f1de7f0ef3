/*
 * Reads the two keys of the payment result map; the raw result text is kept but never parsed.
 */
package com.evlador.user.model;

import java.util.Map;

/**
 * Result of an Alipay payment (PayTask.payV2): resultStatus "9000" paid, "8000" still pending.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, and a key missing from the map does the same for its
        // field.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
