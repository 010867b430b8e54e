// Stand-in for PermissionCompat (com.kcode.permissionslib.main, not served): request() calls
// onGrant() at once when every permission is held. Else, from a FragmentActivity, it shows the
// rationale as a toast when the system says one is due and asks the system through a headless
// fragment added to that activity, whose onRequestPermissionsResult answers: onGrant() when all
// were granted, else onDenied(the first one refused). A context that cannot ask (no
// FragmentActivity) gets onDenied(the first missing permission).
package com.kcode.permissionslib.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionCompat {
    private final Context context;
    private final String[] permissions;
    private final String rationale;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionCompat(Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        rationale = builder.rationale;
        callBack = builder.callBack;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty()) {
            callBack.onGrant();
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            callBack.onDenied(missing.get(0));
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        for (String permission : missing)
            if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                break;
            }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callBack = callBack;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionCompat").commitAllowingStateLoss();
    }

    /** Asks once when created, answers the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnRequestPermissionsCallBack callBack;

        @Override
        @SuppressWarnings("deprecation")
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (callBack == null)
                remove(); // re-created after the process was killed: nobody waits for the answer
            else
                requestPermissions(permissions, 1);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            remove();
            String denied = grantResults.length == 0 ? permissions[0] : null;
            for (int i = 0; i < grantResults.length && denied == null; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    denied = asked[i];
            if (denied == null)
                callBack.onGrant();
            else
                callBack.onDenied(denied);
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionCompat build() {
            return new PermissionCompat(this);
        }
    }
}
