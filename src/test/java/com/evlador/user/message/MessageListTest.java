package com.evlador.user.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.MessageListActivity;
import com.evlador.user.ui.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** G1: the notices and messages inbox, its read marks, badges and paging. */
public class MessageListTest extends AppTestCase {

    /** The list once its first page has landed: a tab shown at once asks for it twice (its view and its lazy load). */
    private static RecyclerView list(MessageListActivity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        waitFor(() -> Server.quiet(300) && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, int position, int id) {
        return item(rv, position).findViewById(id);
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position, id)).getText().toString();
    }

    @Test
    public void readingMarksTheItemOnTheServerThenRoutesItAndTheBadgesFollow() {
        signIn();
        MessageListActivity inbox = launch(MessageListActivity.class, null);
        RecyclerView notices = list(inbox, R.id.notice_rv);
        waitFor(() -> inbox.findViewById(R.id.notice_red_dot_tv).getVisibility() == View.VISIBLE);
        assertEquals("1", text(inbox, R.id.message_red_num_tv));
        assertEquals(2, notices.getAdapter().getItemCount());
        assertEquals("清明节营业安排", rowText(notices, 0, R.id.item_notice_title_tv));
        assertEquals("电池保养小知识", rowText(notices, 1, R.id.item_notice_title_tv));
        assertEquals(View.VISIBLE, row(notices, 1, R.id.item_notice_red_tv).getVisibility());

        // a notice that opens an article: read first, then the article page over the main screen
        item(notices, 1).performClick();
        waitFor(() -> row(notices, 1, R.id.item_notice_red_tv).getVisibility() == View.INVISIBLE);
        // (the inbox's task is not among the running ones here, so the main screen goes first under it)
        Intent article = nextStarted(), main = nextStarted();
        assertEquals(MapLocActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("id", article.getStringExtra("type"));
        assertEquals("1", article.getStringExtra("params"));
        // one notice left unread: the dot stays
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.notice_red_dot_tv).getVisibility());

        // the messages tab: a text message opens nothing, and its badge goes once it is read
        click(inbox, R.id.message_fl);
        RecyclerView messages = list(inbox, R.id.message_rv);
        assertEquals("欢迎使用", rowText(messages, 0, R.id.item_message_title_tv));
        item(messages, 0).performClick();
        waitFor(() -> inbox.findViewById(R.id.message_red_num_tv).getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, row(messages, 0, R.id.item_message_red_tv).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void aFailedReadMarkRoutesNowhereAndLeavesTheItemUnread() {
        signIn();
        MessageListActivity inbox = launch(MessageListActivity.class, null);
        RecyclerView notices = list(inbox, R.id.notice_rv);
        Server.table("notices").remove(0);
        item(notices, 1).performClick();
        waitForToast("消息不存在");
        assertNull(nextStarted());
        assertEquals(View.VISIBLE, row(notices, 1, R.id.item_notice_red_tv).getVisibility());
    }

    /** 11 new rows in this table of the stand-in, a page and more. */
    private static void seed(String table) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (int i = 1; i <= 11; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(100 + i));
            n.addProperty("title", "通知" + i);
            n.addProperty("created_at", now);
            Server.table(table).add(n);
        }
    }

    /** The network is down when the list asks for its second page; the footer's retry loads it once it is back. */
    private static void secondPageFailsThenLoadsOnRetry(RecyclerView rv, String table, int rows) throws IOException {
        advance(100);  // the footer comes once the first page is seen to fill the list
        Server.stop();
        waitFor(() -> ((TextView) item(rv, 10)).getText().toString().equals("加载失败，请点我重试"));
        Server.start(Server.configPort());  // afresh: its rows and the sign-in again
        seed(table);
        signIn();
        item(rv, 10).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == rows + 1);
    }

    @Test
    public void theDateHeaderStaysWhenTheFirstPageIsAnsweredAgain() {
        signIn();
        MessageListActivity inbox = launch(MessageListActivity.class, null);
        // page one is answered twice: for the tab's view and for its lazy load, at once or when the
        // tab is shown again
        RecyclerView notices = list(inbox, R.id.notice_rv);
        click(inbox, R.id.message_fl);
        click(inbox, R.id.notice_fl);
        waitFor(() -> Server.quiet(300));
        idle();
        assertEquals(View.VISIBLE, row(notices, 0, R.id.item_notice_top_tv).getVisibility());
    }

    @Test
    public void aSecondPageLostToTheNetworkLoadsOnRetry() throws IOException {
        seed("notices");
        signIn();
        MessageListActivity inbox = launch(MessageListActivity.class, null);
        secondPageFailsThenLoadsOnRetry(list(inbox, R.id.notice_rv), "notices", 13);
        seed("messages");
        click(inbox, R.id.message_fl);
        secondPageFailsThenLoadsOnRetry(list(inbox, R.id.message_rv), "messages", 12);
    }

    @Test
    public void pagesLoadUntilAnEmptyOneAndAnEmptyInboxSaysSo() {
        seed("notices");
        Server.table("messages").clear();
        signIn();
        MessageListActivity inbox = launch(MessageListActivity.class, null);
        RecyclerView notices = list(inbox, R.id.notice_rv);
        advance(100);  // the footer comes once the first page is seen to fill the list
        assertEquals(11, notices.getAdapter().getItemCount());  // 10 rows and the load-more footer
        notices.scrollToPosition(10);  // the footer shows and asks for the next page
        idle();
        waitFor(() -> notices.getAdapter().getItemCount() == 14);
        // the one-off date header: on the first row older than a month, page 2's "清明节营业安排"
        assertEquals(View.VISIBLE, row(notices, 11, R.id.item_notice_top_tv).getVisibility());
        assertEquals(View.GONE, row(notices, 12, R.id.item_notice_top_tv).getVisibility());
        notices.scrollToPosition(13);
        idle();
        waitForToast("没有更多数据了");
        assertEquals(13, notices.getAdapter().getItemCount());

        click(inbox, R.id.message_fl);
        RecyclerView messages = list(inbox, R.id.message_rv);
        assertEquals("暂无消息哦~", ((TextView) messages.getChildAt(0).findViewById(R.id.empty_tv)).getText().toString());
    }
}
