/*
 * Checks MyDocumentActivity's two roles: given a file name and URL it downloads the file and opens
 * it, and with no extras it lists the downloads with type, state and keyword filters. A PDF opens
 * in the app's own pager viewer and other types through an ACTION_VIEW intent; a file already
 * downloaded is opened again without the network. Downloads come from the server's notice_files
 * table, so saved bytes can be compared with the row's content.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.pdf.PDFMainActivity;
import com.altavex.net.pdf.PDFPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static com.altavex.net.activity.ReportTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachments downloaded and opened (MyDocumentActivity), and the documents screen with its filters. */
public class DocumentTest extends StandInTestBase {

    /**
     * Downloads go to this address followed by the file's name in the notice_files table.
     */
    static final String FILES = "http://upload.campus.example/files/";

    /** FileProvider keeps the first test's files folder; each test has its own. */
    @Before
    public void forgetFileRoots() throws Exception {
        // FileProvider caches its path setup in a private static map, so the test clears it by
        // reflection to make each test's own files folder count.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static MyDocumentActivity download(String name, String file) {
        // The display name becomes the saved file's name; the URL picks the server file.
        return open(MyDocumentActivity.class, new Intent().putExtra("filename", name).putExtra("url", FILES + file));
    }

    @Test
    public void aPdfIsDownloadedOnceAndOpensInPagesAnotherFileInAnApp() throws Exception {
        MyDocumentActivity a = download("2025春季校历.pdf", "calendar2025.pdf");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pages = shadowOf(a).getNextStartedActivity();
        // The viewer gets the local path; the saved file takes the display name, not the server's
        // file name.
        File pdf = new File(pages.getStringExtra("filename"));
        assertEquals("2025春季校历.pdf", pdf.getName());
        // The saved bytes must match the server row's content encoded as UTF-8.
        assertArrayEquals(server.find("notice_files", "name", "calendar2025.pdf").getString("content").getBytes("UTF-8"),
                Files.readAllBytes(pdf.toPath()));
        PDFMainActivity viewer = open(PDFMainActivity.class, pages); // (Robolectric has no PdfRenderer to draw them)
        assertEquals("2025春季校历.pdf", ((TextView) viewer.findViewById(R.id.tv_public_title)).getText().toString());
        assertTrue(((ViewPager) viewer.findViewById(R.id.pdfViewPager)).getAdapter() instanceof PDFPagerAdapter);

        server.stop(); // kept: opens without the network
        MyDocumentActivity again = download("2025春季校历.pdf", "calendar2025.pdf");
        // No wait is needed here: the kept file is opened straight away from the same path.
        assertEquals(pdf.getPath(), shadowOf(again).getNextStartedActivity().getStringExtra("filename"));
    }

    @Test
    public void otherFilesOpenInAnAppAndAMissingOneSaysSo() throws Exception {
        MyDocumentActivity a = download("值班安排", "duty2025.doc");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        // The display name has no extension, yet the URI path ends in .doc, matching the server
        // file.
        assertTrue(view.getData().toString().endsWith("/%E5%80%BC%E7%8F%AD%E5%AE%89%E6%8E%92.doc"));

        MyDocumentActivity missing = download("旧文件.doc", "gone.doc");
        // A file the server does not have answers 404, which the failure toast shows.
        waitFor(() -> toast() != null && toast().startsWith("下载失败：404"));
        assertEquals(null, shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void documentsScreenListsTheDownloadsFiltersAndSearches() {
        MyDocumentActivity a = download("报到须知.txt", "guide2025.txt");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // With no extras the screen lists the downloads made in this test instead of fetching one.
        MyDocumentActivity docs = open(MyDocumentActivity.class, new Intent()); // the workbench tile
        ListView list = (ListView) docs.findViewById(R.id.doc_list);
        // The list shows only the text file downloaded above.
        assertEquals(Arrays.asList("报到须知.txt"), rows(list, (org.heng.filedownloader.DownloadFileInfo f) -> f.getFileName()));
        // Row 1 is the first download; opening it starts a viewer.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(docs).getNextStartedActivity().getAction());

        // Each filter opens a popup list; the chosen item's label replaces the filter's title.
        docs.findViewById(R.id.line_type).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) pop.getContentView().findViewById(R.id.lv_type);
        types.getAdapter().getView(1, null, types).performClick();
        assertEquals("PDF", ((TextView) docs.findViewById(R.id.tv_type)).getText().toString());
        docs.findViewById(R.id.line_stutes).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView states = (ListView) pop.getContentView().findViewById(R.id.lv_states);
        states.getAdapter().getView(2, null, states).performClick();
        assertEquals("未读", ((TextView) docs.findViewById(R.id.tv_stutes)).getText().toString());

        docs.findViewById(R.id.search_layout).performClick();
        waitFor(() -> docs.findViewById(R.id.edt_search) != null);
        // Confirming with an empty keyword is refused before any search runs.
        docs.findViewById(R.id.confirm).performClick();
        assertEquals("关键字不能为空", toast());
        ((EditText) docs.findViewById(R.id.edt_search)).setText("校历");
        // Going back closes the search bar and removes its field from the screen.
        docs.findViewById(R.id.back).performClick();
        waitFor(() -> docs.findViewById(R.id.edt_search) == null);
    }
}
