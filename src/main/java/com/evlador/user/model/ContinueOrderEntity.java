/*
 * Serializable pair of an order body and its LeasePriceEntity options, used as the payload of
 * ContinueOrderResultEntity; either field may be null if never set.
 */
package com.evlador.user.model;

import java.io.Serializable;
import java.util.List;

public class ContinueOrderEntity implements Serializable {
    private ContinueOrderBodyEntity order;
    private List<LeasePriceEntity> prices;

    public ContinueOrderBodyEntity getOrder() {
        return order;
    }

    public void setOrder(ContinueOrderBodyEntity order) {
        this.order = order;
    }

    public List<LeasePriceEntity> getPrices() {
        return prices;
    }

    public void setPrices(List<LeasePriceEntity> prices) {
        this.prices = prices;
    }
}
