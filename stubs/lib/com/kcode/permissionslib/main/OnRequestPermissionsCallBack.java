// Stand-in for PermissionCompat's callback (com.kcode.permissionslib.main): all granted, or the
// first permission refused.
package com.kcode.permissionslib.main;

public interface OnRequestPermissionsCallBack {
    void onGrant();

    void onDenied(String permission);
}
