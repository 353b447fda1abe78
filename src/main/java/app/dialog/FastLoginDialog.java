/*
 * Shows the quick-login dialog for accounts saved on the device. It starts with the first stored
 * account and lets the user pick or delete others from a dropdown list. show builds the dialog,
 * applies the optional logo and privacy link, binds the first account, and then sets up the
 * RecyclerView and adapter that toggleUserList fills from local storage. Login requires the
 * agreement checkbox to be selected, looks up the stored record by the displayed account text, and
 * sends that record's stored account and pwd. The other-login link hands off to a LoginDialog that
 * is created once and then reused.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean.DataBean;
import com.beldano.sdk.ui.view.recycler.MyNestedScrollView;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;
import v1.AccountAdapter;
import api.LoginApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登录的二级弹窗
 */
public class FastLoginDialog {

    public CustomDialog dialog;
    public RecyclerView recyclerView;
    public AccountAdapter adapter;
    /**
     * Reloaded from local storage each time the list is expanded, and not otherwise kept in step
     * with storage.
     */
    public ArrayList<DataBean> userInfoList;

    public MyNestedScrollView scrollView;
    public ImageView loginTypeIcon;
    public TextView accountText;
    public ImageView selectIcon;
    /**
     * Created on first use and reused on later clicks.
     */
    public LoginDialog otherLoginHelper;

