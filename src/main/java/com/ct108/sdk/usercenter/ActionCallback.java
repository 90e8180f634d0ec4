package com.ct108.sdk.usercenter;

/**
 * The callback of the deprecated Ct108UserSdk.init(ActionCallback), which calls nothing on it.
 */
public interface ActionCallback {
}
