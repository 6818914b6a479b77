package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altavex.net.AppLoader;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.observer.MessageObserver;
import com.altavex.net.observer.Observer;
import com.altavex.net.observer.ObserverFilter;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.dialog.KXDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the address-book screens: the choice rule, the confirm dialog of a single choice, the
 * way to a person's card, and the favourite changes a card posts (under
 * "com.altavex.net.util.common.contact"), which reach {@link #updateUserInfo}.
 */
public abstract class ContactBaseActivity extends BaseActivity {

    private final Observer contactObserver = new Observer() {
        public void notifyChanged(Object updateData) {
            updateUserInfo((ContactUserInfo) updateData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageObserver.getInstance().registerObserver(contactObserver,
                new ObserverFilter("com.altavex.net.util.common.contact"));
    }

    @Override
    protected void onDestroy() {
        MessageObserver.getInstance().unregisterObserver(contactObserver);
        super.onDestroy();
    }

    /** Unmarks the person with this id after a cancelled confirm. */
    public abstract void restoreData(String uid);

    /** Opens the card of the person at this position of the screen's list, where rows have cards. */
    public void enterPersonDetail(int position) {
    }

    /** Chooses or unchooses the person at this position of the screen's list. */
    public abstract void choosePerson(int position);

    /** A person's favourite flag changed on their card; screens that show favourites follow it. */
    public void updateUserInfo(ContactUserInfo contactUserInfo) {
    }

    /**
     * The rule a choice must pass: an approver or handler (executer type 2) can't be oneself.
     * Returns true, after saying why, when the person can't be chosen.
     */
    public boolean showChooseToast(int type, ContactUserInfo info) {
        UserInfo me = AppLoader.getInstance().getmUserInfo();
        if (type == 2 && !info.mSelect && me != null && me.getUser_id().equals(info.getId())) {
            ToastUtils.show(this, "不能选择自己");
            return true;
        }
        return false;
    }

    /** Asks to confirm the chosen person: yes returns the choice, no unchooses them. */
    public void showSuredialog(final List<ContactUserInfo> mChoose) {
        if (mChoose == null || mChoose.isEmpty()) {
            return;
        }
        final KXDialog dialog = new KXDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("您确定添加" + mChoose.get(0).getName() + "吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                chooseDone(mChoose);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                restoreData(mChoose.get(0).getId());
            }
        });
        dialog.show();
    }

    /** Returns the chosen people as select_contact, marked "finish" (the picking is over). */
    protected void chooseDone(List<ContactUserInfo> chosen) {
        Intent intent = new Intent();
        intent.putExtra("select_contact", new ArrayList<ContactUserInfo>(chosen));
        intent.putExtra("finish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void enterContactsDetail(ContactUserInfo info) {
        startActivity(new Intent(this, ContactDetailActivity.class).putExtra("account", info));
    }
}
