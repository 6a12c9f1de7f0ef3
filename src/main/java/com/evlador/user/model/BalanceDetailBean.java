/*
 * Read-only history row filled from a reply; it has getters only.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * One row of the balance history; type_tips is "+" or "-".
 */
public class BalanceDetailBean implements Serializable {
    private String source_text;
    private String created_at;
    private String type_tips;
    /**
     * amount is kept as the server's string, so no parsing or rounding happens here.
     */
    private String amount;

    public String getSource_text() {
        return source_text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getType_tips() {
        return type_tips;
    }

    public String getAmount() {
        return amount;
    }
}
