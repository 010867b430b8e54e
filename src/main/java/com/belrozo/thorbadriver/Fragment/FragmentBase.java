package com.belrozo.thorbadriver.Fragment;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Superclass of the app's fragments. The toasts show nothing once the fragment is detached.
 */
public class FragmentBase extends Fragment {

    public void Toast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the messages in one toast, one per line.
     */
    public void Toast(String[] messages) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), TextUtils.join("\n", messages), Toast.LENGTH_SHORT).show();
        }
    }
}
