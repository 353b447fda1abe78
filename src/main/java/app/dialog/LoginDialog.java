/*
 * Builds and runs the login dialog. show filters two configured lists of login types, builds the
 * dialog with its click handlers, and sets up the logo, agreement, service and back controls. It
 * then fills a recycler with the main list. Tapping the more-login link or back flips
 * isMainLoginList, and toggleLoginTypes swaps the adapter's data between loginTypes and
 * moreLoginTypes. A tapped item goes through performLogin, which needs the agreement box selected
 * before it dispatches by type. Five taps on the logo or log label within three seconds toggle
 * LogTool.isDebug. The toggle and login handlers read the views that show stores.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.activity.PhoneOneKeyLoginActivity;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.LandscapeLoginAdapter;
import app.adapter.PortraitLoginAdapter;
import api.LoginApi;
import base.CustomDialog;
import app.wechat.WeixinLogin;

/**
 * 登录页面
 */
public class LoginDialog {
    /**
     * Replaced on each show; dismiss closes whichever dialog was built last.
     */
    public CustomDialog dialog;

    /**
     * Taps counted in the current debug window by countDebugTap: set to 1 when a window starts and
     * back to 0 after a toggle.
     */
    public int clickCount = 0;

    /**
     * Start time, in epoch milliseconds, of the current tap window; 0 means no window is open.
     */
    public long lastClickTime = 0;

    /**
     * setupRecycler creates only one of the two adapters, chosen by Constants.IS_LANDSCAPE.
     * toggleLoginTypes feeds whichever one is non-null, checking the landscape one first.
     */
    public PortraitLoginAdapter portraitAdapter;

    public LandscapeLoginAdapter landscapeAdapter;

    /**
     * 主登录列表
     */
    public List<String> loginTypes;

    /**
     * 其他登录类型列表
     */
    public List<String> moreLoginTypes;

    /**
     * 是否为主登录类型列表
     */
    public boolean isMainLoginList = true;

    /**同意相关*/
    public ImageView agreeCheck;

    /**返回按钮*/
    public ImageView backButton;

    /**其他登录方式按钮*/
    public TextView moreLoginType;

