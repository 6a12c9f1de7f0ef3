/* Handlers of the server stand-in (see Server): one per ApiService method, with the same name and the same
 * parameters in the same order; a leading JsonObject parameter is the signed-in user (the request needs one).
 * State lives in memory, seeded from server-data.json. Payments by Alipay or WeChat are created and stay unpaid;
 * only an amount of 0 (all paid from the balance) is settled here. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static server.Server.GSON;
import static server.Server.ok;

class Api {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** phone -> last SMS code sent to it */
    final Map<String, String> sms = new ConcurrentHashMap<>();
    final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    /** "type:id" -> ids of the users who like it (1 article, 2 article comment, 3 shop comment) */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** "message:id" / "notice:id" -> ids of the users who read it */
    private final Map<String, Set<String>> reads = new HashMap<>();
    private final Random random = new Random();
    private final String base;
    /** the single objects of the data file: catalog (Weex bundles), app (the current app version) */
    final Map<String, JsonObject> objects = new HashMap<>();
    private int seq = 1000;

    Api(String base) {
        this.base = base;
        try (InputStream in = Api.class.getResourceAsStream("/server-data.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{base}", base);
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonObject()) {
                    objects.put(e.getKey(), e.getValue().getAsJsonObject());
                    continue;
                }
                List<JsonObject> rows = t(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    List<JsonObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : t(table)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private JsonObject get(String table, String id, String what) {
        JsonObject o = find(table, "id", id);
        if (o == null) throw fail(what + "不存在");
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static Server.Fail fail(String message) {
        return new Server.Fail(200, 400, message);
    }

    /** A missing parameter: HTTP 400, as the interceptor reads it. */
    private static String need(String value, String message) {
        if (value == null || value.trim().isEmpty()) throw new Server.Fail(400, 422, message);
        return value;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static BigDecimal m(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    private static String f(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * 10));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + 10)));
    }

    private static int pageOf(Map<String, String> q) {
        return q.get("page") == null ? 1 : Integer.parseInt(q.get("page"));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    private Server.Reply sendSms(String mobile, int type) {
        if (need(mobile, "请输入手机号码").length() != 11) throw fail("请输入正确的手机号码");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        System.out.println("[sms] " + mobile + (type == 1 ? " (voice)" : "") + " code " + code);
        return ok(type == 1 ? "语音验证码已发送，请注意接听" : "验证码已发送", null);
    }

    private void checkCode(String mobile, String code) {
        need(code, "请输入验证码");
        if (!code.equals(sms.get(mobile))) throw fail("验证码错误");
        sms.remove(mobile);
    }

    private JsonObject signUp(String mobile) {
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) {
            u = obj("id", next(), "mobile", mobile, "nickname", "", "balance", "0.00", "is_auth", "0", "created_at", now());
            t("users").add(u);
        }
        return u;
    }

    private String token(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    String tokenFor(String mobile) {
        return token(signUp(mobile));
    }

    private Object signIn(JsonObject u) {
        return ok("登录成功", obj("token", token(u), "user", userView(u), "set_password", u.has("password") ? 1 : 0));
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = pick(u, "id", "nickname", "avatar", "mobile", "sex", "birthday", "balance", "is_auth", "auth_name", "auth_idcard");
        String birthday = s(u, "birthday");
        v.addProperty("age", birthday.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears()));
        v.addProperty("is_auth_text", new String[]{"未认证", "已认证", "审核中"}[Integer.parseInt(s(u, "is_auth"))]);
        String[][] binds = {{"bind_wechat", "wechat_account"}, {"bind_alipay", "alipay_account"},
                {"bind_wechat_login", "wechat_openid"}, {"bind_alipay_login", "alipay_openid"}};
        for (String[] b : binds) {
            v.addProperty(b[0], u.has(b[1]) ? "1" : "0");
            v.addProperty(b[0] + "_text", u.has(b[1]) ? "已绑定" : "未绑定");
        }
        return v;
    }

    private void addBalance(JsonObject u, BigDecimal amount, String source) {
        u.addProperty("balance", f(m(s(u, "balance")).add(amount)));
        if (!u.has("log")) u.add("log", new JsonArray());
        u.getAsJsonArray("log").add(obj("source_text", source, "created_at", now(),
                "type_tips", amount.signum() < 0 ? "-" : "+", "amount", f(amount.abs())));
    }

    private Object thirdLogin(String field, String openid) {
        JsonObject u = find("users", field, need(openid, "授权失败"));
        return u == null ? obj("action", "bind mobile", "token", "") : obj("action", "home", "token", token(u));
    }

    private Object thirdMobile(String field, String openid, String mobile, String code) {
        need(openid, "授权失败");
        checkCode(mobile, code);
        JsonObject u = signUp(mobile);
        bind(u, field, openid, "该账号已绑定其他手机号");
        return ok("登录成功", obj("action", "home", "token", token(u)));
    }

    private Object bind(JsonObject u, String field, String value, String taken) {
        JsonObject other = find("users", field, need(value, "授权失败"));
        if (other != null && other != u) throw fail(taken);
        u.addProperty(field, value);
        return ok("绑定成功", null);
    }

    private Object unbind(JsonObject u, String field) {
        u.remove(field);
        return ok("解绑成功", null);
    }

    // stores, with the distance in km from the coordinates sent
    private List<JsonObject> stores(String lng, String lat, String modelId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : t("stores")) {
            JsonObject v = st.deepCopy();
            v.addProperty("distance", String.format(Locale.ROOT, "%.2f", km(lng, lat, s(st, "lng"), s(st, "lat"))));
            v.addProperty("lease_sku", String.valueOf(stock(s(st, "id"), null)));
            v.addProperty("sku", String.valueOf(stock(s(st, "id"), modelId)));
            v.addProperty("detail_address", s(st, "province_name") + s(st, "city_name") + s(st, "county_name") + s(st, "address"));
            v.addProperty("lease_payments_num", s(st, "lease_num"));
            list.add(v);
        }
        list.sort(Comparator.comparingDouble(v -> Double.parseDouble(s(v, "distance"))));
        return list;
    }

    private static double km(String lng1, String lat1, String lng2, String lat2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
            return 12742 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private int stock(String storeId, String modelId) {
        int n = 0;
        for (JsonObject b : t("batteries")) {
            if (storeId.equals(s(b, "store_id")) && !b.has("lease_id") && (modelId == null || modelId.equals(s(b, "model_id")))) n++;
        }
        return n;
    }

    private List<JsonObject> sorted(Map<String, String> q, String modelId) {
        String type = String.valueOf(q.get("type"));
        String key = "2".equals(type) ? "distance" : "3".equals(type) ? "score" : "4".equals(type) ? "lease_num" : null;
        Comparator<JsonObject> c = Comparator.comparingDouble(v -> key != null ? Double.parseDouble(s(v, key))
                : Double.parseDouble(s(v, "distance")) - Double.parseDouble(s(v, "score")));
        List<JsonObject> list = stores(q.get("longitude"), q.get("latitude"), modelId);
        list.sort("1".equals(q.get("sort")) ? c.reversed() : c);
        return list;
    }

    private JsonObject articleView(JsonObject a, String userId) {
        JsonObject v = a.deepCopy();
        int comments = 0;
        for (JsonObject c : t("article_comments")) if (s(c, "article_id").equals(s(a, "id"))) comments++;
        v.addProperty("article_comments_count", String.valueOf(comments));
        v.addProperty("views", s(a, "views"));
        likeView(v, "1", userId, "star");
        return v;
    }

    private void likeView(JsonObject v, String type, String userId, String countKey) {
        Set<String> users = set(likes, type + ":" + s(v, "id"));
        v.addProperty(countKey, users.size());
        v.addProperty("is_star", users.contains(userId) ? 1 : 0);
    }

    private JsonObject commentView(JsonObject c, String userId) {
        JsonObject v = c.deepCopy();
        StringBuilder tags = new StringBuilder();
        for (JsonElement key : c.getAsJsonArray("tags")) {
            JsonObject tag = find("tags", "key", key.getAsString());
            if (tag != null) tags.append(tags.length() > 0 ? " " : "").append(s(tag, "text"));
        }
        v.addProperty("user_comment_tags", tags.toString());
        likeView(v, "3", userId, "praise");
        return v;
    }

    private List<JsonObject> inbox(JsonObject u, String table, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : page(newestFirst(t(table)), page)) {
            JsonObject v = m.deepCopy();
            v.addProperty("status", set(reads, table + ":" + s(m, "id")).contains(s(u, "id")) ? 1 : 0);
            list.add(v);
        }
        return list;
    }

    private int unread(JsonObject u, String table) {
        int n = 0;
        for (JsonObject m : t(table)) if (!set(reads, table + ":" + s(m, "id")).contains(s(u, "id"))) n++;
        return n;
    }

    private Object read(JsonObject u, String table, String id) {
        get(table, id, "消息");
        set(reads, table + ":" + id).add(s(u, "id"));
        return ok("成功", null);
    }

    private Object upload(String name, byte[] data) {
        String file = "u" + next() + name;
        Server.FILES.put(file, data);
        return ok("上传成功", obj("url", base + "files/" + file));
    }

    // leases: status 0 unpaid, 2 leased, 3 returning, 4 cancelled, 5 reported lost
    private JsonObject lease(JsonObject u, String id) {
        JsonObject l = get("leases", id, "订单");
        if (!s(l, "user_id").equals(s(u, "id"))) throw fail("订单不存在");
        return l;
    }

    private JsonObject lease(JsonObject u, String id, String... statuses) {
        JsonObject l = lease(u, id);
        for (String st : statuses) if (st.equals(s(l, "status"))) return l;
        throw fail("当前订单状态不能进行此操作");
    }

    private static JsonObject lastPayment(JsonObject l) {
        JsonArray p = l.getAsJsonArray("payments");
        return p.size() == 0 ? null : p.get(p.size() - 1).getAsJsonObject();
    }

    private JsonObject openExchange(JsonObject l) {
        for (JsonObject e : t("exchanges")) if (s(e, "order_id").equals(s(l, "id")) && "1".equals(s(e, "status"))) return e;
        return null;
    }

    private JsonObject pay(JsonObject u, JsonObject l, BigDecimal deposit, BigDecimal rental) {
        BigDecimal total = deposit.add(rental);
        BigDecimal balance = total.min(m(s(u, "balance")).max(BigDecimal.ZERO));
        JsonObject p = obj("payment_no", "P" + System.currentTimeMillis() + next(), "amount", f(total.subtract(balance)),
                "deposit", f(deposit), "rental", f(rental), "recycle_amount", "0.00", "coupon_amount", "0.00",
                "balance", f(balance), "install_fee", "0.00", "status", "0", "created_at", now());
        l.getAsJsonArray("payments").add(p);
        return obj("order_id", s(l, "id"), "payment_no", s(p, "payment_no"), "amount", s(p, "amount"));
    }

    private List<JsonObject> scanned(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (String code : indexed(q, "code")) {
            JsonObject b = find("batteries", "code", code);
            if (b == null || b.has("lease_id")) throw fail("电池 " + code + " 不可租赁");
            if (!list.isEmpty() && !s(b, "model_id").equals(s(list.get(0), "model_id"))) throw fail("请扫描同一型号的电池");
            list.add(b);
        }
        if (list.isEmpty()) throw new Server.Fail(400, 422, "请扫描电池");
        return list;
    }

    /** The values of the form fields name[0], name[1], ... in the order of their index. */
    private static List<String> indexed(Map<String, String> q, String name) {
        List<String> values = new ArrayList<>();
        for (int i = 0; q.containsKey(name + "[" + i + "]"); i++) values.add(q.get(name + "[" + i + "]"));
        return values;
    }

    private JsonObject leaseView(JsonObject l) {
        JsonObject model = get("models", s(l, "model_id"), "型号");
        JsonObject store = get("stores", s(l, "store_id"), "门店");
        String st = s(l, "status");
        boolean on = "2".equals(st), returning = "3".equals(st);
        JsonObject last = lastPayment(l);
        BigDecimal deposit = BigDecimal.ZERO;
        for (JsonElement p : l.getAsJsonArray("payments")) deposit = deposit.add(m(s(p.getAsJsonObject(), "deposit")));
        int num = l.getAsJsonArray("codes").size();
        JsonObject v = obj("id", s(l, "id"), "order_no", s(l, "order_no"), "model_name", s(model, "name"),
                "single_model", s(model, "single_model"), "single_num", String.valueOf(num),
                "battery_type", s(model, "battery_type"), "battery_type_text", s(model, "battery_type_text"),
                "battery_brand", s(model, "brand_name"), "brand_name", s(model, "brand_name"), "lease", "1", "lease_text", "1个月",
                "deposit", f(deposit), "rental", f(m(s(model, "price")).multiply(BigDecimal.valueOf(num))), "status", st,
                "status_text", new String[]{"待支付", "", "租赁中", "退租中", "已取消", "已挂失"}[Integer.parseInt(st)],
                "expired_at", s(l, "expired_at"), "qr_code", s(l, "order_no"), "payments", l.get("payments"),
                "service", pick(store, "service_name", "province_name", "city_name", "county_name", "town_name", "address"));
        v.add("buttons", obj("cancel", "0".equals(st) ? "1" : "0",
                "pay", ("0".equals(st) || on) && last != null && "0".equals(s(last, "status")) ? "1" : "0",
                "renewal", on ? "1" : "0", "exchange", on ? (openExchange(l) != null ? "2" : "1") : "0",
                "retire", on ? "1" : returning ? "2" : "0", "lost", on ? "1" : "0",
                "comment", on || returning ? (l.has("commented") ? "2" : "1") : "0", "scan", "0"));
        return v;
    }

    private void free(JsonObject l) {
        for (JsonObject b : t("batteries")) if (s(l, "id").equals(s(b, "lease_id"))) b.remove("lease_id");
    }

    // ---------------------------------------------------------------- sign-in, SMS, passwords

    Object smsSendLogin(String mobile, int type, String token, String session_id, String sig, String scene) {
        return sendSms(mobile, type);
    }

    Object smsSend(String mobile, int type) {
        if (find("users", "mobile", mobile) == null && mobile != null && mobile.length() == 11) throw fail("该手机号未注册");
        return sendSms(mobile, type);
    }

    Object smsSendWithdraw(JsonObject u, int type) {
        return sendSms(s(u, "mobile"), type);
    }

    Object userLogin(String mobile, String code) {
        checkCode(need(mobile, "请输入手机号码"), code);
        return signIn(signUp(mobile));
    }

    Object userLogin2(String mobile, String password) {
        JsonObject u = find("users", "mobile", need(mobile, "请输入手机号码"));
        if (u == null || !need(password, "请输入密码").equals(s(u, "password"))) throw fail("手机号或密码错误");
        return signIn(u);
    }

    Object wechatLogin(String openid) {
        return thirdLogin("wechat_openid", openid);
    }

    Object wechatMobileBind(String openid, String mobile, String code) {
        return thirdMobile("wechat_openid", openid, mobile, code);
    }

    Object alipayLogin(String openid) {
        return thirdLogin("alipay_openid", openid);
    }

    Object alipayMobileBind(String openid, String mobile, String code) {
        return thirdMobile("alipay_openid", openid, mobile, code);
    }

    Object oauthAlipaySDK() {
        return "apiname=com.alipay.account.auth&app_id=2021000000000000&method=alipay.open.auth.sdk.code.get"
                + "&auth_type=AUTHACCOUNT&scope=kuaijie&target_id=" + UUID.randomUUID().toString().replace("-", "");
    }

    Object forgetPwd(String mobile, String code, String password, String password_again) {
        if (!need(password, "请输入新密码").equals(need(password_again, "请输入确认密码"))) throw fail("两次密码不一致");
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) throw fail("该手机号未注册");
        checkCode(mobile, code);
        u.addProperty("password", password);
        return ok("密码重置成功", null);
    }

    Object setPwd(JsonObject u, String password, String password_again) {
        if (!need(password, "请输入密码").equals(need(password_again, "请输入确认密码"))) throw fail("两次密码不一致");
        u.addProperty("password", password);
        return ok("密码设置成功", null);
    }

    // ---------------------------------------------------------------- user

    Object userInfo(JsonObject u) {
        return userView(u);
    }

    Object changeUserInfo(JsonObject u, Map<String, String> q) {
        boolean changed = false;
        for (String k : new String[]{"nickname", "sex", "birthday", "avatar"}) {
            if (q.containsKey(k)) {
                u.addProperty(k, q.get(k));
                changed = true;
            }
        }
        if (!changed) throw new Server.Fail(400, 422, "没有要修改的内容");
        return ok("修改成功", null);
    }

    Object userChangeMobile(JsonObject u, String mobile, String code) {
        checkCode(need(mobile, "请输入手机号码"), code);
        JsonObject other = find("users", "mobile", mobile);
        if (other != null && other != u) throw fail("该手机号已注册");
        u.addProperty("mobile", mobile);
        return ok("手机号更换成功", null);
    }

    Object userIdcardAuth(JsonObject u, Map<String, String> q) {
        need(q.get("name"), "请输入您的真实姓名");
        need(q.get("idcard"), "请输入您的身份证号码");
        need(q.get("idcard_front"), "请上传身份证正面");
        need(q.get("idcard_back"), "请上传身份证反面");
        u.addProperty("is_auth", "1");
        u.addProperty("auth_name", q.get("name"));
        u.addProperty("auth_idcard", q.get("idcard"));
        u.add("idcard_images", obj("front", q.get("idcard_front"), "back", q.get("idcard_back")));
        return ok("认证成功", null);
    }

    Object setUserPusher(JsonObject u, String pusher_id) {
        u.addProperty("pusher_id", pusher_id);
        return ok("成功", null);
    }

    Object unBind(JsonObject u, String pusher_id) {
        u.remove("pusher_id");
        tokens.values().removeIf(x -> x == u);
        return ok("退出成功", null);
    }

    Object wechatLoginBind(JsonObject u, String openid) {
        return bind(u, "wechat_openid", openid, "该微信已绑定其他账号");
    }

    Object wechatLoginCancel(JsonObject u) {
        return unbind(u, "wechat_openid");
    }

    Object alipayLoginBind(JsonObject u, String openid) {
        return bind(u, "alipay_openid", openid, "该支付宝已绑定其他账号");
    }

    Object alipayLoginCancel(JsonObject u) {
        return unbind(u, "alipay_openid");
    }

    Object getMyJoinComment(JsonObject u, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(t("article_comments"))) {
            if (!s(c, "user_id").equals(s(u, "id"))) continue;
            JsonObject a = find("articles", "id", s(c, "article_id"));
            JsonArray pictures = a.getAsJsonArray("pictures");
            list.add(obj("title", s(a, "title"), "content", s(c, "content"), "created_at", s(c, "created_at"),
                    "fabulous", String.valueOf(set(likes, "2:" + s(c, "id")).size()), "picture", pictures.size() > 0 ? pictures.get(0) : ""));
        }
        return page(list, page);
    }

    Object getMyServiceComment(JsonObject u, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(t("comments"))) {
            if (!s(c, "user_id").equals(s(u, "id"))) continue;
            JsonObject v = commentView(c, s(u, "id"));
            JsonObject st = find("stores", "id", s(c, "service_id"));
            v.addProperty("service_name", s(st, "service_name"));
            v.addProperty("service_address", s(st, "address"));
            list.add(v);
        }
        return page(list, page);
    }

    Object suggestion(JsonObject u, Map<String, String> q, List<String> images) {
        t("feedback").add(obj("user_id", s(u, "id"), "title", q.get("title"), "content", need(q.get("content"), "请输入反馈内容"),
                "images", images, "created_at", now()));
        return ok("感谢您的反馈", null);
    }

    // ---------------------------------------------------------------- wallet and payout accounts

    Object userWallet(JsonObject u) {
        BigDecimal deposit = BigDecimal.ZERO;
        for (JsonObject l : t("leases")) {
            if (!s(l, "user_id").equals(s(u, "id")) || !"2 3 5".contains(s(l, "status"))) continue;
            for (JsonElement p : l.getAsJsonArray("payments")) deposit = deposit.add(m(s(p.getAsJsonObject(), "deposit")));
        }
        int accounts = (u.has("wechat_account") ? 1 : 0) + (u.has("alipay_account") ? 1 : 0);
        return obj("balance", s(u, "balance"), "free_balance", s(u, "balance"), "deposit", f(deposit), "extra_balance", "0.00",
                "coupon_num", String.valueOf(t("coupons").size()), "account_num", String.valueOf(accounts));
    }

    Object getBalanceDetail(JsonObject u, int page) {
        List<JsonObject> list = new ArrayList<>();
        if (u.has("log")) for (JsonElement e : u.getAsJsonArray("log")) list.add(e.getAsJsonObject());
        return page(newestFirst(list), page);
    }

    Object withdrawSubmit(JsonObject u, Map<String, String> q) {
        BigDecimal amount = m(need(q.get("amount"), "请输入您需要提现的金额"));
        String account = "2".equals(q.get("type")) ? "alipay_account" : "3".equals(q.get("type")) ? "wechat_account" : null;
        if (account == null || !u.has(account)) throw fail("请选择收款账户");
        if (amount.signum() <= 0) throw fail("请输入您需要提现的金额");
        if (amount.compareTo(m(s(u, "balance"))) > 0) throw fail("余额不足");
        checkCode(s(u, "mobile"), q.get("code"));
        addBalance(u, amount.negate(), "2".equals(q.get("type")) ? "提现到支付宝" : "提现到微信");
        t("withdrawals").add(obj("user_id", s(u, "id"), "amount", f(amount), "account", s(u, account), "created_at", now()));
        return ok("提现申请已提交", null);
    }

    Object wechatAccountBind(JsonObject u, String openid) {
        return bind(u, "wechat_account", openid, "该微信已绑定其他账号");
    }

    Object wechatAccountCancel(JsonObject u) {
        return unbind(u, "wechat_account");
    }

    Object alipayAccountBind(JsonObject u, String auth_code) {
        return bind(u, "alipay_account", auth_code, "该支付宝已绑定其他账号");
    }

    Object alipayAccountCancel(JsonObject u) {
        return unbind(u, "alipay_account");
    }

    Object couponIndex(JsonObject u, int page) {
        return page(t("coupons"), page);
    }

    // ---------------------------------------------------------------- payment

    Object paymentList() {
        return t("payments");
    }

    Object paymentOrder(JsonObject u, String payment_code, String payment_no) {
        JsonObject payment = null;
        for (JsonObject l : t("leases")) {
            if (!s(l, "user_id").equals(s(u, "id"))) continue;
            for (JsonElement p : l.getAsJsonArray("payments")) {
                if (s(p.getAsJsonObject(), "payment_no").equals(payment_no)) payment = p.getAsJsonObject();
            }
        }
        if (payment == null || !"0".equals(s(payment, "status"))) throw fail("支付单不存在或已支付");
        String amount = s(payment, "amount");
        String data;
        if ("alipay".equals(payment_code)) {
            data = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + GSON.toJson(obj("out_trade_no", payment_no, "total_amount", amount, "subject", "电池租赁"));
        } else if ("wxpay".equals(payment_code)) {
            data = GSON.toJson(obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + payment_no,
                    "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", System.currentTimeMillis() / 1000, "sign", ""));
        } else {
            throw fail("不支持的支付方式");
        }
        // created, never paid: no payment channel answers here
        t("pay_orders").add(obj("payment_no", payment_no, "payment_code", payment_code, "amount", amount, "status", "unpaid"));
        return ok("成功", data);
    }

    // ---------------------------------------------------------------- leases

    Object leaseConfirm(JsonObject u, Map<String, String> q) {
        List<JsonObject> batteries = scanned(q);
        JsonObject model = get("models", s(batteries.get(0), "model_id"), "型号");
        BigDecimal num = BigDecimal.valueOf(batteries.size());
        return obj("brand_name", s(model, "brand_name"), "name", s(model, "name"), "battery_name", s(model, "battery_type_text"),
                "num", String.valueOf(batteries.size()), "deposit", f(m(s(model, "deposit")).multiply(num)), "rental", f(m(s(model, "price")).multiply(num)));
    }

    Object leaseSubmit(JsonObject u, Map<String, String> q) {
        List<JsonObject> batteries = scanned(q);
        JsonObject model = get("models", s(batteries.get(0), "model_id"), "型号");
        JsonArray codes = new JsonArray();
        for (JsonObject b : batteries) codes.add(s(b, "code"));
        String id = next();
        JsonObject l = obj("id", id, "order_no", "L" + System.currentTimeMillis() + id, "user_id", s(u, "id"),
                "store_id", s(batteries.get(0), "store_id"), "model_id", s(model, "id"), "codes", codes, "status", "0",
                "has_recycle", q.get("has_recycle"), "expired_at", "", "created_at", now(), "payments", new JsonArray());
        t("leases").add(l);
        for (JsonObject b : batteries) b.addProperty("lease_id", id);
        BigDecimal num = BigDecimal.valueOf(batteries.size());
        return ok("下单成功", pay(u, l, m(s(model, "deposit")).multiply(num), m(s(model, "price")).multiply(num)));
    }

    Object myLease(JsonObject u) {
        for (JsonObject l : newestFirst(t("leases"))) {
            if (s(l, "user_id").equals(s(u, "id")) && "0 2 3".contains(s(l, "status"))) return leaseView(l);
        }
        return null;
    }

    Object leaseInfo(JsonObject u, String id) {
        return leaseView(lease(u, id));
    }

    Object leaseList(JsonObject u, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : newestFirst(t("leases"))) {
            if (!s(l, "user_id").equals(s(u, "id"))) continue;
            JsonObject v = leaseView(l);
            v.add("payments", lastPayment(l));
            list.add(v);
        }
        return page(list, page);
    }

    Object getOrderNum(JsonObject u) {
        int unpaid = 0, valid = 0, invalid = 0;
        for (JsonObject l : t("leases")) {
            if (!s(l, "user_id").equals(s(u, "id"))) continue;
            String st = s(l, "status");
            if ("0".equals(st)) unpaid++;
            else if ("2 3".contains(st)) valid++;
            else invalid++;
        }
        return obj("un_pay_num", unpaid, "un_pay_status", unpaid > 0 ? 1 : 0, "un_install_num", 0, "un_install_status", 0,
                "valid_num", valid, "valid_status", valid > 0 ? 1 : 0, "un_valid_num", invalid, "un_valid_status", invalid > 0 ? 1 : 0);
    }

    Object leasePay(JsonObject u, String id) {
        JsonObject l = lease(u, id, "0", "2");
        JsonObject p = lastPayment(l);
        if (p == null || !"0".equals(s(p, "status"))) throw fail("订单无需支付");
        if (m(s(p, "amount")).signum() != 0) throw fail("请选择支付方式");
        BigDecimal balance = m(s(p, "balance"));
        if (balance.compareTo(m(s(u, "balance"))) > 0) throw fail("余额不足");
        addBalance(u, balance.negate(), "0".equals(s(l, "status")) ? "电池租赁" : "电池续租");
        p.addProperty("status", "1");
        LocalDateTime from = LocalDateTime.now();
        if ("0".equals(s(l, "status"))) {
            l.addProperty("status", "2");
            JsonObject store = get("stores", s(l, "store_id"), "门店");
            store.addProperty("lease_num", String.valueOf(Integer.parseInt(s(store, "lease_num")) + 1));
        } else {
            LocalDateTime expired = LocalDateTime.parse(s(l, "expired_at"), TIME);
            if (expired.isAfter(from)) from = expired;
        }
        l.addProperty("expired_at", from.plusMonths(1).format(TIME));
        return ok("支付成功", null);
    }

    Object leaseCancel(JsonObject u, String id) {
        JsonObject l = lease(u, id, "0");
        l.addProperty("status", "4");
        free(l);
        return ok("订单已取消", null);
    }

    Object leaseRetire(JsonObject u, String id) {
        lease(u, id, "2").addProperty("status", "3");
        return ok("退租申请已提交，请到服务点归还电池", null);
    }

    Object retireCancel(JsonObject u, String id) {
        lease(u, id, "3").addProperty("status", "2");
        return ok("已取消退租", null);
    }

    Object leaseLose(JsonObject u, String id) {
        lease(u, id, "2").addProperty("status", "5");
        return ok("挂失成功", null);
    }

    Object leaseRenewalInfo(JsonObject u, String id) {
        JsonObject v = leaseView(lease(u, id, "2"));
        return obj("order", pick(v, "id", "model_name", "single_model", "single_num", "battery_type", "battery_type_text", "battery_brand"),
                "prices", Collections.singletonList(obj("lease", "1", "lease_text", "1个月", "price", s(v, "rental"),
                        "minus", "0.00", "discount", "0.00")));
    }

    Object leaseRenewal(JsonObject u, String id, Map<String, String> q) {
        JsonObject l = lease(u, id, "2");
        JsonObject last = lastPayment(l);
        if (last != null && "0".equals(s(last, "status"))) l.getAsJsonArray("payments").remove(last);
        return ok("续租订单已生成", pay(u, l, BigDecimal.ZERO, m(s(leaseView(l), "rental"))));
    }

    Object leaseComment(JsonObject u, Map<String, String> q) {
        JsonObject l = lease(u, q.get("id"), "2", "3");
        if (l.has("commented")) throw fail("您已评价过了");
        int score = Integer.parseInt(need(q.get("score"), "请您对本次租赁服务打分")) + 1;
        t("comments").add(obj("id", next(), "service_id", s(l, "store_id"), "user_id", s(u, "id"),
                "user_nickname", s(u, "nickname").isEmpty() ? s(u, "mobile") : s(u, "nickname"), "user_avatar", s(u, "avatar"),
                "is_anonymous", "0".equals(q.get("is_anonymous")) ? 1 : 0, "content", q.containsKey("content") ? q.get("content") : "",
                "tags", new JsonArray(), "score", score, "created_at", now(), "images", new JsonArray()));
        l.addProperty("commented", true);
        return ok("评价成功", null);
    }

    // ---------------------------------------------------------------- exchanges

    Object exchangeReasons() {
        return t("reasons");
    }

    Object exchangeApply(JsonObject u, String order_id, Map<String, String> q) {
        JsonObject l = lease(u, order_id, "2");
        if (openExchange(l) != null) throw fail("已有换电申请在处理中");
        JsonObject reason = find("reasons", "id", need(q.get("reason"), "请选择换电原因"));
        JsonArray images = new JsonArray();
        for (String image : indexed(q, "images")) images.add(image);
        t("exchanges").add(obj("id", next(), "order_id", order_id, "user_id", s(u, "id"), "reason", q.get("reason"),
                "reason_text", reason == null ? "" : s(reason, "name"), "remark", need(q.get("remark"), "请填写详细问题"),
                "images", images, "status", "1", "created_at", now()));
        return ok("换电申请已提交", null);
    }

    Object exchangeInfo(JsonObject u, String order_id) {
        JsonObject l = lease(u, order_id);
        JsonObject ex = null;
        for (JsonObject e : t("exchanges")) if (s(e, "order_id").equals(order_id)) ex = e;
        if (ex == null) throw fail("暂无换电申请");
        String open = "1".equals(s(ex, "status")) ? "1" : "0";
        JsonObject v = pick(leaseView(l), "brand_name", "model_name", "battery_type_text", "single_num", "lease_text", "expired_at", "payments");
        for (Map.Entry<String, JsonElement> e : pick(ex, "id", "reason_text", "remark", "images", "status").entrySet()) v.add(e.getKey(), e.getValue());
        v.addProperty("status_text", new String[]{"", "待换电", "已换电", "已取消"}[Integer.parseInt(s(ex, "status"))]);
        v.add("buttons", obj("cancel", open, "pay", "0", "scan", open));
        return v;
    }

    Object exchangeCancel(JsonObject u, String id, Map<String, String> q) {
        JsonObject ex = get("exchanges", id, "换电申请");
        if (!s(ex, "user_id").equals(s(u, "id")) || !"1".equals(s(ex, "status"))) throw fail("当前换电申请不能取消");
        ex.addProperty("status", "3");
        return ok("换电申请已取消", null);
    }

    Object exchangeSubmit(JsonObject u, String order_id, Map<String, String> q) {
        JsonObject l = lease(u, order_id, "2");
        JsonObject ex = openExchange(l);
        if (ex == null) throw fail("请先申请换电");
        List<JsonObject> batteries = scanned(q);
        int num = l.getAsJsonArray("codes").size();
        if (batteries.size() != num || !s(batteries.get(0), "model_id").equals(s(l, "model_id"))) {
            throw fail("请扫描 " + num + " 块同型号的电池");
        }
        String store = s(batteries.get(0), "store_id");
        for (JsonObject b : t("batteries")) {
            if (order_id.equals(s(b, "lease_id"))) {
                b.remove("lease_id");
                b.addProperty("store_id", store);
            }
        }
        JsonArray codes = new JsonArray();
        for (JsonObject b : batteries) {
            b.addProperty("lease_id", order_id);
            codes.add(s(b, "code"));
        }
        l.add("codes", codes);
        ex.addProperty("status", "2");
        return ok("换电成功", obj("order_id", order_id, "payment_no", "E" + s(ex, "id"), "amount", "0.00"));
    }

    // ---------------------------------------------------------------- stores

    Object serviceNearby(String lng, String lat) {
        List<JsonObject> list = stores(lng, lat, null);
        double nearest = list.isEmpty() ? 100 : Double.parseDouble(s(list.get(0), "distance"));
        Server.Reply r = ok("成功", list.isEmpty() ? null : list);  // no store near: no data
        r.body.addProperty("zoom_level", nearest < 1 ? 16 : nearest < 3 ? 15 : nearest < 8 ? 14 : nearest < 20 ? 12 : 10);
        return r;
    }

    Object getGoodServiceShop(Map<String, String> q) {
        return page(sorted(q, null), pageOf(q));
    }

    Object getSelectStore(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : sorted(q, need(q.get("model_id"), "请选择电池型号"))) {
            String name = q.get("name");
            if (Integer.parseInt(s(v, "sku")) > 0 && (name == null || s(v, "service_name").contains(name))) list.add(v);
        }
        return page(list, pageOf(q));
    }

    Object getHomeStore(Map<String, String> q) {
        JsonObject nearby = ((Server.Reply) serviceNearby(q.get("longitude"), q.get("latitude"))).body;
        return obj("zoom_level", nearby.get("zoom_level"), "models", t("models"), "near", nearby.get("data"),
                "store", page(sorted(q, null), 1));
    }

    Object getShopDetail(Map<String, String> q) {
        for (JsonObject v : stores(q.get("longitude"), q.get("latitude"), null)) {
            if (!s(v, "id").equals(q.get("id"))) continue;
            List<JsonObject> stocks = new ArrayList<>();
            for (JsonObject model : t("models")) {
                int sku = stock(s(v, "id"), s(model, "id"));
                if (sku > 0) stocks.add(obj("id", s(model, "id"), "brand", s(model, "brand_name"), "name", s(model, "name"), "sku", String.valueOf(sku)));
            }
            v.add("lease_stocks", obj("list", stocks));
            return v;
        }
        throw fail("门店不存在");
    }

    Object getTags(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject tag : t("tags")) {
            int n = 0;
            for (JsonObject c : t("comments")) {
                if (s(c, "service_id").equals(id) && ("0".equals(s(tag, "key")) || c.getAsJsonArray("tags").contains(tag.get("key")))) n++;
            }
            JsonObject v = tag.deepCopy();
            v.addProperty("count", String.valueOf(n));
            list.add(v);
        }
        return list;
    }

    Object getComments(String id, String user_id, String tag_id, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(t("comments"))) {
            boolean tagged = tag_id == null || tag_id.isEmpty() || "0".equals(tag_id);
            for (JsonElement k : c.getAsJsonArray("tags")) tagged |= k.getAsString().equals(tag_id);
            if (s(c, "service_id").equals(id) && tagged) list.add(commentView(c, user_id));
        }
        return page(list, page);
    }

    Object getHotLease() {
        return t("models");
    }

    // ---------------------------------------------------------------- regions

    private String chain(JsonObject region) {
        JsonObject parent = find("regions", "id", s(region, "pid"));
        return (parent == null ? "" : chain(parent)) + s(region, "name");
    }

    Object getHotAreaCity() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : t("regions")) {
            if (!r.has("hot")) continue;
            JsonObject province = find("regions", "id", s(r, "pid"));
            list.add(obj("id", s(r, "id"), "name", s(r, "name"), "province_id", s(r, "pid"), "province_name", s(province, "name")));
        }
        return list;
    }

    Object getSelectAgents(String pid, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : t("regions")) if (s(r, "pid").equals(pid == null ? "0" : pid)) list.add(pick(r, "id", "name"));
        return list;
    }

    Object getLocation(String address) {
        JsonObject best = null;
        for (JsonObject r : t("regions")) {
            if (need(address, "请选择地区").startsWith(chain(r)) && (best == null || chain(r).length() > chain(best).length())) best = r;
        }
        if (best == null) throw fail("未找到该地区");
        return pick(best, "lng", "lat");
    }

    // ---------------------------------------------------------------- articles, comments, likes

    Object getArtices(String area_id, String user_id, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : newestFirst(t("articles"))) if (!a.has("code")) list.add(articleView(a, user_id));
        return page(list, page);
    }

    Object getArticleDetail(String id) {
        JsonObject a = get("articles", id, "文章");
        a.addProperty("views", Integer.parseInt(s(a, "views")) + 1);
        return articleView(a, null);
    }

    Object getArticleByCode(String code) {
        JsonObject a = find("articles", "code", need(code, "缺少文章编码"));
        if (a == null) throw fail("文章不存在");
        return getArticleDetail(s(a, "id"));
    }

    Object getArticleComment(String article_id, String user_id, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(t("article_comments"))) {
            if (!s(c, "article_id").equals(article_id)) continue;
            JsonObject v = c.deepCopy();
            likeView(v, "2", user_id, "fabulous");
            list.add(v);
        }
        return page(list, page);
    }

    Object addComment(JsonObject u, String article_id, String user_id, String category_id, String content) {
        get("articles", article_id, "文章");
        t("article_comments").add(obj("id", next(), "article_id", article_id, "user_id", s(u, "id"),
                "username", s(u, "nickname").isEmpty() ? s(u, "mobile") : s(u, "nickname"), "head_image", s(u, "avatar"),
                "content", content, "created_at", now()));
        return ok("评论成功", null);
    }

    Object like(JsonObject u, String id, String type) {
        String table = "1".equals(type) ? "articles" : "2".equals(type) ? "article_comments" : "3".equals(type) ? "comments" : null;
        if (table == null || find(table, "id", id) == null) throw fail("点赞对象不存在");
        Set<String> users = set(likes, type + ":" + id);
        users.add(s(u, "id"));
        return ok("点赞成功", String.valueOf(users.size()));
    }

    Object cancelLike(JsonObject u, String id, String type) {
        Set<String> users = set(likes, type + ":" + id);
        users.remove(s(u, "id"));
        return ok("取消点赞成功", String.valueOf(users.size()));
    }

    // ---------------------------------------------------------------- messages and notices

    Object messages(JsonObject u, int page) {
        return inbox(u, "messages", page);
    }

    Object notifies(JsonObject u, int page) {
        return inbox(u, "notices", page);
    }

    Object message_read(JsonObject u, String id) {
        return read(u, "messages", id);
    }

    Object notice_read(JsonObject u, String id) {
        return read(u, "notices", id);
    }

    Object getRedDotCount(JsonObject u) {
        int message = unread(u, "messages"), notice = unread(u, "notices");
        return obj("message", message, "notice", notice, "total", message + notice);
    }

    // ---------------------------------------------------------------- ads, statistics, Weex catalogue

    Object getAd(String area_id, String position) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ad : t("ads")) if (s(ad, "position").equals(position)) list.add(pick(ad, "id", "picture", "display", "action"));
        return list.isEmpty() ? null : list;  // no ad for the area: no data
    }

    Object bootstrap() {
        return t("bootstrap");
    }

    Object slideADClose(JsonObject u, List<String> ids) {
        for (String id : ids) t("ad_closes").add(obj("user_id", s(u, "id"), "ad_id", id, "created_at", now()));
        return ok("成功", null);
    }

    Object downloadCount(String channel, String id, int count) {
        t("downloads").add(obj("channel", channel, "id", id, "count", count, "created_at", now()));
        return ok("成功", null);
    }

    Object detectionApp() {
        return objects.get("app");
    }

    Object updateJsBundle() {
        return new Server.Reply(objects.get("catalog").deepCopy());
    }

    // ---------------------------------------------------------------- uploads

    Object uploadImage(Server.Upload file) {
        if (file == null) throw new Server.Fail(400, 422, "请选择图片");
        String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
        return upload(ext.toLowerCase(Locale.ROOT), file.data);
    }

    Object postBase64(String image) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(need(image, "请选择图片").replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            throw new Server.Fail(400, 422, "图片格式不正确");
        }
        return upload(data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? ".jpg" : ".png", data);
    }

    // ---------------------------------------------------------------- ID-card OCR (an outside service): nothing is read

    Object getAuth(String grant_type, String client_id, String client_secret) {
        // The grant type and client credentials are ignored and each call mints a new token, valid
        // for 2592000 seconds (30 days); the outside token service checks the credentials and
        // refuses wrong ones.
        return new Server.Reply(obj("access_token", "24." + UUID.randomUUID().toString().replace("-", ""), "expires_in", 2592000));
    }

    Object idCard(String access_token, String id_card_side, String image) {
        return new Server.Reply(obj("log_id", System.currentTimeMillis(), "image_status", "unknown", "words_result_num", 0));
    }
}
