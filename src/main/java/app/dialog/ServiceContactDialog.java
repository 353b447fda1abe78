/*
 * Shows customer-service contacts from the configured kefu data. showDialog logs an event, then
 * either shows a toast saying there is no contact info or builds the dialog. It fills the three
 * contact rows and hides each row whose value is empty. Tapping the qq number opens contact_kefu
 * in a browser. Tapping the phone number opens the dialer with the number filled in.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;

/**@des 联系客服弹窗*/
public class ServiceContactDialog {
    public CustomDialog dialog;

    public void showDialog(final Activity activity) {
        MMKVUtils.saveEventData("app_contact_service");
        dismissDialog();
        // The bean is read once here to fill the rows. The click handlers read Constants.KEFU_BEAN
        // again at tap time.
        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        if (kefuBean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_service", ServiceContactDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_qq_number"), v -> {
                    String kefuUrl = Constants.KEFU_BEAN.contact_kefu;
                    // With no link the tap does nothing, even though the qq number is shown.
                    if (Kits.Empty.check(kefuUrl)) {//没有客服链接
                        return;
                    }
                    Kits.App.openBrowser(activity, kefuUrl);
                })
                .addViewOnClick(ResourceUtil.getId(activity, "tv_phone_number"), v -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)) {//phone栏位没有
                        return;
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in; the player
                    // still has to place the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    activity.startActivity(dialIntent);
                })
                .build();
        dialog.show();
        RelativeLayout wxLayout = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout qqLayout = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout phoneLayout = dialog.findViewById(ResourceUtil.getId(activity, "phone"));
        TextView wxNumber = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView qqNumber = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView phoneNumber = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));
        // The texts are set before the empty checks, so a hidden row has already been given its
        // (empty) value.
        qqNumber.setText(kefuBean.qq);
        wxNumber.setText(kefuBean.weixin);
        phoneNumber.setText(kefuBean.phone);
        // Each row is hidden on its own, so any mix of qq, weixin and phone can be shown.
        if (Kits.Empty.check(kefuBean.qq)) {
            qqLayout.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.weixin)) {
            wxLayout.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.phone)) {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