    public final void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public void show(final Activity activity) {
        // Dismisses any earlier dialog before building a new one, so repeated calls leave only one
        // on screen.
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_account_fast_login",
                FastLoginDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "rl_tag"), this::toggleUserList)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_other_login"), view -> onOtherLogin(activity, view))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_select"), this::onSelectClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_service_agreement"), view -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_privacy"), view -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL))
                .build();

        dialog.show();
        ImageView imageView = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // When no logo resource is configured, the logo view is hidden instead of looked up by
        // name.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        // Returning true for the back key consumes it, so the dialog cannot be dismissed with
        // back.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == android.view.KeyEvent.KEYCODE_BACK);

        selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The agreement box starts checked, so a user who leaves it alone can log in straight
        // away.
        selectIcon.setSelected(true);
        TextView tv_agree_and = dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView tv_privacy = dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        // Without a privacy URL, the "and" text and the privacy link are hidden, leaving only the
        // service agreement.
        if (Kits.Empty.check(Constants.PRIVACY_URL)) {
            tv_agree_and.setVisibility(View.GONE);
            tv_privacy.setVisibility(View.GONE);
        }

        scrollView = dialog.findViewById(ResourceUtil.getId(activity, "nested_scroll_view"));
        loginTypeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_login_type"));
        accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));

        // A null result leaves the account row as the layout has it, because bindAccount ignores
        // null.
        DataBean userInfo = MMKVUtils.getFirstUserInfo();

        bindAccount(activity, userInfo);

        // Must follow dialog.show(), because initRecycler looks up the RecyclerView in the shown
        // dialog.
        initRecycler(activity);
    }

    // 切换协议勾选状态
    private void onSelectClick(View v) {
        selectIcon.setSelected(!selectIcon.isSelected());
    }

    private void onOtherLogin(final Activity activity, View v) {
        // Created lazily so the other login dialog is only built if the user asks for it.
        if (otherLoginHelper == null) {
            otherLoginHelper = new LoginDialog();
        }
        otherLoginHelper.show(activity);
    }

    // 展开或收起用户列表
    private void toggleUserList(View v) {
        // Does nothing until initRecycler has set recyclerView and show has set scrollView.
        if (recyclerView != null && scrollView != null) {
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
            } else {
                // Expanding always rereads the stored users, so logins and deletions since the
                // last expansion appear. A null or empty result is replaced by an empty list
                // before it reaches the adapter.
                userInfoList = MMKVUtils.getUserInfoList();
                if (Kits.Empty.check(userInfoList)) {
                    userInfoList = new ArrayList<>();
                }
                adapter.setData(userInfoList);
                // The list opens only when at least one stored user exists; with none it stays
                // hidden and a log line is written.
                if (adapter.getDataSource().size() > 0) {
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                    LogTool.e("本地无用户登录记录");
                }
            }
        }
    }

    public final void initRecycler(Activity activity) {
        recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AccountAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<DataBean, AccountAdapter.Holder>() {
            @Override
            public void onItemClick(int position, DataBean model, int tag, AccountAdapter.Holder holder) {
                // Selecting a row shows that account in the dialog and collapses the list.
                // Deleting removes the user from storage by account, then removes the row at that
                // position from the adapter.
                if (tag == AccountAdapter.ACTION_SELECT) {
                    fillAccount(FastLoginDialog.this, activity, model);
                    getScrollView(FastLoginDialog.this).setVisibility(View.GONE);
                } else if (tag == AccountAdapter.ACTION_DELETE) {
                    // 删除item
                    MMKVUtils.deleteUserInfo(model.account);
                    getAdapter(FastLoginDialog.this).removeElement(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 绑定账号信息
     */
    public final void bindAccount(Activity activity, DataBean userInfo) {
        // A null user changes nothing. The row shows show_account rather than account, and
        // onLoginClick later looks up storage by this displayed text. A type other than the four
        // cases keeps whatever icon was shown before.
        if (userInfo != null) {
            if (accountText != null) {
                accountText.setText(userInfo.show_account);
            }
            // 切换账号头像
            switch (userInfo.type) {
                case "LOGIN_USER":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_user_selected"));
                    break;
                case "LOGIN_VISITOR":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_visitor_selected"));
                    break;
                case "LOGIN_PHONE":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_phone_selected"));
                    break;
                case "LOGIN_WEIXIN":
                    setLoginTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_weixin_selected"));
                    break;
            }
        }
    }

    /**
     * Skipped when show has not yet looked up the icon view.
     */
    public final void setLoginTypeIcon(int resId) {
        if (loginTypeIcon != null) {
            loginTypeIcon.setImageResource(resId);
        }
    }

    /**
     * 填充账号
     */
    public static void fillAccount(FastLoginDialog dialog, Activity activity, DataBean userInfo) {
        dialog.bindAccount(activity, userInfo);
    }

    public static AccountAdapter getAdapter(FastLoginDialog dialog) {
        return dialog.adapter;
    }

    public static MyNestedScrollView getScrollView(FastLoginDialog dialog) {
        return dialog.scrollView;
    }

    // 登录相关操作
    private void onLoginClick(View v) {
        // 通过账号获取本地保存的密码等信息
        if (selectIcon != null && !selectIcon.isSelected()) {
            String prefix = ResourceUtil.getString("aw_read_agree_agreement");
            if (!Kits.Empty.check(Constants.PRIVACY_URL)) {
                prefix = prefix + ResourceUtil.getString("aw_and_privacy");
            }
            ToastUtil.toast(prefix);
            return;
        }
        // The stored record is looked up by the text shown in the row, which bindAccount set from
        // show_account.
        String curAccount = accountText.getText().toString();
        DataBean userInfo = MMKVUtils.getUserInfo(curAccount);
        // When no stored record matches, the user is told, and every adapter row whose
        // show_account equals the displayed text is removed before returning.
        if (Kits.Empty.check(userInfo)) {
            ToastUtil.toast(ResourceUtil.getString("aw_account_no_exist"));
            // 要移除问题账号
            List<DataBean> list = adapter.getDataSource();
            if (!Kits.Empty.check(list)) {
                // Uses the iterator's remove so rows can be deleted while the loop walks the list.
                for (Iterator<DataBean> iterator = list.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().show_account.equals(curAccount)) {
                        iterator.remove();
                    }
                }
            }
            return;
        }
        // Repeated taps inside ClickUtils' interval are dropped. After this the stored pwd is sent
        // as saved, with login type LOGIN_USER, and is not hashed again here.
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        // 登陆
        LoginApi.login(userInfo.account, userInfo.pwd, null, null, "LOGIN_USER");
    }
}
