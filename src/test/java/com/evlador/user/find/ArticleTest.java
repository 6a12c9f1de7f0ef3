/*
 * Exercises the article list and an article's detail page against the Server tables: paging,
 * likes, pull to refresh, posting a comment, and loading comment pages at the bottom of the scroll
 * view. seed appends numbered rows to a table. The two scroll helpers move a list or scroll view
 * to its end and advance the clock so the next page request fires. Tests that like or comment call
 * signInWithProfile first, so the saved profile has an id before any request.
 */
package com.evlador.user.find;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.ArticeListActivity;
import com.evlador.user.ui.ArticleDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;

/** H2 the article list, H3 an article with its comments. */
public class ArticleTest extends AppTestCase {

    /** Signs in and keeps the profile as the app does after a sign-in, so that requests carry the user's id. */
    private static void signInWithProfile() {
        signIn();
        // Loads the profile with no callback. Waiting for a non-null id ensures later requests
        // carry it.
        UserInfoEntity.readUserNewInfo(null);
        waitFor(() -> UserInfoEntity.getInstance().getId() != null);
    }

    /**
     * Row ids run from 201 upwards, so a count of 11 gives ids 201 to 211 with titles and contents
     * numbered 1 to 11. articleId is null for article rows and ties comment rows to an article.
     */
    private static void seed(String table, int count, String articleId) {
        for (int i = 1; i <= count; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(200 + i));
            o.addProperty("title", "文章" + i);
            o.addProperty("content", "评论" + i);
            o.addProperty("article_id", articleId);
            o.addProperty("views", 0);
            o.add("pictures", new JsonArray());
            Server.table(table).add(o);
        }
    }

    /** Flings the list to its end, as a user's swipe up does. */
    private static void swipeToEnd(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Advancing 3000 ms lets the smooth scroll finish and its load-more callback run.
        advance(3000);
    }

    @Test
    public void theListPagesLikesAndOpensAnArticle() {
        seed("articles", 11, null);
        signInWithProfile();
        ArticeListActivity list = launch(ArticeListActivity.class, null);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.artice_rv);
        // The first page holds 10 items, headed by the last seeded row, id 211.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("文章11", text(item(rv, 0), R.id.item_good_read_title_tv));

        item(rv, 0).findViewById(R.id.item_good_read_zan_count_tv).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(item(rv, 0), R.id.item_good_read_zan_count_tv));

        swipeToEnd(rv);
        // The second page adds the last 4 of 14 articles, the 11 seeded plus 3 already in the
        // table. A third swipe finds no more data and the count stays at 14.
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
        swipeToEnd(rv);
        waitForToast("没有更多数据啦");
        assertEquals(14, rv.getAdapter().getItemCount());
        assertEquals("电池保养小知识", text(item(rv, 13), R.id.item_good_read_title_tv));

        // pull to refresh: page 1 again, with the like the server now holds for this user
        list.onRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("1", text(item(rv, 0), R.id.item_good_read_zan_count_tv));
        item(rv, 0).findViewById(R.id.item_good_read_zan_count_tv).performClick();
        waitForToast("点赞取消");
        assertEquals("0", text(item(rv, 0), R.id.item_good_read_zan_count_tv));

        // Row 1 is the article with id 210, the second-newest seeded row. A tap starts the detail
        // screen with that id as a string extra.
        item(rv, 1).performClick();
        Intent detail = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("210", detail.getStringExtra("article_id"));
    }

    @Test
    public void theDetailShowsTheArticleAndATypedCommentIsAddedWithItsText() {
        signInWithProfile();
        ArticleDetailActivity detail = launch(ArticleDetailActivity.class, new Intent().putExtra("article_id", "1"));
        waitFor(() -> "电池保养小知识".equals(text(detail, R.id.article_title_tv)));
        // The view count is followed by two spaces and a label.
        assertEquals("121  阅读", text(detail, R.id.article_views_tv));
        waitFor(() -> text(detail, R.id.article_content_tv).contains("电池不要亏电存放"));
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.article_comment_rv);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("很实用，收藏了。", text(item(comments, 0), R.id.comment_content_tv));

        ((EditText) detail.findViewById(R.id.et_send)).setText("雨天也要注意充电");
        click(detail, R.id.tv_send);
        waitForToast("评论成功");
        // The new comment is inserted at the top, so the earlier one moves to row 1. The input is
        // then cleared, and the last stored row holds the new text.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("雨天也要注意充电", text(item(comments, 0), R.id.comment_content_tv));
        assertEquals("骑手小王", text(item(comments, 0), R.id.item_comment_head_name_tv));
        assertEquals("", text(detail, R.id.et_send));
        List<JsonObject> stored = Server.table("article_comments");
        assertEquals("雨天也要注意充电", stored.get(stored.size() - 1).get("content").getAsString());

        // Liking the older comment, now at row 1, raises its count to 1.
        item(comments, 1).findViewById(R.id.item_article_comment_zan_tv).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(item(comments, 1), R.id.item_article_comment_zan_tv));
    }

    @Test
    public void anEmptyCommentPageIsAskedForAgainAtTheNextBottom() {
        // Eleven comments on article 1 plus the one already there give 12. The first page shows
        // 10, and the first bottom brings the other 2.
        seed("article_comments", 11, "1");
        ArticleDetailActivity detail = launch(ArticleDetailActivity.class, new Intent().putExtra("article_id", "1"));
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.article_comment_rv);
        NestedScrollView nsv = (NestedScrollView) detail.findViewById(R.id.nsv);
        waitFor(() -> comments.getAdapter().getItemCount() == 10);
        scrollToBottom(nsv);
        waitFor(() -> comments.getAdapter().getItemCount() == 12);
        scrollToBottom(nsv);  // page 3: empty
        // A wall-clock wait is used because the reply to the page 3 request makes no visible
        // change to wait on.
        long asked = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - asked > 1500);  // its (unseen) answer
        assertEquals(12, comments.getAdapter().getItemCount());
        // once comments fill a third page, the next bottom asks for page 3 again, not page 4
        seed("article_comments", 9, "1");
        scrollToBottom(nsv);
        waitFor(() -> comments.getAdapter().getItemCount() == 13);
    }

    private static void scrollToBottom(NestedScrollView nsv) {
        // Advancing the clock and scrolling to the top first makes the scroll to the bottom a
        // fresh change the scroll listener sees. The bottom offset is the content height minus the
        // viewport height.
        advance(100);
        nsv.scrollTo(0, 0);
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
        idle();
    }
}
