/*
 * Backs an expandable list where each group is a course (FileChildBean) and each child is one of
 * its files (FilleContent). getChildView binds a file row and wires its button. Download runs
 * download() on a new thread, writes to the path built by file() and sends progress and outcome
 * through report() to the caller's handler. Delete removes the file at once. The adapter never
 * sets isChecked, so the button label flips only when code outside it changes that field and the
 * list is redrawn.
 */
package com.zalmevex.school.sign.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.lorsavan.http.HttpUtils;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.FileChildBean;
import com.zalmevex.school.sign.bean.FilleContent;
import com.zalmevex.school.sign.bean.RecordBeen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Courses and their courseware. A file's button downloads it to the app's external files
 * directory (course/name.type) or, once there, deletes it. The download reports to the handler:
 * 201 progress, 200 done, 404 failed (obj a RecordBeen with the text to show), 110 deleted (arg1
 * group, arg2 child).
 */
public class CouseDownLoadAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * The caller's own list, assigned without copying. addData appends into it, and every getter
     * reads it by position.
     */
    private final List<FileChildBean> data;
    /**
     * Receives every message from report() and from the delete click. Download messages are sent
     * from a worker thread, so this handler's looper decides which thread handles them.
     */
    private final Handler handler;

    public CouseDownLoadAdapter(Context context, List<FileChildBean> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;
    }

    /**
     * New courses go at the end, so the group positions of courses already shown stay the same.
     */
    public void addData(List<FileChildBean> more) {
        data.addAll(more);
        notifyDataSetChanged();
    }

    private File file(int group, FilleContent item) {
        // Index 0 of getExternalFilesDirs is the primary external files directory, and each course
        // gets a folder named after it. A file "ch1" of type "pdf" in course "Math" lands at
        // <dir>/Math/ch1.pdf. Two files of one course with the same name and type share one path.
        File dir = new File(ContextCompat.getExternalFilesDirs(context, null)[0], data.get(group).getName());
        return new File(dir, item.getName() + "." + item.getType());
    }

    /**
     * Each call starts its own thread. group and child only travel back in the messages so the
     * handler's owner can find the row.
     */
    private void download(final int group, final int child, final FilleContent item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = file(group, item);
                HttpURLConnection connection = null;
                try {
                    // Creates the course folder before writing. mkdirs returns false when the
                    // folder already exists, and that result is ignored.
                    target.getParentFile().mkdirs();
                    connection = (HttpURLConnection) new URL(HttpUtils.getBaseUrl() + item.getUrl()).openConnection();
                    // Any status but 200 goes to the catch below, which reports 404 just like a
                    // network error.
                    if (connection.getResponseCode() != 200) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length, and the
                    // progress text handles that case.
                    int length = connection.getContentLength(), done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Uses long arithmetic so done * 100 cannot overflow an int: with
                            // length 5,000,000 and done 2,500,000 it gives "50%". Without a length
                            // the text is the byte count, such as "8192B". One 201 message goes
                            // out per read.
                            report(201, group, child, length > 0 ? done * 100L / length + "%" : done + "B");
                        }
                    }
                    // Sent only after try-with-resources has closed both streams, so the file is
                    // complete on disk when 200 arrives.
                    report(200, group, child, "已下载");
                } catch (Exception e) {
                    // Removes any partial file so that a failed download leaves nothing at the
                    // target path.
                    target.delete();
                    report(404, group, child, "下载失败");
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void report(int what, int group, int child, String text) {
        // The RecordBeen becomes msg.obj. obtainMessage takes a pooled message, and sendToTarget
        // queues it on the handler.
        handler.obtainMessage(what, new RecordBeen(group, child, text)).sendToTarget();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A course whose cwdata is null shows no children instead of failing.
        return data.get(groupPosition).getCwdata() == null ? 0 : data.get(groupPosition).getCwdata().size();
    }

    @Override
    public FileChildBean getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public FilleContent getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getCwdata().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_expandable_list_item_1, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.couse_download_item, null);
        final FilleContent item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.fileName)).setText(item.getName() + "." + item.getType());
        ((TextView) view.findViewById(R.id.fileProgress)).setText(item.getProgress());
        Button action = (Button) view.findViewById(R.id.fileBtn);
        // The label follows isChecked at bind time: "删除" (delete) when the file is on the device,
        // "下载" (download) otherwise.
        action.setText(item.isChecked ? "删除" : "下载");
        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // shows now.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isChecked) {
                    // Deletes synchronously on the UI thread and clears the row's progress. It
                    // then posts 110 with the group in arg1 and the child in arg2. isChecked is
                    // not changed here.
                    file(groupPosition, item).delete();
                    item.setProgress("");
                    handler.obtainMessage(110, groupPosition, childPosition).sendToTarget();
                } else {
                    // download() does not touch item, so this row's text changes only when the
                    // item is updated outside this adapter.
                    download(groupPosition, childPosition, item);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
