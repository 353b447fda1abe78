/*
 * Shows a hint dialog for an account that is already logged in, filled from the user stored by
 * MMKVUtils, and then closes it without user input. showDialog builds and shows the view, fills in
 * the account text and the login-type icon, and schedules finishLoginFlow. Because the back key is
 * swallowed, that delayed call is what ends the login flow: it dismisses the dialog, shows the
 * float ball, then tells GameSession that login has finished.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

public class AlreadyLoginDialog {

    public base.CustomDialog dialog;

    public void showDialog(Activity activity) {
        dismissDialog();
        dialog = new base.CustomDialog.DialogBuilder(activity, "aw_dialog_already_login_hint", AlreadyLoginDialog.class.getName())
                .setWidth(320)
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so within this class the dialog stays up
        // until finishLoginFlow runs.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        ImageView iv_head = dialog.findViewById(ResourceUtil.getId(activity, "iv_head"));
        TextView tv_account = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user != null) {
            String shownAccount = user.show_account;
            // show_account is preferred; account is the fallback when Kits.Empty.check reports it
            // empty.
            if (Kits.Empty.check(shownAccount)) {
                shownAccount = user.account;
            }
            if (tv_account != null) {
                tv_account.setText(shownAccount);
            }
            // A type other than these three cases leaves the layout's default icon in place.
            if (iv_head != null && !Kits.Empty.check(user.type)) {
                switch (user.type) {
                    case "LOGIN_USER":
                        iv_head.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_user_selected"));
                        break;
                    case "LOGIN_PHONE":
                        iv_head.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_phone_selected"));
                        break;
                    case "LOGIN_VISITOR":
                        iv_head.setImageResource(ResourceUtil.getDrawableId(activity, "aw_icon_account_visitor_selected"));
                        break;
                }
            }
        }

        // Scheduled whether or not user info was found, so the login flow always completes after
        // the 1500 delay.
        MainLooper.getInstance().postDelayed(this::finishLoginFlow, 1500);
    }

    private void finishLoginFlow() {
        dismissDialog();
        FloatBallHelper.get().showFloatBall();
        account.GameSession.onLoginFinished();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
