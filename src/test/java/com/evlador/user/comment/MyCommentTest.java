/*
 * Checks the signed-in user's comment lists and the photo viewer they share with other image
 * screens. Each list test seeds a Server table, signs in, launches the list activity and reads the
 * first RecyclerView row once it is laid out. Photo taps are followed to the viewer, whose
 * position label reads the index plus one over the image count.
 */
package com.evlador.user.comment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.ui.MyCommentActivity;
import com.evlador.user.ui.MyJoinActivity;
import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.activity.PagerActivity;
import com.google.gson.JsonParser;
import com.obdavex.library.witget.img.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import server.Server;

import static org.junit.Assert.assertEquals;

/** I3 my service comments, I4 my interactions, I5 the photo viewer they open. */
public class MyCommentTest extends AppTestCase {

    /**
     * Waits for at least one laid-out child and returns the first. For an empty list that child is
     * the empty-state row.
     */
    private static View firstRow(RecyclerView rv) {
        waitFor(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    @Test
    public void myServiceCommentsShowTheirShopAndTheirPhotosOpenInTheViewer() {
        // A comment by user 1 on service 2, with two images and a nickname that the row shows as
        // the author.
        Server.table("comments").add(new JsonParser().parse("{id: '9', service_id: '2', user_id: '1', user_nickname: '骑手小王',"
                + " is_anonymous: 0, content: '服务热情', tags: ['1'], score: 5, created_at: '2024-03-09 10:00:00',"
                + " images: ['http://localhost:8090/files/c1.png', 'http://localhost:8090/files/c2.png']}").getAsJsonObject());
        signIn();
        MyCommentActivity mine = launch(MyCommentActivity.class, null);
        View row = firstRow((RecyclerView) mine.findViewById(R.id.recyclerView));
        assertEquals("骑手小王", text(row, R.id.item_comment_head_name_tv));
        assertEquals("服务热情", text(row, R.id.item_comment_title_tv));
        // The creation time is shown as stored, followed by a space and a suffix.
        assertEquals("2024-03-09 10:00:00 发布", text(row, R.id.item_comment_creat_tv));
        // The expected shop name is read from the second row of the stores table.
        assertEquals(Server.table("stores").get(1).get("service_name").getAsString(), text(row, R.id.service_name_tv));

        ViewGroup photos = (ViewGroup) row.findViewById(R.id.item_comment_flow_layout);
        assertEquals(2, photos.getChildCount());
        // Tapping the second photo opens the viewer at index 1, shown as 2/2. Paging to 0 updates
        // the label to 1/2.
        photos.getChildAt(1).performClick();
        PhotoViewActivity viewer = follow(PhotoViewActivity.class);
        assertEquals("2/2", text(viewer, R.id.photo_view_pos_tv));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.photo_view_pos_tv));
    }

    @Test
    public void theImagePagersShowTheirOwnExtrasInTheSameViewer() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://localhost:8090/files/a.png",
                "http://localhost:8090/files/b.png", "http://localhost:8090/files/c.png"));
        // as the exchange, profile and verification screens open it
        IntentHelper.skipLookImgAty(Robolectric.buildActivity(Activity.class).setup().get(), urls, 2);
        assertEquals("3/3", text(follow(ImagePagerActivity.class), R.id.photo_view_pos_tv));

        // as a Weex rich-text component (HtmlComponent) opens it on an image tap
        Intent tap = new Intent().putStringArrayListExtra("imageList", urls).putExtra("position", 1).putExtra("isRichText", true);
        assertEquals("2/3", text(launch(PagerActivity.class, tap), R.id.photo_view_pos_tv));
    }

    @Test
    public void myInteractionsListTheArticleCommentsIMadeOrSayThereAreNone() {
        signIn();
        MyJoinActivity none = launch(MyJoinActivity.class, null);
        // With no article comments by this user, the list still has one row, and it carries the
        // empty message.
        assertEquals("您当前没有参与互动哦～", text(firstRow((RecyclerView) none.findViewById(R.id.recyclerView)), R.id.empty_tv));

        // A comment by user 1 on article 2. The row shows that article's title, the comment text,
        // the time as stored and a like count of 0.
        Server.table("article_comments").add(new JsonParser().parse("{id: '7', article_id: '2', user_id: '1',"
                + " content: '涉水要小心', created_at: '2024-03-10 08:00:00'}").getAsJsonObject());
        MyJoinActivity mine = launch(MyJoinActivity.class, null);
        View row = firstRow((RecyclerView) mine.findViewById(R.id.recyclerView));
        assertEquals("雨天骑行注意事项", text(row, R.id.item_comment_title_tv));
        assertEquals("涉水要小心", text(row, R.id.item_my_comment_tv));
        assertEquals("2024-03-10 08:00:00", text(row, R.id.item_time_tv));
        assertEquals("0", text(row, R.id.item_zan_count_tv));
    }
}
