/*
 * Reports login with the account data, and logout with an integer cause.
 */
package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * Login results for the game.
 */
public interface LoginListener {

    void onLoginSuccess(LoginResultBean.DataBean data);

    /**
     * @param type the cause, one of Constants.LogoutType
     */
    void onLogout(int type);
}
