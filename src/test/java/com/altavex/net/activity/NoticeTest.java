/*
 * Tests the notice screens for the user that signIn sets before each test. It covers the list, the
 * detail with its delayed receipt prompt, the publisher's menu for adding and listing receivers,
 * keyword search, attachments handled by file kind, the school news page, and refusal of another
 * user's notice. Static helpers read list rows as notice ids marked "*" when unread, find a
 * receiver's entry in the server's notice record, tap the latest popup window or dialog, and pick
 * out receipt toasts that carry their own view. Results are checked both on screen and in the
 * server tables.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.Notice;
import com.altavex.net.bean.NoticeReceiver;
import com.altavex.net.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altavex.net.activity.ContactsActivityTest.contact;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static com.altavex.net.activity.ReportTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notices: list, detail and receipt, receivers and adding them, search, attachments. */
public class NoticeTest extends StandInTestBase {

    /**
     * Every test runs as the user read from the users table by login_id; that user is receiver
     * u1001 of notice 1.
     */
    @Before
    public void signIn() {
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
    }

    static List<String> notices(Activity a) {
        // Each row becomes its notice id, with "*" added when is_read is 0; an unread notice 1
        // reads "1*".
        return rows((ListView) a.findViewById(R.id.listview), (Notice n) -> n.getNotice_id() + (n.getIs_read() == 0 ? "*" : ""));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the user is not among the notice's receivers.
     */
    JSONObject receiver(String notice, String user) {
        for (Object o : server.find("notices", "notice_id", notice).getJSONArray("notice_receiver_list")) {
            if (user.equals(((JSONObject) o).getString("receiver_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * The detail needs both the id and the notice's created time; it is ready once the title is no
     * longer empty.
     */
    NoticeDetailActivity detail(String id) {
        NoticeDetailActivity d = open(NoticeDetailActivity.class, new Intent().putExtra("notice_id", id)
                .putExtra("notice_time", server.find("notices", "notice_id", id).getString("created_time")));
        waitFor(() -> !text(d, R.id.content_title).isEmpty());
        return d;
    }

    /** The button of the receipt prompt, which opens 100 ms after the detail. */
    static View receipt() {
        // The prompt opens 100 ms after the detail, so the looper is advanced that far first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button);
    }

    /** The words of the last receipt toast (the one with its own view). */
    static String receiptToast() {
        String words = null;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Plain text toasts are skipped; the last toast with a toast_content view wins, and
            // null means none was shown.
            if (t.getView() != null && t.getView().findViewById(R.id.toast_content) != null) {
                words = ((TextView) t.getView().findViewById(R.id.toast_content)).getText().toString();
            }
        }
        return words;
    }

    /** Taps the menu row of the popup menu (PopupMenu) last shown. */
    static void menu(int row) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(row).performClick();
    }

    @Test
    public void listOpensTheDetailAndTheReceiptIsSent() {
        NoticeActivity list = open(NoticeActivity.class, new Intent());
        // Notice 2 comes first, and notice 1 is still unread.
        waitFor(() -> notices(list).equals(Arrays.asList("2", "1*")));
        // Item positions here are one ahead of the rows that notices returns: position 2 is the
        // second row, notice 1.
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(2);
        NoticeDetailActivity d = open(NoticeDetailActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> text(d, R.id.content_title).equals("关于2025年春季学期开学安排的通知"));
        assertEquals("发布人：李娜    2025-02-20 09:00", text(d, R.id.content_time));
        assertEquals("附件(共3个)", text(d, R.id.attach_count));
        // The receipt area shows because this user has not yet sent a receipt for notice 1.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_callback).getVisibility());

        receipt().performClick(); // it asks itself
        waitFor(() -> d.findViewById(R.id.layout_callback).getVisibility() == View.GONE);
        assertEquals("回执成功", receiptToast());
        // The receipt is recorded on the server as confirm_status 1 for this user.
        assertEquals(1, receiver("1", "u1001").getIntValue("confirm_status"));

        // Calling onResume reloads the list, and notice 1 loses its unread mark.
        list.onResume();
        waitFor(() -> notices(list).equals(Arrays.asList("2", "1")));
        // Reopening the notice no longer shows the receipt area.
        assertEquals(View.GONE, detail("1").findViewById(R.id.layout_callback).getVisibility());
    }

    @Test
    public void publisherAddsPeopleAndDepartmentsAndSeesTheReceivers() {
        NoticeDetailActivity d = detail("2");
        // This user published notice 2, so the detail asks for no receipt.
        assertEquals(View.GONE, d.findViewById(R.id.layout_callback).getVisibility()); // no receipt asked
        d.findViewById(R.id.iv_operate).performClick();
        menu(1); // 添加收件人
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
        Contact leaders = JSON.toJavaObject(server.find("orgs", "id", "o3"), Contact.class);
        // The picker's answer holds two people and org o3; the detail sends them and then reloads.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("select_contact", new ArrayList<Object>(Arrays.asList(contact(server, "u1002"), contact(server, "u1003"))))
                .putExtra("organize", new ArrayList<Object>(Arrays.asList(leaders))));
        waitForToast("添加成功！");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // reloaded

        d.findViewById(R.id.iv_operate).performClick();
        menu(0); // 收件人
        RecevierListActivity r = open(RecevierListActivity.class, shadowOf(d).getNextStartedActivity());
        // Adding people and an organisation brings the list to four receivers, listed in this
        // order.
        waitFor(() -> rows((ListView) r.findViewById(R.id.lv_listview), (NoticeReceiver n) -> n.getReceiver_name()).size() == 4);
        assertEquals(Arrays.asList("李娜", "王强", "赵敏", "陈静"),
                rows((ListView) r.findViewById(R.id.lv_listview), (NoticeReceiver n) -> n.getReceiver_name()));
    }

    @Test
    public void receiversShowTheirReceiptAndOnlyThePublisherAdds() {
        NoticeDetailActivity d = detail("1");
        d.findViewById(R.id.iv_operate).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On another user's notice the menu has one row only, the receiver list, so adding is not
        // offered.
        assertEquals(1, ((ViewGroup) menu.getContentView()).getChildCount());
        menu(0);
        RecevierListActivity r = open(RecevierListActivity.class, shadowOf(d).getNextStartedActivity());
        ListView rows = (ListView) r.findViewById(R.id.lv_listview);
        // Each receiver row shows whether that person has sent a receipt.
        assertEquals("未回执", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.report_item_sub)).getText().toString());
        assertEquals("已回执", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.report_item_sub)).getText().toString());
    }

    @Test
    public void searchFindsByKeyword() {
        SearchActivityMsg s = open(SearchActivityMsg.class, new Intent());
        s.findViewById(R.id.report_search_go).performClick();
        // An empty keyword is refused without a search.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.report_search_key)).setText("会议室");
        s.findViewById(R.id.report_search_go).performClick();
        waitFor(() -> notices(s).equals(Arrays.asList("2")));
        ((EditText) s.findViewById(R.id.report_search_key)).setText("运动会");
        s.findViewById(R.id.report_search_go).performClick();
        // A keyword with no match shows the empty view.
        waitFor(() -> s.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        ((EditText) s.findViewById(R.id.report_search_key)).setText("开学");
        s.findViewById(R.id.report_search_go).performClick();
        waitFor(() -> notices(s).equals(Arrays.asList("1*")));
        // Position 1 is the first result row, the same one-step offset as in the list.
        shadowOf((ListView) s.findViewById(R.id.listview)).performItemClick(1);
        assertEquals("1", shadowOf(s).getNextStartedActivity().getStringExtra("notice_id"));
    }

    @Test
    public void attachmentsOpenByKind() {
        // An image attachment is added to notice 1's server record before it opens, so the grid
        // shows 4 items.
        JSONObject image = new JSONObject();
        image.put("attach_name", "合影.jpg");
        image.put("attach_url", DocumentTest.FILES + "photo.jpg");
        server.find("notices", "notice_id", "1").getJSONArray("attachment_list").add(image);
        NoticeDetailActivity d = detail("1");
        GridView grid = (GridView) d.findViewById(R.id.gv_attachments);
        waitFor(() -> grid.getCount() == 4);
        grid.performItemClick(null, 0, 0); // images come first
        Intent preview = shadowOf(d).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(DocumentTest.FILES + "photo.jpg", preview.getStringArrayExtra("extra_urls")[0]);

        // Before it is downloaded, the PDF's menu offers only download, which starts
        // MyDocumentActivity.
        assertEquals(Arrays.asList("下载"), choose(grid, 1, "下载")); // the PDF
        Intent get = shadowOf(d).getNextStartedActivity();
        assertEquals(MyDocumentActivity.class.getName(), get.getComponent().getClassName());
        MyDocumentActivity doc = open(MyDocumentActivity.class, get);
        // The download is done once MyDocumentActivity has started something, after which the menu
        // offers only open.
        waitFor(() -> shadowOf(doc).getNextStartedActivity() != null);
        assertEquals(Arrays.asList("打开"), choose(grid, 1, "打开")); // downloaded now
        assertEquals(MyDocumentActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // A text file offers preview and download; preview opens WebViewActivity, which loads the
        // file's URL.
        assertEquals(Arrays.asList("预览", "下载"), choose(grid, 3, "预览")); // the text file
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(DocumentTest.FILES + "guide2025.txt", web.getStringExtra("url"));
        WebViewActivity page = open(WebViewActivity.class, web);
        assertEquals(DocumentTest.FILES + "guide2025.txt", shadowOf((android.webkit.WebView) page.findViewById(R.id.integral_web)).getLastLoadedUrl());
    }

    @Test
    public void theSchoolNewsPageShowsTheAddressItIsGiven() {
        // The page is given its address as an extra and loads exactly that.
        String news = RuntimeEnvironment.getApplication().getString(R.string.url_1);
        NoticeActivityHtml page = open(NoticeActivityHtml.class, new Intent().putExtra(com.altavex.net.util.Const.URL_STR, news));
        assertEquals("学校要闻", text(page, R.id.tv_public_title));
        assertEquals(news, shadowOf((android.webkit.WebView) page.findViewById(R.id.integral_web)).getLastLoadedUrl());
    }

    /** Taps an attachment, returns its menu's labels and taps the label given. */
    static List<String> choose(GridView grid, int position, String label) {
        grid.performItemClick(null, position, position);
        // The dialog's content holds the list as its first child.
        ListView rows = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            labels.add((String) rows.getItemAtPosition(i));
        }
        // The label must be in the menu: indexOf gives -1 for a missing label.
        shadowOf(rows).performItemClick(labels.indexOf(label));
        return labels;
    }

    @Test
    public void aNoticeOfOthersIsRefusedAndAFailedReceiptSaysSo() {
        // A copy of notice 2 with id 9 and another publisher stands for a notice this user may not
        // see.
        JSONObject other = (JSONObject) server.find("notices", "notice_id", "2").clone();
        other.put("notice_id", "9");
        other.put("u_id", "u1002");
        server.table("notices").add(other);
        NoticeDetailActivity refused = open(NoticeDetailActivity.class, new Intent().putExtra("notice_id", "9").putExtra("notice_time", "2025-03-01 10:30:00"));
        waitForToast("无权查看该通知");
        // A refused notice leaves the title empty.
        assertEquals("", text(refused, R.id.content_title));
        refused.findViewById(R.id.iv_operate).performClick(); // its menu opens without a detail

        NoticeDetailActivity d = detail("1");
        // With the server stopped, the receipt request fails.
        server.stop();
        receipt().performClick();
        waitFor(() -> "回执失败".equals(receiptToast()));
        // A failed receipt keeps the receipt area shown and leaves confirm_status at 0 on the
        // server.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_callback).getVisibility());
        assertEquals(0, receiver("1", "u1001").getIntValue("confirm_status"));
    }
}
