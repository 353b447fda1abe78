/*
 * Shows a dialog that lists the logged-in account, the channel, the device identifiers, the app
 * and SDK versions and the package name, and copies that text to the clipboard on request. Each
 * TextView's layout text acts as a label, and show appends the value to it, so the copy handler
 * can read back complete labelled lines. Identifier rows with empty values are hidden. The back
 * key is consumed, so only the close view dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean.DataBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;
import sdk.facade.ChannelInfo;

public class DeviceInfoDialog {

    public final Activity activity;
    public CustomDialog dialog;
    public TextView channelIdText;
    public TextView imeiText;
    public TextView oaidText;
    public TextView versionText;
    public TextView packageText;
    public TextView userIdText;
    public TextView imei2Text;

    public DeviceInfoDialog() {
        // The SDK's current activity is captured at construction and used to build the dialog, so
        // a later change of activity is not picked up.
        activity = AwSDK.mActivity;
    }

    public void show() {
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_show_hint_msg",
                DeviceInfoDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_copy"), this::onCopyClick)
                .build();
        dialog.show();

        // Returning true for the back key consumes it; other keys return false and keep their
        // default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == android.view.KeyEvent.KEYCODE_BACK);

        userIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_userid"));
        channelIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_channel_id"));
        imeiText = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei"));
        imei2Text = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei2"));
        oaidText = dialog.findViewById(ResourceUtil.getId(activity, "tv_oa_id"));
        versionText = dialog.findViewById(ResourceUtil.getId(activity, "tv_version_name"));
        packageText = dialog.findViewById(ResourceUtil.getId(activity, "tv_package_name"));

        // With no saved user, the user-id row is hidden instead of showing a label with no value.
        DataBean user = MMKVUtils.getUserInfo();
        if (user != null) {
            // The value is appended to the label text already in the layout. For example, a label
            // "Account: " and the account "abc" give "Account: abc".
            userIdText.setText(userIdText.getText() + user.account);
        } else {
            userIdText.setVisibility(View.GONE);
        }

        channelIdText.setText(channelIdText.getText() + ChannelInfo.realChannelId);
        imeiText.setText(imeiText.getText() + Constants.IMEI);
        // Hiding the row does not clear its text, so onCopyClick still copies the bare label when
        // the value is empty.
        imeiText.setVisibility(Kits.Empty.check(Constants.IMEI) ? View.GONE : View.VISIBLE);
        imei2Text.setText(imei2Text.getText() + Constants.IMEI2);
        imei2Text.setVisibility(Kits.Empty.check(Constants.IMEI2) ? View.GONE : View.VISIBLE);
        oaidText.setText(oaidText.getText() + Constants.OAID);
        oaidText.setVisibility(Kits.Empty.check(Constants.OAID) ? View.GONE : View.VISIBLE);
        // Shows the app version name and the SDK version name joined by "&".
        versionText.setText(versionText.getText() + Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME);
        packageText.setText(packageText.getText() + DeviceUtil.getPackageName());
    }

    /**
     * Needs show to have run first, since it reads the views that show sets. It joins the rows in
     * a fixed order with a newline after each one, including the last, and rows hidden by show
     * still add their text. The OAID row comes before the second IMEI row here.
     */
    private void onCopyClick(View view) {
        StringBuilder stringBuilder = new StringBuilder();
        String CUT_OFF = "\n";
        stringBuilder.append(userIdText.getText().toString()).append(CUT_OFF);
        stringBuilder.append(channelIdText.getText().toString()).append(CUT_OFF);
        stringBuilder.append(imeiText.getText().toString()).append(CUT_OFF);
        stringBuilder.append(oaidText.getText().toString()).append(CUT_OFF);
        stringBuilder.append(imei2Text.getText().toString()).append(CUT_OFF);
        stringBuilder.append(versionText.getText().toString()).append(CUT_OFF);
        stringBuilder.append(packageText.getText().toString()).append(CUT_OFF);

        String msg = stringBuilder.toString();
        Kits.App.copyClipboard(activity, msg);
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }
}
