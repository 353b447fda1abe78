/*
 * Delivers SDK results to the game's callbacks stored in AwSDK statics, always by posting to the
 * main looper. Each method reads its listener inside the posted runnable, not at call time. A
 * missing listener drops the result; only the login path logs that. Device values are likewise
 * read from Constants when the runnable runs.
 */
package sdk.facade;

import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

public class SdkCallbackNotifier {

    /**
     * 登录回调
     */
    public static void notifyLoginResult(LoginResultBean.DataBean data, int code) {
        // Non-null data means a login success. Null data means a logout, and code is passed to
        // onLogout.
        MainLooper.getInstance().post(() -> {
            if (AwSDK.mLoginListener != null) {
                if (data != null) {
                    AwSDK.mLoginListener.onLoginSuccess(data);
                } else {
                    AwSDK.mLoginListener.onLogout(code);
                }
            } else {
                LogTool.e("LoginCallback is null !!!");
            }
        });
    }

    /**
     * The config content is delivered and logged only when a callback is set; otherwise nothing is
     * recorded.
     */
    public static void notifyGameConfig(String content) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameConfigDataCallback != null) {
                AwSDK.gameConfigDataCallback.onSuccessResult(content);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + content);
            }
        });
    }

    public static void notifyDeviceCode() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                // Both values are read from Constants when the runnable runs, so a change made
                // after posting is what the callback receives.
                String imei = Constants.IMEI;
                String imei2 = Constants.IMEI2;
                AwSDK.deviceCodeCallback.onResultIMEI(imei, imei2);
                Log.d(LogTool.TAG_PUBLIC, "notifyIMEI：" + imei + "，imei2：" + imei2);
            }
        });
    }

    /**
     * Uses the same device callback as notifyDeviceCode, but passes only the OAID value read when
     * the runnable runs.
     */
    public static void notifyOAId() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                String oaid = Constants.OAID;
                AwSDK.deviceCodeCallback.onResultOAId(oaid);
                Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + oaid);
            }
        });
    }

    /**
     * The fail listener gets no arguments; without one, the event is dropped silently.
     */
    public static void notifyRefreshTokenFail() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.refreshTokenFailListener != null) {
                AwSDK.refreshTokenFailListener.onFail();
            }
        });
    }

    public static void notifyGameUserData(String content) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameUserDataCallback != null) {
                AwSDK.gameUserDataCallback.onSuccessResult(content);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + content);
            }
        });
    }

    public static void notifyUserAuth(int isAdult, int sex, int age, String birthday) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.userAuthListener != null) {
                // Logging happens only when a listener exists, right before the four values are
                // passed through unchanged.
                LogTool.e("isAdult：" + isAdult + ",sex:" + sex + ",age:" + age
                        + ",birthDate:" + birthday);
                AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthday);
            }
        });
    }


    public static void notifyPaySuccess(String transactionId, String pointNumber, String payExt) {
        MainLooper.getInstance().post(() -> {
            // The listener is copied into a local variable so the null check and the call both use
            // the same object.
            PayListener mPayListener = AwSDK.mPayListener;
            if (mPayListener != null) {
                mPayListener.onSuccess(transactionId, pointNumber, payExt);
            }
        });
    }

    public static void notifyPayFail(String transactionId,
                                     String pointNumber,
                                     String payExt,
                                     String message) {
        // Failures reach the same pay listener as successes, with the message added; nothing is
        // delivered if no pay listener is set.
        MainLooper.getInstance().post(() -> {
            PayListener mPayListener = AwSDK.mPayListener;
            if (mPayListener != null) {
                mPayListener.onFail(transactionId, pointNumber, payExt, message);
            }
        });
    }
}
