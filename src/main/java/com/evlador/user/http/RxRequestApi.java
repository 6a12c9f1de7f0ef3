/*
 * Wraps one Retrofit-generated ApiService in a process-wide singleton and exposes each endpoint as
 * an RxJava 1 Observable. The constructor fixes the whole HTTP stack once: every call goes through
 * ErrorHandlerInterceptor, the base URL comes from the api_base_url string resource, and replies
 * are decoded into the model classes by the project's GsonConverterFactory. Every public method
 * passes its arguments unchanged to an ApiService method and then through io(); uploadImage is the
 * only one that builds its request part itself. No request is sent until a caller subscribes.
 */
package com.evlador.user.http;

import com.evlador.user.R;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.exception.ErrorHandlerInterceptor;
import com.evlador.user.http.converter.GsonConverterFactory;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.AreaCityEntity;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.ArticleCommentBean;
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

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络请求入口：每个接口在 io 线程请求，在主线程回调
 */
public class RxRequestApi {
    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * one OkHttpClient, its connection pool and one ApiService.
     */
    private static RxRequestApi instance;
    /**
     * Retrofit proxy built once in the constructor; the annotations on ApiService decide the URL,
     * verb and parameter encoding of each forwarded call.
     */
    private final ApiService api;

    /**
     * Runs once, from getInstance. It reads the base URL through BaseApplication.getInstance(), so
     * the first getInstance call has to come after BaseApplication has its instance.
     */
    private RxRequestApi() {
        // Allows up to 15 s to open a connection and 30 s between reads. Because it is added with
        // addInterceptor, ErrorHandlerInterceptor wraps each call once as an application
        // interceptor rather than once per network hop.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ErrorHandlerInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit tries its own built-in converters before this factory. Methods declared to
        // return ResponseBody (paymentOrder, updateJsBundle) therefore get the raw body, and every
        // other type goes through GsonResponseBodyConverter. RxJavaCallAdapterFactory is what lets
        // ApiService methods return Observable.
        api = new Retrofit.Builder()
                .baseUrl(BaseApplication.getInstance().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * synchronized makes concurrent first calls build a single instance; later calls take the lock
     * and return the stored one.
     */
    public static synchronized RxRequestApi getInstance() {
        if (instance == null) {
            instance = new RxRequestApi();
        }
        return instance;
    }

    /**
     * Applied to every ApiService Observable. subscribeOn(io) moves the subscription, and with it
     * the blocking HTTP call, off the caller's thread. observeOn(main) hands onNext, onCompleted
     * and onError back on the main thread, so subscribers may touch views directly. Errors raised
     * by the interceptor or the converter also arrive there.
     */
    private static <T> Observable<T> io(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The captcha fields token, session_id, sig and scene go out untouched alongside mobile and
     * type; nothing is checked or trimmed locally.
     */
    public Observable<BaseModel> smsSendLogin(String mobile, int type, String token, String session_id, String sig, String scene) {
        return io(api.smsSendLogin(mobile, type, token, session_id, sig, scene));
    }

    public Observable<BaseModel> smsSend(String mobile, int type) {
        return io(api.smsSend(mobile, type));
    }

    public Observable<BaseModel> smsSendWithdraw(int verify_type) {
        return io(api.smsSendWithdraw(verify_type));
    }

    /**
     * Sign-in with a code; userLogin2 takes a password in place of the code and yields the same
     * UserResultEntity type.
     */
    public Observable<UserResultEntity> userLogin(String mobile, String code) {
        return io(api.userLogin(mobile, code));
    }

    public Observable<UserResultEntity> userLogin2(String mobile, String password) {
        return io(api.userLogin2(mobile, password));
    }

    /**
     * wechatLogin and alipayLogin send only the openid. The two MobileBind calls add mobile and
     * code. All four reply with AuthorizeResultEntity.
     */
    public Observable<AuthorizeResultEntity> wechatLogin(String openid) {
        return io(api.wechatLogin(openid));
    }

    public Observable<AuthorizeResultEntity> wechatMobileBind(String openid, String mobile, String code) {
        return io(api.wechatMobileBind(openid, mobile, code));
    }

    public Observable<AuthorizeResultEntity> alipayLogin(String openid) {
        return io(api.alipayLogin(openid));
    }

    public Observable<AuthorizeResultEntity> alipayMobileBind(String openid, String mobile, String code) {
        return io(api.alipayMobileBind(openid, mobile, code));
    }

    public Observable<BaseModel> oauthAlipaySDK() {
        return io(api.oauthAlipaySDK());
    }

    /**
     * Both password fields are sent as given; they are not compared here.
     */
    public Observable<BaseModel> forgetPwd(String mobile, String code, String password, String password_again) {
        return io(api.forgetPwd(mobile, code, password, password_again));
    }

    public Observable<BaseModel> setPwd(String password, String password_again) {
        return io(api.setPwd(password, password_again));
    }

    public Observable<UserInfoResultEntity> userInfo() {
        return io(api.userInfo());
    }

    /**
     * The caller's map is sent as is; keys and values are not checked here.
     */
    public Observable<BaseModel> changeUserInfo(Map<String, String> map) {
        return io(api.changeUserInfo(map));
    }

    public Observable<BaseModel> userChangeMobile(String mobile, String code) {
        return io(api.userChangeMobile(mobile, code));
    }

    public Observable<BaseModel> userIdcardAuth(Map<String, String> map) {
        return io(api.userIdcardAuth(map));
    }

    public Observable<BaseModel> setUserPusher(String pusherId) {
        return io(api.setUserPusher(pusherId));
    }

    public Observable<BaseModel> unBind(String registerId) {
        return io(api.unBind(registerId));
    }

    public Observable<BaseModel> wechatLoginBind(String openid) {
        return io(api.wechatLoginBind(openid));
    }

    public Observable<BaseModel> wechatLoginCancel() {
        return io(api.wechatLoginCancel());
    }

    public Observable<BaseModel> alipayLoginBind(String uid) {
        return io(api.alipayLoginBind(uid));
    }

    public Observable<BaseModel> alipayLoginCancel() {
        return io(api.alipayLoginCancel());
    }

    /**
     * page goes straight through with no bounds check. The same holds for the other paged calls,
     * such as getBalanceDetail, couponIndex, leaseList, getComments, messages and notifies.
     */
    public Observable<BaseModel<List<MyCommentBean>>> getMyJoinComment(int page) {
        return io(api.getMyJoinComment(page));
    }

    public Observable<BaseModel<List<MyServiceCommentBean>>> getMyServiceComment(int page) {
        return io(api.getMyServiceComment(page));
    }

    /**
     * images is a list of strings, not files, so this method sends no file data of its own.
     */
    public Observable<BaseModel> suggestion(Map<String, Object> map, List<String> images) {
        return io(api.suggestion(map, images));
    }

    public Observable<WalletResultEntity> userWallet() {
        return io(api.userWallet());
    }

    public Observable<BaseModel<List<BalanceDetailBean>>> getBalanceDetail(int page) {
        return io(api.getBalanceDetail(page));
    }

    public Observable<BaseModel> withdrawSubmit(Map<String, String> map) {
        return io(api.withdrawSubmit(map));
    }

    public Observable<BaseModel> wechatAccountBind(String openid) {
        return io(api.wechatAccountBind(openid));
    }

    public Observable<BaseModel> wechatAccountCancel() {
        return io(api.wechatAccountCancel());
    }

    public Observable<BaseModel> alipayAccountBind(String auth_code) {
        return io(api.alipayAccountBind(auth_code));
    }

    public Observable<BaseModel> alipayAccountCancel() {
        return io(api.alipayAccountCancel());
    }

    public Observable<CouponListEntity> couponIndex(int page) {
        return io(api.couponIndex(page));
    }

    public Observable<PayTypeListEntity> paymentList() {
        return io(api.paymentList());
    }

    /**
     * Declared as ResponseBody, so the reply skips the Gson converter. The subscriber gets the raw
     * body on the main thread and must consume it; string() or bytes() also closes it.
     */
    public Observable<ResponseBody> paymentOrder(String payment_code, String payment_no) {
        return io(api.paymentOrder(payment_code, payment_no));
    }

    public Observable<LeaseCommitResultEntity> leaseConfirm(Map<String, String> map) {
        return io(api.leaseConfirm(map));
    }

    public Observable<OrderPayResultEntity> leaseSubmit(Map<String, String> map) {
        return io(api.leaseSubmit(map));
    }

    public Observable<OrderResultEntity> myLease() {
        return io(api.myLease());
    }

    /**
     * Same reply type as the argument-less myLease, but for the given order_id.
     */
    public Observable<OrderResultEntity> leaseInfo(String order_id) {
        return io(api.leaseInfo(order_id));
    }

    public Observable<HistoryOrderListEntity> leaseList(int page) {
        return io(api.leaseList(page));
    }

    public Observable<BaseModel<OrderNumBean>> getOrderNum() {
        return io(api.getOrderNum());
    }

    public Observable<BaseModel> leasePay(String id) {
        return io(api.leasePay(id));
    }

    public Observable<BaseModel> leaseCancel(String id) {
        return io(api.leaseCancel(id));
    }

    public Observable<BaseModel> leaseRetire(String id) {
        return io(api.leaseRetire(id));
    }

    public Observable<BaseModel> retireCancel(String id) {
        return io(api.retireCancel(id));
    }

    public Observable<BaseModel> leaseLose(String id) {
        return io(api.leaseLose(id));
    }

    /**
     * This one-argument overload calls leaseRenewalInfo and yields ContinueOrderResultEntity. The
     * two-argument overload below calls leaseRenewal and yields OrderPayResultEntity, so the
     * argument count decides which endpoint is hit.
     */
    public Observable<ContinueOrderResultEntity> leaseRenewal(String order_id) {
        return io(api.leaseRenewalInfo(order_id));
    }

    public Observable<OrderPayResultEntity> leaseRenewal(String order_id, Map<String, String> map) {
        return io(api.leaseRenewal(order_id, map));
    }

    public Observable<BaseModel> leaseComment(Map<String, String> map) {
        return io(api.leaseComment(map));
    }

    public Observable<DialogListEntity> exchangeReasons() {
        return io(api.exchangeReasons());
    }

    /**
     * Like exchangeCancel and exchangeSubmit, this takes the order id as its own argument and
     * forwards the remaining fields in the caller's map unchanged.
     */
    public Observable<BaseModel> exchangeApply(String order_id, Map<String, String> map) {
        return io(api.exchangeApply(order_id, map));
    }

    public Observable<ExchangeOrderResultEntity> exchangeInfo(String order_id) {
        return io(api.exchangeInfo(order_id));
    }

    public Observable<BaseModel> exchangeCancel(String id, Map<String, String> map) {
        return io(api.exchangeCancel(id, map));
    }

    public Observable<OrderPayResultEntity> exchangeSubmit(String order_id, Map<String, String> map) {
        return io(api.exchangeSubmit(order_id, map));
    }

    /**
     * Longitude comes before latitude, both as strings; swapping them still compiles but sends the
     * wrong point.
     */
    public Observable<BaseModel<List<ServiceEntity>>> serviceNearby(String lng, String lat) {
        return io(api.serviceNearby(lng, lat));
    }

    public Observable<BaseModel<List<GoodServiceShopEntity>>> getGoodServiceShop(Map<String, String> map) {
        return io(api.getGoodServiceShop(map));
    }

    public Observable<BaseModel<List<SelectStoreBean>>> getSelectStore(Map<String, String> map) {
        return io(api.getSelectStore(map));
    }

    public Observable<BaseModel<HomeStoreBean>> getHomeStore(Map<String, String> map) {
        return io(api.getHomeStore(map));
    }

    public Observable<BaseModel<ShopDetailEntity>> getShopDetail(Map<String, String> map) {
        return io(api.getShopDetail(map));
    }

    public Observable<BaseModel<List<TagEntity>>> getTags(String detail_id) {
        return io(api.getTags(detail_id));
    }

    /**
     * The four values are forwarded in this order. detail_id, user_id and tag_id are all plain
     * strings, so the compiler does not catch them being mixed up.
     */
    public Observable<BaseModel<List<CommentEntity>>> getComments(String detail_id, String user_id, String tag_id, int page) {
        return io(api.getComments(detail_id, user_id, tag_id, page));
    }

    public Observable<BaseModel<List<HotLeaseBatteryEntity>>> getHotLease() {
        return io(api.getHotLease());
    }

    public Observable<BaseModel<List<HotAreaCityEntity>>> getHotAreaCity() {
        return io(api.getHotAreaCity());
    }

    public Observable<BaseModel<List<AreaCityEntity>>> getSelectAgents(String pid, String key) {
        return io(api.getSelectAgents(pid, key));
    }

    public Observable<BaseModel<LocationEntity>> getLocation(String address) {
        return io(api.getLocation(address));
    }

    public Observable<BaseModel<List<ArticeEntity>>> getArtices(String area_id, String user_id, int page) {
        return io(api.getArtices(area_id, user_id, page));
    }

    public Observable<BaseModel<ArticeEntity>> getArticleDetail(String article_id) {
        return io(api.getArticleDetail(article_id));
    }

    public Observable<BaseModel<ArticeEntity>> getArticleByCode(String code) {
        return io(api.getArticleByCode(code));
    }

    public Observable<BaseModel<List<ArticleCommentBean>>> getArticleComment(String article_id, String user_id, int page) {
        return io(api.getArticleComment(article_id, user_id, page));
    }

    public Observable<BaseModel> addComment(String article_id, String user_id, String category_id, String content) {
        return io(api.addComment(article_id, user_id, category_id, content));
    }

    /**
     * like and cancelLike share a signature and differ only in the ApiService method they call.
     * The reply data is a String, and the id/type pair is not interpreted here.
     */
    public Observable<BaseModel<String>> like(String id, String type) {
        return io(api.like(id, type));
    }

    public Observable<BaseModel<String>> cancelLike(String id, String type) {
        return io(api.cancelLike(id, type));
    }

    public Observable<BaseModel<List<MessageBean>>> messages(int page) {
        return io(api.messages(page));
    }

    public Observable<BaseModel<List<NoticeBean>>> notifies(int page) {
        return io(api.notifies(page));
    }

    public Observable<BaseModel> message_read(String id) {
        return io(api.message_read(id));
    }

    public Observable<BaseModel> notice_read(String id) {
        return io(api.notice_read(id));
    }

    public Observable<BaseModel<MessageCountBean>> getRedDotCount() {
        return io(api.getRedDotCount());
    }

    public Observable<BaseModel<List<AdEntityNew>>> getAd(String area_id, String position) {
        return io(api.getAd(area_id, position));
    }

    public Observable<BootstrapResultEntity> bootstrap() {
        return io(api.bootstrap());
    }

    /**
     * The whole id list goes out in one request.
     */
    public Observable<BaseModel> slideADClose(List<Integer> ids) {
        return io(api.slideADClose(ids));
    }

    public Observable<BaseModel> downloadCount(String channel, String id, int count) {
        return io(api.downloadCount(channel, id, count));
    }

    public Observable<DetectionAppResultEntity> detectionApp() {
        return io(api.detectionApp());
    }

    /**
     * Returns the raw body like paymentOrder; because of io(), the subscriber receives it on the
     * main thread.
     */
    public Observable<ResponseBody> updateJsBundle() {
        return io(api.updateJsBundle());
    }

    public Observable<UploadImgResultEntity> uploadImage(File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return io(api.uploadImage(MultipartBody.Part.createFormData("file", file.getName(), body)));
    }

    /**
     * str is passed as one value; nothing here encodes it or checks that it is Base64.
     */
    public Observable<UploadImgModel> postBase64(String str) {
        return io(api.postBase64(str));
    }

    /**
     * grant_type, ak and sk go out as given; the AuthBean reply carries an access_token.
     */
    public Observable<AuthBean> getAuth(String grant_type, String ak, String sk) {
        return io(api.getAuth(grant_type, ak, sk));
    }

    /**
     * Takes an access_token such as the one AuthBean holds after getAuth; side and imgStr are
     * forwarded unchanged.
     */
    public Observable<IdCardBean> idCard(String access_token, String side, String imgStr) {
        return io(api.idCard(access_token, side, imgStr));
    }
}
