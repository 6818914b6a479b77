/*
 * Lists the files the file downloader has downloaded, with each name and its size in KB. The same
 * list fills the adapter and is refilled in notifyDataSetChanged, so every refresh reads the
 * downloader again. Tapping a row opens its file through MyDocumentActivity.open.
 */
package com.altavex.net.activity.document;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altavex.net.activity.MyDocumentActivity;
import com.altavex.net.adapter.TextRowAdapter;

import org.heng.filedownloader.DownloadFileInfo;
import org.heng.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The documents downloaded to the app (re-read on notifyDataSetChanged); a row opens its file. */
public class DocumentAdapter extends TextRowAdapter<DownloadFileInfo> {

    private final Context context;
    private final List<DownloadFileInfo> files;

    public DocumentAdapter(Context context) {
        // Makes the list here so the adapter and this class share one instance.
        this(context, new ArrayList<DownloadFileInfo>());
    }

    private DocumentAdapter(Context context, List<DownloadFileInfo> files) {
        super(files, context);
        this.context = context;
        this.files = files;
        // Fills the list once when the adapter is built.
        files.addAll(FileDownloader.getDownloadFiles());
    }

    @Override
    public void notifyDataSetChanged() {
        // Clears before refilling, so a file that is no longer downloaded drops out of the list.
        files.clear();
        files.addAll(FileDownloader.getDownloadFiles());
        super.notifyDataSetChanged();
    }

    @Override
    protected String title(DownloadFileInfo item) {
        return item.getFileName();
    }

    @Override
    protected String sub(DownloadFileInfo item) {
        // Integer division rounds down, so a 1500-byte file shows "1 KB" and anything under 1024
        // bytes shows "0 KB"; a missing file has length 0.
        return new File(item.getFilePath()).length() / 1024 + " KB";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set again on every call, so a recycled row opens the file at its current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyDocumentActivity.open(context, getItem(position).getFilePath());
            }
        });
        return view;
    }
}
