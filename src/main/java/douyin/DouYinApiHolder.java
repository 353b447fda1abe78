/*
 * Creates the Douyin open API from an activity and shares local image or video files through it,
 * after a storage permission request made on AwSDK.mActivity. init must run before any share,
 * because share calls api directly; enabled records whether creation gave an api. The share result
 * is not awaited here: the request names AwDYEntryActivity as the local entry that receives it.
 */
package douyin;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.douyinapi.AwDYEntryActivity;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Douyin api and shares media files to Douyin; AwDYEntryActivity receives the result.
 */
public class DouYinApiHolder {

    public static volatile DouYinOpenApi api;
    public static volatile boolean enabled;

    public static void init(Activity activity) {
        api = DouYinOpenApiFactory.create(activity);
        // False when the factory returned null; share does not consult this flag itself.
        enabled = api != null;
    }

    /**
     * Asks the storage permission, then shares the files; mode is Share.IMAGE or Share.VIDEO.
     */
    public static void requestPermissions(ArrayList<String> paths, int mode) {
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Shares as soon as any permission is granted, whether or not isAll is
                        // true.
                        share(paths, mode);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // A denial only shows a toast; nothing is shared.
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    private static void share(ArrayList<String> paths, int mode) {
        Share.Request request = new Share.Request();
        // The caller's list is handed to the request as is.
        request.mediaPaths = paths;
        request.mediaType = mode;
        request.callerLocalEntry = AwDYEntryActivity.class.getName();
        // sent only tells whether the request was handed off; it is logged and not returned.
        boolean sent = api.share(request);
        LogTool.d("抖音分享", sent);
    }
}
