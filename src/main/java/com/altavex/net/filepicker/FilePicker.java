/*
 * Shows one dialog per folder, listing its entries sorted by path, with folder names ending in '/'
 * and a '..' row first in any folder but the root. Tapping a folder opens a new dialog for it, and
 * tapping a file passes its path to the listener if one is set. The root defaults to external
 * storage and can be moved with setRootPath before show.
 */
package com.altavex.net.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device's storage from a root folder and hands back the path of the file tapped.
 * Folders open in place; ".." goes up, but not above the root. mode 1 picks files (the only mode
 * the app uses).
 */
public class FilePicker {

    public interface OnFilePickListener {
        void onFilePicked(String currentFilePath);
    }

    private final Activity activity;
    private File root = Environment.getExternalStorageDirectory();
    private boolean showHideDir = true;
    private OnFilePickListener listener;

    public FilePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRootPath(String path) {
        root = new File(path);
    }

    public void setShowHideDir(boolean showHideDir) {
        this.showHideDir = showHideDir;
    }

    public void setOnFilePickListener(OnFilePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(root);
    }

    private void show(final File dir) {
        final List<File> entries = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        // entries and names are filled in step, so the tapped index which finds the same File in
        // entries.
        if (!dir.equals(root)) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable folder, and the dialog then holds only the '..'
        // row, or nothing at the root.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                // With showHideDir false, names starting with '.' are left out; by default they
                // are shown.
                if (showHideDir || !f.getName().startsWith(".")) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        new AlertDialog.Builder(activity).setTitle(dir.getPath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File picked = entries.get(which);
                        if (picked.isDirectory()) {
                            show(picked);
                        } else if (listener != null) {
                            listener.onFilePicked(picked.getPath());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
