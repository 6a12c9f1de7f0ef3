/*
 * Serializable login payload holding a token, a UserInfoEntity and a set_password flag;
 * UserResultEntity wraps it as its BaseModel payload.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class UserEntity implements Serializable {
    /**
     * Stored as given; nothing here checks it for null or empty.
     */
    private String token;
    private UserInfoEntity user;
    private int set_password;//是否设置过密码 1是0否

    public int getSet_password() {
        return set_password;
    }

    public void setSet_password(int set_password) {
        this.set_password = set_password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoEntity getUser() {
        return user;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }
}
