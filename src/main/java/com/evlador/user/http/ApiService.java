/*
 * Declares the app's HTTP endpoints for Retrofit, grouped by area: login and passwords, user
 * profile, wallet and payout accounts, coupons and payment, battery leases and exchanges, stores,
 * regions, articles and likes, messages, ads and app data, uploads, and ID card recognition. Each
 * method returns an rx Observable of the parsed response type, which is a BaseModel wrapper, a
 * dedicated result entity or a raw ResponseBody. The paths are relative, so they resolve against
 * the base URL of the Retrofit instance that creates the service.
 */
package com.evlador.user.http;

import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.ArticleCommentBean;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.AreaCityEntity;
import com.evlador.user.model.AuthBean;
import com.evlador.user.model.AuthorizeResultEntity;
import com.evlador.user.model.BalanceDetailBean;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.BootstrapResultEntity;
import com.evlador.user.model.CommentEntity;
import com.evlador.user.model.ContinueOrderResultEntity;
import com.evlador.user.model.CouponListEntity;
import com.evlador.user.model.DetectionAppResultEntity;
import com.evlador.user.model.DialogListEntity;
import com.evlador.user.model.ExchangeOrderResultEntity;
import com.evlador.user.model.GoodServiceShopEntity;
import com.evlador.user.model.HistoryOrderListEntity;
import com.evlador.user.model.HomeStoreBean;
import com.evlador.user.model.HotAreaCityEntity;
import com.evlador.user.model.HotLeaseBatteryEntity;
import com.evlador.user.model.IdCardBean;
import com.evlador.user.model.LeaseCommitResultEntity;
import com.evlador.user.model.LocationEntity;
import com.evlador.user.model.MessageBean;
import com.evlador.user.model.MessageCountBean;
import com.evlador.user.model.MyCommentBean;
import com.evlador.user.model.MyServiceCommentBean;
import com.evlador.user.model.NoticeBean;
import com.evlador.user.model.OrderNumBean;
import com.evlador.user.model.OrderPayResultEntity;
import com.evlador.user.model.OrderResultEntity;
import com.evlador.user.model.PayTypeListEntity;
import com.evlador.user.model.SelectStoreBean;
import com.evlador.user.model.ServiceEntity;
import com.evlador.user.model.ShopDetailEntity;
import com.evlador.user.model.TagEntity;
import com.evlador.user.model.UploadImgModel;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.model.UserResultEntity;
import com.evlador.user.model.WalletResultEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 服务端接口：路径只写在这里（服务端替身按这些注解路由）
 */
public interface ApiService {

    // ---- 短信、登录、密码
    @FormUrlEncoded
    @POST("api/sms/login")
    Observable<BaseModel> smsSendLogin(@Field("mobile") String mobile, @Field("type") int type, @Field("token") String token,
                                       @Field("session_id") String session_id, @Field("sig") String sig, @Field("scene") String scene);

    /**
     * With Retrofit's Rx adapter nothing is sent until the Observable is subscribed, and each new
     * subscription sends the request again.
     */
    @FormUrlEncoded
    @POST("api/sms/password")
    Observable<BaseModel> smsSend(@Field("mobile") String mobile, @Field("type") int type);

    @FormUrlEncoded
    @POST("api/sms/withdraw")
    Observable<BaseModel> smsSendWithdraw(@Field("type") int type);

