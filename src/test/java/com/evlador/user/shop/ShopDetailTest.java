/*
 * Checks the shop detail screen opened by store id. It covers header fields, the photo banner,
 * battery rows with lease buttons, comment tags that filter comments, image taps, likes, the call
 * and the route. It also checks comment paging, which the outer NestedScrollView's scroll
 * triggers. open() writes a user position before launch because the distance text is computed from
 * it, then waits for the name to mark the detail response as bound. comments() waits for an exact
 * adapter count with rows bound, and likes and pages land only after their requests answer.
 */
package com.evlador.user.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.home.MapTestCase;
import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** C2: a shop's page: its details, batteries, comments with tags, paging and likes, the call and the route. */
public class ShopDetailTest extends MapTestCase {

    /** As IntentHelper.gotoShopDetail opens it from a shop list, with the place the lists were loaded for. */
    private static ShopDetailActivity open(String id) {
        // A position near store 1, which yields the "0.64km" distance asserted below.
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1680");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2800");
        ShopDetailActivity shop = launch(ShopDetailActivity.class, new Intent().putExtra("id", id));
        // The name stays empty until the detail response binds, so non-empty text marks the load
        // as done.
        waitFor(() -> text(shop, R.id.shop_detail_name_tv).length() > 0);
        return shop;
    }

    private static RecyclerView comments(ShopDetailActivity shop, int count) {
        RecyclerView rv = (RecyclerView) shop.findViewById(R.id.shop_detail_content_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void theShopShowsItsDetailsBatteriesAndCommentsAndLeasesItsBatteries() {
        signIn();
        ShopDetailActivity shop = open("1");
        assertEquals("武林广场换电站", text(shop, R.id.shop_detail_name_tv));
        assertEquals("4.8", text(shop, R.id.shop_detail_score_tv));
        assertEquals("租赁：128", text(shop, R.id.shop_detail_lease_count_tv));
        assertEquals("浙江省杭州市下城区武林广场 1 号", text(shop, R.id.shop_detail_address_tv));
        assertEquals("距您0.64km", text(shop, R.id.shop_detail_distance_tv));
        // The banner's first child is its ViewPager, with two pages here.
        assertEquals(2, ((ViewPager) ((ViewGroup) shop.findViewById(R.id.shop_detail_banner)).getChildAt(0)).getAdapter().getCount());
        RecyclerView batteries = (RecyclerView) shop.findViewById(R.id.recyclerView);
        // The battery list fills from its own request, so bound children are awaited separately.
        waitFor(() -> batteries.getChildCount() == 2);
        assertEquals("库存：4组", text(item(batteries, 1), R.id.battery_sku_tv));
        // A battery row's lease button opens the "lease" Weex page with that battery's id and this
        // shop as storeInfo, the same shape the store picker sends.
        item(batteries, 1).findViewById(R.id.hot_lease_item_go_tv).performClick();
        WeexPageParams lease = (WeexPageParams) startedAmong(WeexPageActivity.class).getSerializableExtra("params");
        assertEquals("lease", lease.getName());
        assertEquals("2", lease.getQuery().getString("id"));
        assertEquals("武林广场换电站", lease.getQuery().getJSONObject("storeInfo").getString("service_name"));
        assertEquals("1", lease.getQuery().getJSONObject("storeInfo").getString("id"));
        // The shop-wide lease button opens the merchant stock page with no query at all.
        click(shop, R.id.shop_detail_go_lease_tv);
        WeexPageParams stock = (WeexPageParams) startedAmong(WeexPageActivity.class).getSerializableExtra("params");
        assertEquals("merchantStock", stock.getName());
        assertNull(stock.getQuery());

        // comment tags with their counts; a tag filters the comments
        ViewGroup tags = (ViewGroup) shop.findViewById(R.id.id_flowlayout);
        // Four tags, each showing its name with its comment count in brackets.
        waitFor(() -> tags.getChildCount() == 4);
        assertEquals("电量足(1)", ((TextView) tags.getChildAt(3)).getText().toString());
        RecyclerView rv = comments(shop, 2);
        assertEquals("电池电量很足。", text(item(rv, 0), R.id.item_comment_title_tv));
        // Tapping the second tag reloads the comments filtered to it, leaving one.
        tags.getChildAt(1).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("换电很快，店员很耐心。", text(item(rv, 0), R.id.item_comment_title_tv));
        ((ViewGroup) item(rv, 0).findViewById(R.id.item_comment_flow_layout)).getChildAt(0).performClick();
        // Tapping a comment's first image opens the photo viewer at index 0.
        assertEquals(0, startedAmong(PhotoViewActivity.class).getIntExtra("current", -1));

        // a like, and taking it back, counted at the stand-in
        item(rv, 0).findViewById(R.id.item_comment_zan_count_tv).performClick();
        // The first tap likes and the count becomes 1; the second takes it back to 0. Each change
        // is confirmed by a toast once the server answers.
        waitForToast("点赞成功");
        assertEquals("1", text(item(rv, 0), R.id.item_comment_zan_count_tv));
        item(rv, 0).findViewById(R.id.item_comment_zan_count_tv).performClick();
        waitForToast("点赞取消");
        assertEquals("0", text(item(rv, 0), R.id.item_comment_zan_count_tv));
    }

    @Test
    public void callingAndTheRouteGoToThePhoneAndNavigation() {
        // Granting CALL_PHONE lets the call button start an ACTION_CALL intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        ShopDetailActivity shop = open("2");
        click(shop, R.id.shop_detail_call_iv);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is "tel:" followed by store 2's number.
        assertEquals("tel:057188000002", call.getDataString());
        click(shop, R.id.shop_detail_gps_tv);
        // The route starts no activity here; it is read from the "AmapNaviPage" log tag after
        // stripping everything up to the last ": ".
        assertEquals("DRIVER route to 西湖文化广场服务点", ShadowLog.getLogsForTag("AmapNaviPage").get(0).msg.replaceFirst(".*: ", ""));
        assertNull(nextStarted());
    }

    @Test
    public void reachingTheBottomLoadsTheNextPageOfComments() {
        // Ids 10 to 20 add eleven copies of comment 0, making thirteen with the two seeded: one
        // full page of ten, then three more.
        for (int i = 10; i < 21; i++) {
            JsonObject c = Server.table("comments").get(0).deepCopy();
            c.addProperty("id", String.valueOf(i));
            c.addProperty("content", "评论" + i);
            // Images are emptied so the copies bind no photo grid.
            c.add("images", new JsonArray());
            Server.table("comments").add(c);
        }
        ShopDetailActivity shop = open("1");
        RecyclerView rv = comments(shop, 10);
        NestedScrollView page = (NestedScrollView) shop.findViewById(R.id.shop_detail_nsv);
        // Scrolling the outer page to its bottom (content height minus viewport height) is what
        // requests the next comment page.
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight() - page.getMeasuredHeight());
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // Index 12 is the last of the thirteen rows.
        assertEquals("换电很快，店员很耐心。", text(item(rv, 12), R.id.item_comment_title_tv));
    }
}
