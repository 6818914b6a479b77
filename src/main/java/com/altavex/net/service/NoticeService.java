/*
 * Keeps a SmackImpl login session for credentials passed in the start intent. onStartCommand hands
 * the "account" and "password" extras to login, which connects and authenticates on a background
 * thread. logout, which onDestroy also runs, stops any pending attempt and logs out.
 * mConnectingThread marks an attempt in progress and is shared by both paths.
 */
package com.altavex.net.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.altavex.net.log.Logger;
import com.altavex.net.smack.SmackImpl;
import com.altavex.net.smack.XXException;

/**
 * <p>Title:NoticeService</p>
 * <p>Description: 通知服务 </p>
 */
public class NoticeService extends Service {

    // xmpp连接器
    private SmackImpl mSmackable;

    /**
     * Non-null while a connect-and-login attempt runs. A second login call during that time is
     * dropped.
     */
    private Thread mConnectingThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which starts no login.
        if(intent != null) {
            String account = intent.getStringExtra("account");
            String password = intent.getStringExtra("password");
            // Both extras must be non-empty. Otherwise the start only keeps the service running.
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                login(account, password);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logout();
    }

    /**
     * @Title: login
     * @Description: xmpp登陆
     */
    public void login(final String account, final String password) {
        if (mConnectingThread != null) {
            Logger.getLogger().i("a connection is still going on!");
            return;
        }
        mConnectingThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The connection is opened once and reused. The field is set only after
                    // openConnection returns, so a failed open leaves it null and the next login
                    // tries again.
                    if (mSmackable == null) {
                        SmackImpl smackable = SmackImpl.getInstance();
                        smackable.openConnection(NoticeService.this);
                        mSmackable = smackable;
                    }
                    // A session that is already authenticated is not logged in again.
                    if (!mSmackable.isAuthenticated()) {
                        mSmackable.login(account, password);
                    }
                } catch (XXException e) {
                    // Errors are only logged, with the cause's message appended when there is one.
                    // login reports nothing to its caller.
                    String errMsg = e.getLocalizedMessage();
                    if (e.getCause() != null) {
                        errMsg += "\n" + e.getCause().getLocalizedMessage();
                    }
                    Logger.getLogger().i("YaximXMPPException in doConnect():" + errMsg);
                    e.printStackTrace();
                } finally {
                    // Reads the field once and locks on that thread, the same lock logout takes,
                    // before clearing the field so that another login can start.
                    Thread connectingThread = mConnectingThread;
                    if (connectingThread != null) {
                        synchronized (connectingThread) {
                            mConnectingThread = null;
                        }
                    }
                }
            }
        };
        mConnectingThread.start();
    }

    /**
     * @Title: logout
     * @Description: 登出xmpp
     */
    public boolean logout() {
        boolean isLogout = false;
        Thread connectingThread = mConnectingThread;
        if (connectingThread != null) {
            synchronized (connectingThread) {
                try {
                    // Interrupts the attempt and waits at most 50 ms for it. The field is cleared
                    // either way, even if the thread is still running.
                    connectingThread.interrupt();
                    connectingThread.join(50);
                } catch (InterruptedException e) {
                    Logger.getLogger().e("doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }
        if (mSmackable != null) {
            // The result is false when no connection was ever made. The reference is dropped, so
            // the next login calls openConnection again.
            isLogout = mSmackable.logout();
            mSmackable = null;
        }
        return isLogout;
    }
}
