/*
 * Read-only payment channel sent by the server; name and icon are display text and image, and code
 * identifies the channel.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Payment channel; code is alipay or wechat.
 */
public class PayTypeEntity implements Serializable {
    private String code;
    private String name;
    private String icon;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
