package com.belrozo.thorbadriver.Fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrozo.thorbadriver.Classes.GlobalData;

/**
 * Superclass of the app's fragments. The toasts show nothing once the fragment is detached.
 */
public class FragmentBase extends Fragment {

    public void Toast(int resId) {
        if (getActivity() != null) {
            GlobalData.Toast(getActivity(), resId);
        }
    }

    /**
     * Shows the messages in one toast, one per line.
     */
    public void Toast(String[] messages) {
        if (getActivity() != null) {
            GlobalData.Toast(getActivity(), TextUtils.join("\n", messages));
        }
    }
}