    @FormUrlEncoded
    @POST("api/login/code")
    Observable<UserResultEntity> userLogin(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * Returns the same type as the code login, so callers can handle both logins alike.
     */
    @FormUrlEncoded
    @POST("api/login/password")
    Observable<UserResultEntity> userLogin2(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/login/wechat")
    Observable<AuthorizeResultEntity> wechatLogin(@Field("openid") String openid);

    @FormUrlEncoded
    @POST("api/login/wechat/mobile")
    Observable<AuthorizeResultEntity> wechatMobileBind(@Field("openid") String openid, @Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/login/alipay")
    Observable<AuthorizeResultEntity> alipayLogin(@Field("openid") String openid);

    @FormUrlEncoded
    @POST("api/login/alipay/mobile")
    Observable<AuthorizeResultEntity> alipayMobileBind(@Field("openid") String openid, @Field("mobile") String mobile, @Field("code") String code);

    @GET("api/alipay/auth")
    Observable<BaseModel> oauthAlipaySDK();

    @FormUrlEncoded
    @POST("api/password/forget")
    Observable<BaseModel> forgetPwd(@Field("mobile") String mobile, @Field("code") String code,
                                    @Field("password") String password, @Field("password_again") String password_again);

    @FormUrlEncoded
    @POST("api/password/set")
    Observable<BaseModel> setPwd(@Field("password") String password, @Field("password_again") String password_again);

    // ---- 用户
    @GET("api/user/info")
    Observable<UserInfoResultEntity> userInfo();

    /**
     * Every map entry becomes a form field; Retrofit rejects a map that holds a null key or value,
     * so callers must drop empty entries first.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    Observable<BaseModel> changeUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/mobile")
    Observable<BaseModel> userChangeMobile(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/user/idcard")
    Observable<BaseModel> userIdcardAuth(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/pusher")
    Observable<BaseModel> setUserPusher(@Field("pusher_id") String pusher_id);

    @FormUrlEncoded
    @POST("api/user/logout")
    Observable<BaseModel> unBind(@Field("pusher_id") String pusher_id);

    @FormUrlEncoded
    @POST("api/user/wechat/bind")
    Observable<BaseModel> wechatLoginBind(@Field("openid") String openid);

    @POST("api/user/wechat/cancel")
    Observable<BaseModel> wechatLoginCancel();

    @FormUrlEncoded
    @POST("api/user/alipay/bind")
    Observable<BaseModel> alipayLoginBind(@Field("openid") String openid);

    @POST("api/user/alipay/cancel")
    Observable<BaseModel> alipayLoginCancel();

    @GET("api/user/article_comments")
    Observable<BaseModel<List<MyCommentBean>>> getMyJoinComment(@Query("page") int page);

    @GET("api/user/service_comments")
    Observable<BaseModel<List<MyServiceCommentBean>>> getMyServiceComment(@Query("page") int page);

    /**
     * Each list element is sent as its own images[] pair, e.g. ["a", "b"] gives
     * images[]=a&images[]=b; an empty list adds nothing.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Observable<BaseModel> suggestion(@FieldMap Map<String, Object> map, @Field("images[]") List<String> images);

    // ---- 钱包、提现账户
    @GET("api/wallet")
    Observable<WalletResultEntity> userWallet();

    @GET("api/wallet/log")
    Observable<BaseModel<List<BalanceDetailBean>>> getBalanceDetail(@Query("page") int page);

    @FormUrlEncoded
    @POST("api/wallet/withdraw")
    Observable<BaseModel> withdrawSubmit(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/account/wechat/bind")
    Observable<BaseModel> wechatAccountBind(@Field("openid") String openid);

    @POST("api/account/wechat/cancel")
    Observable<BaseModel> wechatAccountCancel();

    @FormUrlEncoded
    @POST("api/account/alipay/bind")
    Observable<BaseModel> alipayAccountBind(@Field("auth_code") String auth_code);

    @POST("api/account/alipay/cancel")
    Observable<BaseModel> alipayAccountCancel();

    @GET("api/coupons")
    Observable<CouponListEntity> couponIndex(@Query("page") int page);

    // ---- 支付
    @GET("api/payments")
    Observable<PayTypeListEntity> paymentList();

    /**
     * Returns the raw body unparsed by the converter; the caller must read it and close it.
     */
    @FormUrlEncoded
    @POST("api/payment/order")
    Observable<ResponseBody> paymentOrder(@Field("payment_code") String payment_code, @Field("payment_no") String payment_no);

    // ---- 租赁
    @FormUrlEncoded
    @POST("api/lease/confirm")
    Observable<LeaseCommitResultEntity> leaseConfirm(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/lease/submit")
    Observable<OrderPayResultEntity> leaseSubmit(@FieldMap Map<String, String> map);

    @GET("api/lease/my")
    Observable<OrderResultEntity> myLease();

    /**
     * The id is URL-encoded into the path, so a "/" in it becomes %2F rather than a new segment; a
     * null id is rejected.
     */
    @GET("api/lease/{id}/info")
    Observable<OrderResultEntity> leaseInfo(@Path("id") String id);

    @GET("api/leases")
    Observable<HistoryOrderListEntity> leaseList(@Query("page") int page);

    @GET("api/lease/count")
    Observable<BaseModel<OrderNumBean>> getOrderNum();

    @POST("api/lease/{id}/pay")
    Observable<BaseModel> leasePay(@Path("id") String id);

    @POST("api/lease/{id}/cancel")
    Observable<BaseModel> leaseCancel(@Path("id") String id);

    @POST("api/lease/{id}/retire")
    Observable<BaseModel> leaseRetire(@Path("id") String id);

    @POST("api/lease/{id}/retire/cancel")
    Observable<BaseModel> retireCancel(@Path("id") String id);

    @POST("api/lease/{id}/lose")
    Observable<BaseModel> leaseLose(@Path("id") String id);

    @GET("api/lease/{id}/renewal")
    Observable<ContinueOrderResultEntity> leaseRenewalInfo(@Path("id") String id);

    /**
     * Same path as leaseRenewalInfo: the GET reads the renewal terms, while this POST submits the
     * renewal with its form fields.
     */
    @FormUrlEncoded
    @POST("api/lease/{id}/renewal")
    Observable<OrderPayResultEntity> leaseRenewal(@Path("id") String id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/lease/comment")
    Observable<BaseModel> leaseComment(@FieldMap Map<String, String> map);

    // ---- 换电
    @GET("api/exchange/reasons")
    Observable<DialogListEntity> exchangeReasons();

    /**
     * The Java parameter is named order_id but fills {id}; exchangeInfo reads the same path with
     * GET.
     */
    @FormUrlEncoded
    @POST("api/lease/{id}/exchange")
    Observable<BaseModel> exchangeApply(@Path("id") String order_id, @FieldMap Map<String, String> map);

    @GET("api/lease/{id}/exchange")
    Observable<ExchangeOrderResultEntity> exchangeInfo(@Path("id") String order_id);

    @FormUrlEncoded
    @POST("api/exchange/{id}/cancel")
    Observable<BaseModel> exchangeCancel(@Path("id") String id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/lease/{id}/exchange/submit")
    Observable<OrderPayResultEntity> exchangeSubmit(@Path("id") String order_id, @FieldMap Map<String, String> map);

    // ---- 门店
    @GET("api/services/nearby")
    Observable<BaseModel<List<ServiceEntity>>> serviceNearby(@Query("lng") String lng, @Query("lat") String lat);

    @GET("api/services/good")
    Observable<BaseModel<List<GoodServiceShopEntity>>> getGoodServiceShop(@QueryMap Map<String, String> map);

    @GET("api/services/select")
    Observable<BaseModel<List<SelectStoreBean>>> getSelectStore(@QueryMap Map<String, String> map);

    @GET("api/home/store")
    Observable<BaseModel<HomeStoreBean>> getHomeStore(@QueryMap Map<String, String> map);

    @GET("api/service/detail")
    Observable<BaseModel<ShopDetailEntity>> getShopDetail(@QueryMap Map<String, String> map);

    @GET("api/service/tags")
    Observable<BaseModel<List<TagEntity>>> getTags(@Query("id") String id);

    @GET("api/service/comments")
    Observable<BaseModel<List<CommentEntity>>> getComments(@Query("id") String id, @Query("user_id") String user_id,
                                                            @Query("tag_id") String tag_id, @Query("page") int page);

    @GET("api/models/hot")
    Observable<BaseModel<List<HotLeaseBatteryEntity>>> getHotLease();

    // ---- 地区
    @GET("api/area/hot")
    Observable<BaseModel<List<HotAreaCityEntity>>> getHotAreaCity();

    @GET("api/area/children")
    Observable<BaseModel<List<AreaCityEntity>>> getSelectAgents(@Query("pid") String pid, @Query("key") String key);

    /**
     * Retrofit URL-encodes the address into the query string, so spaces and non-ASCII text are
     * sent safely escaped.
     */
    @GET("api/area/location")
    Observable<BaseModel<LocationEntity>> getLocation(@Query("address") String address);

    // ---- 文章、点赞
    @GET("api/articles")
    Observable<BaseModel<List<ArticeEntity>>> getArtices(@Query("area_id") String area_id, @Query("user_id") String user_id, @Query("page") int page);

    @GET("api/article")
    Observable<BaseModel<ArticeEntity>> getArticleDetail(@Query("id") String id);

    @GET("api/article/code")
    Observable<BaseModel<ArticeEntity>> getArticleByCode(@Query("code") String code);

    @GET("api/article/comments")
    Observable<BaseModel<List<ArticleCommentBean>>> getArticleComment(@Query("article_id") String article_id, @Query("user_id") String user_id, @Query("page") int page);

    @FormUrlEncoded
    @POST("api/article/comment")
    Observable<BaseModel> addComment(@Field("article_id") String article_id, @Field("user_id") String user_id, @Field("category_id") String category_id, @Field("content") String content);

    /**
     * like and cancelLike take the same id and type pair, so the arguments that set a like also
     * undo it.
     */
    @FormUrlEncoded
    @POST("api/like")
    Observable<BaseModel<String>> like(@Field("id") String id, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/like/cancel")
    Observable<BaseModel<String>> cancelLike(@Field("id") String id, @Field("type") String type);

    // ---- 消息、通知
    @GET("api/messages")
    Observable<BaseModel<List<MessageBean>>> messages(@Query("page") int page);

    @GET("api/notices")
    Observable<BaseModel<List<NoticeBean>>> notifies(@Query("page") int page);

    @POST("api/message/{id}/read")
    Observable<BaseModel> message_read(@Path("id") String id);

    @POST("api/notice/{id}/read")
    Observable<BaseModel> notice_read(@Path("id") String id);

    @GET("api/message/count")
    Observable<BaseModel<MessageCountBean>> getRedDotCount();

    // ---- 广告、统计、Weex
    @GET("api/ads")
    Observable<BaseModel<List<AdEntityNew>>> getAd(@Query("area_id") String area_id, @Query("position") String position);

    @GET("api/bootstrap")
    Observable<BootstrapResultEntity> bootstrap();

    /**
     * Each Integer is sent as its decimal text, one ids[] pair per element.
     */
    @FormUrlEncoded
    @POST("api/ads/close")
    Observable<BaseModel> slideADClose(@Field("ids[]") List<Integer> ids);

    @FormUrlEncoded
    @POST("api/download")
    Observable<BaseModel> downloadCount(@Field("channel") String channel, @Field("id") String id, @Field("count") int count);

    @GET("api/app/version")
    Observable<DetectionAppResultEntity> detectionApp();

    /**
     * The catalog comes back as a raw body, read and closed by the caller as with paymentOrder.
     */
    @GET("api/weex/catalog")
    Observable<ResponseBody> updateJsBundle();

    // ---- 上传
    @Multipart
    @POST("api/upload/image")
    Observable<UploadImgResultEntity> uploadImage(@Part MultipartBody.Part file);

    /**
     * Sends the image as text in a single form field, so the whole encoded string travels in the
     * request body.
     */
    @FormUrlEncoded
    @POST("api/upload/base64")
    Observable<UploadImgModel> postBase64(@Field("image") String image);

    // ---- 身份证识别（百度 OCR）
    @FormUrlEncoded
    @POST("oauth/2.0/token")
    Observable<AuthBean> getAuth(@Field("grant_type") String grant_type, @Field("client_id") String client_id, @Field("client_secret") String client_secret);

    /**
     * access_token goes into the URL query, while the side and the image travel as form fields;
     * the token comes from getAuth, and both paths only fit a Retrofit base URL that points at the
     * recognition service.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/idcard")
    Observable<IdCardBean> idCard(@Query("access_token") String access_token, @Field("id_card_side") String id_card_side, @Field("image") String image);
}
