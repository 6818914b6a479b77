/*
 * Shows one task, with the title from the task_title extra and the details from the server. When
 * is_speak is true it also opens the task's discussion in ChatActivity with speak type 1.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;

import com.altavex.net.bean.Task;
import com.altavex.net.http.UrlUtils;

/** A task (task_id, titled task_title). is_speak opens its discussion (ChatActivity, speak type 1). */
public class TaskDetailAcitivity extends ItemDetailActivity<Task> {

    /**
     * Read in onCreate before load(), because url() builds the request from it.
     */
    private String taskId;

    public TaskDetailAcitivity() {
        super(Task.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("task_id");
        mTitle.setText(getIntent().getStringExtra("task_title"));
        // The chat starts on top of this screen, so leaving the chat returns to the task details.
        if (getIntent().getBooleanExtra("is_speak", false)) {
            startActivity(new Intent().setClassName(this, "com.altavex.net.activity.ChatActivity")
                    .putExtra("speak_id", taskId).putExtra("speak_type", 1));
        }
        // Runs after taskId is set, because url() depends on it.
        load();
    }

    @Override
    protected String url(String userId) {
        return UrlUtils.getUrl("gettaskdetail", taskId, userId);
    }

    @Override
    protected String text(Task item) {
        return item.getTitle() + "\n发起人：" + item.getU_name() + "\n执行人：" + item.getExecuter_name()
                + "\n截止：" + item.getEnd_time() + "\n\n" + item.getContent();
    }
}
