/*
 * An Activity that plays the game's side of the SDK: onCreate initialises the singleton, registers
 * the login and pay listeners and only then asks for the login. Every lifecycle, new-intent,
 * activity-result and focus callback is passed on to the same instance after the superclass has
 * handled it. Each listener call goes through log, which appends to the static received list and
 * prints it, so the lines can be read after the activity has run.
 */
package com.beldano.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game's Activity doing the game's part: it starts the SDK, forwards its lifecycle, listens for
 * login and pay results, and asks for the login.
 */
public class GameActivity extends Activity {

    /** What the listeners received, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application is handed over before init and onCreate with this activity, and both
        // listeners are in place before startLogin, so a result always has a receiver.
        AwSDK sdk = AwSDK.getInstance();
        sdk.initApplication(getApplication());
        sdk.init(this);
        sdk.onCreate(this);
        sdk.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                log("onLoginSuccess account=" + data.account + " token=" + data.token);
            }

            @Override
            public void onLogout(int type) {
                log("onLogout " + type);
            }
        });
        sdk.setPayListener(new PayListener() {
            @Override
            public void onSuccess(String transactionId, String pointNumber, String payExt) {
                log("pay onSuccess " + transactionId);
            }

            @Override
            public void onFail(String transactionId, String pointNumber, String payExt, String message) {
                log("pay onFail " + transactionId + " " + message);
            }

            @Override
            public void onCancel(String orderNum) {
                log("pay onCancel " + orderNum);
            }
        });
        sdk.startLogin();
    }

    private static void log(String line) {
        // The list is copy-on-write, so adds from any thread and reads from the test's thread
        // don't interfere.
        received.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forward runs after the framework's own handling, so the SDK sees the activity in
        // its new state.
        AwSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AwSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AwSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AwSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AwSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AwSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AwSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
