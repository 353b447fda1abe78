package com.beldano.sdk.wxapi;

/**
 * WeChat pay answers here (by this name); WXEntryActivity handles them.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
