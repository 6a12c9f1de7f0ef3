package com.evlador.user.model;

import java.util.Map;

/**
 * Result of an Alipay sign-in (AuthTask.authV2): resultStatus "9000" and result_code "200" mean
 * granted. The "result" value is a list of key=value pairs joined by '&'.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String userID;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // removeBrackets strips the quotes that may wrap a value: "200" -> 200
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("user_id".equals(key)) {
                userID = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getUserID() {
        return userID;
    }
}
