package com.evlador.user.model;

/**
 * Third-party sign-in reply: the token, and action "bind mobile" or "home".
 */
public class AuthorizeEntity extends UserEntity {
    private String action;

    public String getAction() {
        return action;
    }
}
