/*
 * All callers share one static instance. getInstance() is static synchronized, and reset() and
 * setUserInfoVo() lock the same class object, so their writes to that field never interleave. A
 * server refresh runs in a fixed order: keep the token, reset, install the new data, restore the
 * token, then save.
 */
package com.evlador.user.model;

import com.evlador.user.base.BaseApplication;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.sp.SerializableUtils;

import java.io.File;
import java.io.Serializable;

import rx.Subscriber;

/**
 * The signed-in user. getInstance() holds it in memory, save() keeps it in the app's files folder
 * so that it outlives the process, read() gives the stored user (null when nobody is signed in)
 * and reset() forgets it in memory and on disk.
 */
public class UserInfoEntity implements Serializable {
    /**
     * The shared user. It is null before the first getInstance() and again after reset() or
     * setUserInfoVo(null), so the next getInstance() loads from disk.
     */
    private static UserInfoEntity instance;

    private String token;
    private String id;
    private String nickname;
    private String avatar;
    private String mobile;
    private String sex;
    private String age;
    private String balance;
    private String is_auth;
    private String is_auth_text;
    private String auth_name;
    private String auth_idcard;
    private String bind_wechat;
    private String bind_alipay;
    private String bind_wechat_login;
    private String bind_alipay_login;
    private String bind_wechat_login_text;
    private String bind_alipay_login_text;

    /**
     * When no instance is held, it asks read() for the stored user and falls back to an empty one,
     * so it never returns null.
     */
    public static synchronized UserInfoEntity getInstance() {
        if (instance == null) {
            UserInfoEntity stored = new UserInfoEntity().read();
            instance = stored != null ? stored : new UserInfoEntity();
        }
        return instance;
    }

    /**
     * Every read(), save() and reset() uses this one fixed file, whichever object they are called
     * on.
     */
    private static File file() {
        return new File(BaseApplication.getInstance().getFilesDir(), "user.srr");
    }

    /**
     * 读取保存的用户, 没有时返回null
     */
    public UserInfoEntity read() {
        return (UserInfoEntity) SerializableUtils.readObject(file());
    }

    public void save() {
        SerializableUtils.writeObject(this, file().getPath());
    }

    /**
     * Clearing the field makes the next getInstance() call read() again. The file is deleted after
     * the lock is released.
     */
    public void reset() {
        synchronized (UserInfoEntity.class) {
            instance = null;
        }
        file().delete();
    }

    /**
     * Makes the given user the signed-in one and returns it, so that callers go on with setToken
     * or save().
     */
    public UserInfoEntity setUserInfoVo(UserInfoEntity userInfoEntity) {
        // Does not save: the new user outlives the process only after save() is called.
        synchronized (UserInfoEntity.class) {
            instance = userInfoEntity;
        }
        return userInfoEntity;
    }

    /**
     * Loads the user from the server, keeps it with the current token and hands it on.
     */
    public static void readUserNewInfo(final OnUserLoadLister onUserLoadLister) {
        RxRequestApi.getInstance().userInfo().subscribe(new Subscriber<UserInfoResultEntity>() {
            @Override
            public void onNext(UserInfoResultEntity userInfoResultEntity) {
                // The token is taken before reset(), because reset() drops the in-memory user that
                // holds it. It is then set on the server's user, so save() writes it out with the
                // fresh data.
                String token = getInstance().getToken();
                getInstance().reset();
                getInstance().setUserInfoVo(userInfoResultEntity.getData()).setToken(token);
                getInstance().save();
                if (onUserLoadLister != null) {
                    onUserLoadLister.onCompleted(getInstance());
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On error the user stays as it was and the listener is never called.
                e.printStackTrace();
            }
        });
    }

    public interface OnUserLoadLister {
        void onCompleted(UserInfoEntity userInfoEntity);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getBalance() {
        return balance;
    }

    public String getIs_auth() {
        return is_auth;
    }

    public String getIs_auth_text() {
        return is_auth_text;
    }

    public String getAuth_name() {
        return auth_name;
    }

    public String getAuth_idcard() {
        return auth_idcard;
    }

    public String getBind_wechat() {
        return bind_wechat;
    }

    public String getBind_alipay() {
        return bind_alipay;
    }

    public String getBind_wechat_login() {
        return bind_wechat_login;
    }

    public String getBind_alipay_login() {
        return bind_alipay_login;
    }

    public String getBind_wechat_login_text() {
        return bind_wechat_login_text;
    }

    public String getBind_alipay_login_text() {
        return bind_alipay_login_text;
    }
}
