/*
 * Holds string constants and no logic. They are complete addresses of remote Weex page bundles,
 * bare keys naming screens, and the three scan-type values.
 */
package com.evlador.user.weex;

public class Constants {
    /**
     * Each address points at an index.weex bundle, so changing one changes the page fetched
     * wherever that constant is used.
     */
    public static final String MESSAGE="https://user-weex-v3.host.example/app/message/index.weex";
    public static final String QUESTION="https://user-weex-v3.host.example/app/answerList/index.weex";
    public static final String QUESTIONDETAIL="https://user-weex-v3.host.example/app/answerDetail/index.weex";
    public static final String READ="https://user-weex-v3.host.example/app/articleList/index.weex";
    public static final String READDETAIL="https://user-weex-v3.host.example/app/articleDetail/index.weex";
    public static final String LEASE="https://user-weex-v3.host.example/app/batteryList/index.weex";
    public static final String LEASEDETAIL="https://user-weex-v3.host.example/app/lease/index.weex";
    public static final String MINE="https://user-weex-v3.host.example/app/personalCenter2.0/index.weex";
    public static final String BATTERYCOUNT="https://user-weex-v3.host.example/app/batteryCount/index.weex";
    public static final String ORDER="https://user-weex-v3.host.example/app/myOrder/index.weex";
    public static final String ABOUTUS="https://user-weex-v3.host.example/app/aboutUs/index.weex";
    public static final String RESCUEISSUE="https://user-weex-v3.host.example/app/rescueIssue/index.weex";
    public static final String RESUCEWAIT="https://user-weex-v3.host.example/app/resuceWait/index.weex";
    public static final String BATTERYLIST="https://user-weex-v3.host.example/app/leaseDetail/index.weex";
    public static final String AGREEMENT="https://user-weex-v3.host.example/app/leaseAgreement/index.weex";

    /**
     * Unlike the entries above, these values are bare keys, not addresses, so they cannot be
     * loaded as pages. Code that matches against them must use exactly these spellings,
     * underscores included.
     */
    public static final String LOGIN="login";
    public static final String SETTING="setting";
    public static final String FEEDBACK="feed_back";
    public static final String CHAT="chat";
    public static final String PHOTO="photo";
    public static final String SHOP="shop";
    public static final String INSURE_PROTOCOL="insure_protocol";
    public static final String LEASE_PROTOCOL="lease_protocol";
    public static final String HELP_CENTER_DETAIL="help_center_detail";
    public static final String SELECTSTORE="select_store";

    /**
     * Scan types: main, series and once.
     */
    public static final String SCANTYPE_MAIN = "main";
    /**
     * Lower-case words, unlike the upper-case constant names.
     */
    public static final String SCANTYPE_SERIES = "series";
    public static final String SCANTYPE_ONCE = "once";

}
