/*
 * Delivers the adult flag, sex, age and birthday in one call.
 */
package com.beldano.sdk.callback;

/**
 * Result of the real-name authentication.
 */
public interface UserAuthListener {

    void isAuth(int isAdult, int sex, int age, String birthday);
}
