/*
 * Chooses one recovery path from config values in Constants when the player taps the link. The
 * checks run in a fixed order, so a configured customer-service URL always wins over the contact
 * dialog, and the dialog wins over the plain toast.
 */
package app.dialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * "Forgot password" link of AlterPasswordDialog: the password is recovered through customer
 * service.
 */
public class ForgetPasswordHelper {

    /**
     * Opens the customer-service page when the config has one, else the service contact dialog
     * when enabled, else tells the player to contact customer service.
     */
    public static void show() {
        // An empty or missing URL falls through to the next choice.
        if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
            FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
        } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
            new ServiceContactDialog().showDialog(AwSDK.mActivity);
        } else {
            ToastUtil.toast(ResourceUtil.getString("aw_ui_forget_pw_hint"));
        }
    }
}
