/*
 * Signs in, opens the main screen, switches to its second tab and checks the Find fragment's three
 * lists against the server's data. The hot and article lists load as soon as the tab is first
 * shown, while the nearby-shop list stays empty until coordinates are written to the location
 * preferences and the "find_location" event is posted. The test then likes and unlikes the newest
 * article and taps one row of each list and the "more" link, checking which activity each tap
 * starts and the id it carries.
 */
package com.evlador.user.find;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.fragments.FindFragment;
import com.evlador.user.ui.ArticeListActivity;
import com.evlador.user.ui.ArticleDetailActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.flyco.tablayout.CommonTabLayout;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;

/** H1: the Find tab, the second tab of the main screen. */
public class FindTabTest extends AppTestCase {

    @Test
    public void theTabLoadsOnFirstShowAndItsShopsAfterALocation() {
        signIn();
        MapLocActivity main = launch(MapLocActivity.class, null);
        while (nextStarted() != null) ;  // what the main screen itself started
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.main_bottom_tab);
        tabs.getChildAt(1).performClick();
        idle();
        View find = null;
        // Scans every fragment the activity's manager holds and keeps the root view of the
        // FindFragment. All three lists below are looked up inside that view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FindFragment) find = f.getView();
        RecyclerView hot = (RecyclerView) find.findViewById(R.id.find_hot_lease_rv);
        RecyclerView shops = (RecyclerView) find.findViewById(R.id.near_shop_rv);
        RecyclerView reads = (RecyclerView) find.findViewById(R.id.find_good_read_rv);
        // Polls until the hot list has 2 rows and the article list has 3. The nearby-shop list is
        // not part of this wait because nothing has given it a place yet.
        waitFor(() -> hot.getAdapter().getItemCount() == 2 && reads.getAdapter().getItemCount() == 3);
        assertEquals("48V20Ah 铅酸电池组", text(item(hot, 0), R.id.find_hot_lease_item_model_tv));
        assertEquals("换电服务点新开业", text(item(reads, 0), R.id.item_good_read_title_tv));
        // No coordinates are stored yet, so the shop list is still empty after the other two have
        // loaded.
        assertEquals(0, shops.getAdapter().getItemCount());

        // a location fix (Home writes it and posts "find_location") brings the nearest shops
        KSharedPUtil.write(main, "location_info", "longitude", "120.16");
        KSharedPUtil.write(main, "location_info", "latitude", "30.27");
        // The coordinates are written before the event is posted, so whatever handles
        // "find_location" can already read them. The event's payload is not used by this test.
        EventBus.getDefault().post("", "find_location");
        // With the fix at 120.16, 30.27 the list fills with the four shops, nearest first.
        waitFor(() -> shops.getAdapter().getItemCount() == 4);
        assertEquals("武林广场换电站", text(item(shops, 0), R.id.good_service_shop_item_name_tv));

        // like, then unlike, the newest article
        View like = item(reads, 0).findViewById(R.id.item_good_read_zan_count_tv);
        like.performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(item(reads, 0), R.id.item_good_read_zan_count_tv));
        // The row is looked up again rather than reusing `like`. The count must go back to "0"
        // here, so the second tap undoes the first.
        item(reads, 0).findViewById(R.id.item_good_read_zan_count_tv).performClick();
        waitForToast("点赞取消");
        assertEquals("0", text(item(reads, 0), R.id.item_good_read_zan_count_tv));

        // The second hot row opens the Weex page "merchantStock" with query id "2", so the row's
        // position and its id differ by one here.
        item(hot, 1).performClick();
        // Pops the next started intent. This relies on the drain after launch; without it, an
        // intent started by the main screen would be returned here first.
        Intent weex = nextStarted();
        assertEquals(WeexPageActivity.class.getName(), weex.getComponent().getClassName());
        WeexPageParams params = (WeexPageParams) weex.getSerializableExtra("params");
        assertEquals("merchantStock", params.getName());
        assertEquals("2", params.getQuery().getString("id"));
        item(shops, 0).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
        item(reads, 0).performClick();
        Intent article = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("3", article.getStringExtra("article_id"));
        // The "more" link below the articles opens the full article list.
        find.findViewById(R.id.find_read_more_tv).performClick();
        assertEquals(ArticeListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
