package com.evlador.user.model;

/**
 * My comment on a service shop, with the shop's name and address.
 */
public class MyServiceCommentBean extends CommentEntity {
    private String service_name;
    private String service_address;

    public String getService_name() {
        return service_name;
    }

    public String getService_address() {
        return service_address;
    }
}