    /**
     * Rebuilds the whole dialog and resets list state on every call, so a repeated call starts
     * from the main list again.
     */
    public void show(final Activity activity) {

        // Closes a dialog from an earlier show before the field is overwritten, so the old one is
        // not left open behind the new one.
        dismiss();
        isMainLoginList = true;
        // filterLoginTypes removes entries from the list it is given, so it filters copies of these
        // constant lists.
        loginTypes = filterLoginTypes(new ArrayList<>(Constants.LOGIN_TYPE_LIST1));
        moreLoginTypes = filterLoginTypes(new ArrayList<>(Constants.LOGIN_TYPE_LIST2));

        // Landscape dialogs widen when the main list has more than 3 entries. For example, 4 types
        // in landscape give 400, while 4 types in portrait stay at 320.
        int width = 320;
        if (Constants.IS_LANDSCAPE && (loginTypes.size() > 3)) {
            width = 400;
        }
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_main_login", LoginDialog.class.getName())
                .setWidth(width)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_back"), v -> onBackClick(v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_more_login_type"), v -> onMoreLoginClick(v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_service"), v -> new ServiceContactDialog().showDialog(activity))
                .addViewOnClick(ResourceUtil.getId(activity, "iv_select"), v -> onAgreeClick(v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_log"), v -> onLogClick(v))
                .addViewOnClick(ResourceUtil.getId(activity, "iv_logo"), v -> onLogoClick(v))
                .build();
        dialog.show();

        //logo
        ImageView logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource configured, the logo view is removed from the layout instead of
        // being drawn.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        //checkbox
        agreeCheck = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The agreement box starts selected, so performLogin goes ahead unless the user unticks
        // it.
        agreeCheck.setSelected(true);

        TextView tvAnd = dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView tvPrivacy = dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));

        // Without a privacy URL, both the privacy link and its joining label are hidden.
        // performLogin then also leaves the privacy part out of its toast.
        if (Kits.Empty.check(Constants.PRIVACY_URL)) {
            tvAnd.setVisibility(View.GONE);
            tvPrivacy.setVisibility(View.GONE);
        }

        //客服
        TextView tvService = dialog.findViewById(ResourceUtil.getId(activity, "tv_service"));
        if (!Constants.IS_SHOW_SERVICE_DIALOG) {
            hideServiceView(tvService);
        }

        //后退
        backButton = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        // The back button shows only when saved accounts exist. With none, the back key is also
        // consumed: the listener returns true only for KEYCODE_BACK, so other keys still pass on.
        if (isMainLoginList) {
            ArrayList<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            backButton.setVisibility(Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE);
            if (Kits.Empty.check(userInfoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//屏蔽返回键
            }
        }
        //其他登录方式
        moreLoginType = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        // The more-login link is hidden when filtering leaves the secondary list empty, since
        // toggling would show nothing.
        if (Kits.Empty.check(moreLoginTypes)) {
            moreLoginType.setVisibility(View.GONE);
        }

        // Runs last because the adapters read loginTypes and the recycler is found inside the
        // dialog built above.
        setupRecycler(activity);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * On the main list back closes the dialog; on the secondary list it returns to the main list.
     */
    private void onBackClick(View v) {
        if (isMainLoginList) {
            dismiss();
        } else {
            toggleLoginTypes();
        }
    }

    private void onMoreLoginClick(View v) {
        toggleLoginTypes();
    }

    private void onAgreeClick(View v) {
        if (agreeCheck != null) {
            agreeCheck.setSelected(!agreeCheck.isSelected());
        }
    }

    private void onLogClick(View v) {
        countDebugTap();
    }

    private void onLogoClick(View v) {
        countDebugTap();
    }

    /**
     * 3 秒内连续点击 5 次切换日志开关
     */
    public void countDebugTap() {
        long currentTime = System.currentTimeMillis();
        // The window is measured from its first tap, because lastClickTime is set only when a
        // window starts. Taps at 0, 800, 1600, 2400 and 2900 ms reach 5 and toggle. A tap at 3100
        // ms after the first instead restarts the count at 1 with a new start time.
        if (lastClickTime != 0 && currentTime - lastClickTime <= 3000) {
            clickCount++;
        } else {
            clickCount = 1;
            lastClickTime = currentTime;
        }
        // After a toggle both counters reset, so the next tap opens a fresh window.
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    /**
     * Flips between the main and secondary lists and updates the back button, the more-login link
     * and the adapter data to match. It does nothing beyond the flag until show has stored both
     * views.
     */
    public void toggleLoginTypes() {
        isMainLoginList = !isMainLoginList;
        if (backButton != null && moreLoginType != null) {
            ArrayList<LoginResultBean.DataBean> userInfoList = MMKVUtils.getUserInfoList();
            if (backButton != null) {
                // On the secondary list back is always visible, since it leads back to the main
                // list. On the main list it shows only when saved accounts exist.
                backButton.setVisibility(!isMainLoginList ? View.VISIBLE : (Kits.Empty.check(userInfoList) ? View.GONE : View.VISIBLE));
            }
            if (moreLoginType != null) {
                moreLoginType.setVisibility(isMainLoginList ? View.VISIBLE : View.GONE);
            }

            // The back-key block is applied again here on each toggle when there are no saved
            // accounts.
            if (Kits.Empty.check(userInfoList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//屏蔽返回键
            }

            List<String> typeList = isMainLoginList ? loginTypes : moreLoginTypes;
            if (landscapeAdapter != null) {
                landscapeAdapter.setData(typeList);
            } else if (portraitAdapter != null) {
                portraitAdapter.setData(typeList);
            }
        }
    }

    /**
     * Hides the service link with INVISIBLE rather than GONE, so it keeps its layout space. Its
     * padding becomes 10 dp on the left, top and right and 0 at the bottom.
     */
    public void hideServiceView(TextView service) {
        int dp10 = DensityUtil.dp2px(10.0F);
        service.setVisibility(View.INVISIBLE);
        service.setPadding(dp10, dp10, dp10, 0);
    }

    public void setupRecycler(Activity activity) {

        // Landscape uses a horizontal list and portrait a vertical one. The same flag picks which
        // adapter is created and attached.
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        SyLinearLayoutManager layoutManagerH = new SyLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        SyLinearLayoutManager layoutManagerV = new SyLinearLayoutManager(activity);
        recyclerView.setLayoutManager(Constants.IS_LANDSCAPE ? layoutManagerH : layoutManagerV);
        if (Constants.IS_LANDSCAPE) {
            landscapeAdapter = createLandscapeAdapter(activity);
        } else {
            portraitAdapter = createPortraitAdapter(activity);
        }
        recyclerView.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    /**
     * Each tapped item passes its login-type string to performLogin. The adapter starts with the
     * main list; toggleLoginTypes replaces its data later.
     */
    public final PortraitLoginAdapter createPortraitAdapter(Activity activity) {
        PortraitLoginAdapter adapter = new PortraitLoginAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, PortraitLoginAdapter.PortraitLoginViewHolder>() {
            @Override
            public void onItemClick(int position, String loginType, int tag, PortraitLoginAdapter.PortraitLoginViewHolder holder) {
                performLogin(activity, loginType);
            }
        });

        adapter.setData(loginTypes);
        return adapter;
    }


    public final LandscapeLoginAdapter createLandscapeAdapter(Activity activity) {
        LandscapeLoginAdapter adapter = new LandscapeLoginAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LandscapeLoginAdapter.LandscapeLoginViewHolder>() {
            @Override
            public void onItemClick(int position, String loginType, int tag, LandscapeLoginAdapter.LandscapeLoginViewHolder holder) {
                performLogin(activity, loginType);
            }
        });

        adapter.setData(loginTypes);
        return adapter;
    }

    public final void performLogin(Activity activity, String loginType) {
        // A null agreeCheck means show has not stored the box yet, and the agreement gate is
        // skipped. Otherwise an unticked box shows a toast and stops before any login starts.
        if (agreeCheck != null && !agreeCheck.isSelected()) {
            String msg = ResourceUtil.getString("aw_read_agree_agreement");
            if (!Kits.Empty.check(Constants.PRIVACY_URL)) {
                msg += ResourceUtil.getString("aw_and_privacy");
            }
            ToastUtil.toast(msg);
            return;
        }

        switch (loginType) {
            case "LOGIN_PHONE":
                MMKVUtils.saveEventData("app_login_phone");
                new PhoneOneKeyLoginActivity().startLogin(5000);
                break;
            case "LOGIN_USER":
                MMKVUtils.saveEventData("app_login_account");
                //账号登录
                new AccountLoginDialog().show(activity);
                break;
            case "LOGIN_WEIXIN":
                WeixinLogin.login();
                break;
            case "LOGIN_VISITOR":
                // Only the visitor login is throttled: a click that ClickUtils.isFastClick flags
                // is logged and dropped.
                if (ClickUtils.isFastClick()) {//防爆点击
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                MMKVUtils.saveEventData("app_login_fast");
                // Visitor login passes only the type, with the other four arguments null.
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR");
                break;
            // Types other than these four do nothing; filterLoginTypes keeps only these four in
            // both lists.
            default:
                break;
        }
    }


    /**
     * Filters the given list in place and returns the same list, which is why show passes copies.
     * For example, ["LOGIN_USER", "LOGIN_QQ", "LOGIN_VISITOR"] with OAID_IS_RANDOM_CREATE true
     * becomes ["LOGIN_USER"].
     */
    public final List<String> filterLoginTypes(List<String> loginTypes) {

        // Visitor login is removed when the OAID was randomly created, or when IMEI, OAID and ADID
        // are all empty.
        if ((Constants.OAID_IS_RANDOM_CREATE || (Kits.Empty.check(Constants.IMEI) && Kits.Empty.check(Constants.OAID) && Kits.Empty.check(Constants.ADID))) && !Kits.Empty.check(loginTypes)) {
            loginTypes.remove("LOGIN_VISITOR");
        }
        // Removal goes through the iterator so the list can shrink while it is being walked
        // without a ConcurrentModificationException.
        Iterator<String> iterator = loginTypes.iterator();
        while (iterator.hasNext()) {
            String type = iterator.next();
            if (!(type.equals("LOGIN_PHONE") || type.equals("LOGIN_USER") || type.equals("LOGIN_VISITOR") || type.equals("LOGIN_WEIXIN"))) {
                iterator.remove();
            }
        }
        return loginTypes;
    }
}
