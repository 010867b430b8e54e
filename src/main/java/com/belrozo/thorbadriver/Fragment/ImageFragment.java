/*
 * Hosts an image view with a loading indicator, and takes its image from fragment arguments. The
 * views are found in onCreateView, and onActivityCreated then reads a bitmap under "IMG_BITMAP"
 * and a URL under "IMG_URL" into fields for later use.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrozo.thorbadriver.R;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.wang.avi.AVLoadingIndicatorView;

public class ImageFragment extends FragmentBase {


    Activity activity;

    private LinearLayout parent;
    private ImageView img;
    private AVLoadingIndicatorView loadingLY;

    PhotoViewAttacher mAttacher;

    Bitmap imgBitmap;
    /**
     * Stays empty only when there are no arguments at all; a bundle without "IMG_URL" replaces it
     * with null, because Bundle.getString returns null for a missing key.
     */
    String imgUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        parent = view.findViewById(R.id.parent);
        img = view.findViewById(R.id.img);
        loadingLY = view.findViewById(R.id.loadingLY);
        activity = getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Arguments are read after the views exist, so code that displays the bitmap or URL can
        // use both fields and views from this point on.
        Bundle bundle = getArguments();
        if (bundle != null) {
            imgBitmap = bundle.getParcelable("IMG_BITMAP");
            imgUrl = bundle.getString("IMG_URL");
        }
    }


}
