/*
 * Activity base that drops the title bar and hides the system bars when each SDK activity is
 * created.
 */
package com.beldano.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.beldano.sdk.util.SystemBarUtil;

/**
 * Base of the SDK's own activities: no title, and the system bars hidden like the game's.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set, so it comes before
        // super.onCreate and any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the window is set up.
        SystemBarUtil.hideBottomUIMenu(this);
    }
}
