/*
 * Lets the base documents screen build its list. If started with a url, it asks the downloader for
 * a record of that url and either opens the existing file or downloads it behind a progress dialog
 * and then opens it. open picks the viewer by suffix: PDFs go to PDFMainActivity, other files to
 * any app through a FileProvider content URI. onResume refreshes the list so new downloads show.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.altavex.net.R;
import com.altavex.net.activity.document.DocumentActivity;
import com.altavex.net.pdf.PDFMainActivity;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import org.heng.filedownloader.DownloadFileInfo;
import org.heng.filedownloader.FileDownloader;
import org.heng.filedownloader.util.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * My documents: the documents screen over the files downloaded to the app. Given an attachment
 * (extras filename, url), it first downloads it, unless it is there already, and opens it.
 */
@ContentView(R.layout.layout_document)
public class MyDocumentActivity extends DocumentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // Without a url this is just the list screen.
        if (url == null) {
            return;
        }
        // A record means the file is already downloaded, so it opens at once with no dialog.
        DownloadFileInfo info = FileDownloader.getDownloadFile(url);
        if (info != null) {
            open(this, info.getFilePath());
            return;
        }
        final Dialog dialog = DialogUtil.getprocessDialog(this, "下载中...");
        dialog.show();
        String name = getIntent().getStringExtra("filename");
        // For a url ending in report.docx the suffix is docx; the name "report" becomes
        // "report.docx", and "report.docx" stays as it is.
        String suffix = FileUtil.getFileSuffix(url);
        // Attachment names come without their suffix; the URL's is added.
        FileDownloader.start(url, name.endsWith("." + suffix) ? name : name + "." + suffix,
                new FileDownloader.OnFileDownloadListener() {
                    public void onDownloadFileFinished(DownloadFileInfo info) {
                        // The dialog is dismissed on both outcomes before anything else happens.
                        dialog.dismiss();
                        open(MyDocumentActivity.this, info.getFilePath());
                    }

                    public void onDownloadFileFailed(String reason) {
                        dialog.dismiss();
                        ToastUtils.show(MyDocumentActivity.this, "下载失败：" + reason);
                    }
                });
    }

    /** The list shows the files downloaded meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        // The list's adapter is wrapped in a HeaderViewListAdapter, so it is unwrapped to notify
        // the adapter that holds the files.
        ListView list = (ListView) findViewById(R.id.doc_list);
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    /** A PDF opens in its pages (PDFMainActivity); another file in an app that shows its type. */
    public static void open(Context context, String path) {
        // Lowercasing lets "PDF" match and gives the MIME lookup the lowercase extension it
        // expects.
        String suffix = FileUtil.getFileSuffix(path).toLowerCase(Locale.ROOT);
        if ("pdf".equals(suffix)) {
            context.startActivity(new Intent(context, PDFMainActivity.class).putExtra("filename", path));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority, package name plus ".files", must match a FileProvider declared for the
        // app, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(path)),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
        // The other app gets a content URI rather than a file path, so it needs this read grant to
        // open it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "没有可以打开该文件的应用");
        }
    }
}
