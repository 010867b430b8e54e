/*
 * Shows one image full screen with pinch zoom, taken either from a Bitmap in the intent or from a
 * URL loaded with Glide. onCreate makes the window transparent, untitled and fullscreen, and
 * attaches a PhotoViewAttacher that closes the screen on a tap outside the photo. It also checks
 * the URL suffix to decide whether to load a GIF, and initData then picks the source. After each
 * Glide load, whether it succeeds or fails, the attacher is updated so its zoom bounds match the
 * new drawable.
 */
package com.belrozo.thorbadriver.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.belrozo.thorbadriver.R;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class ZoomImageActivity extends ActivityBase {
    String imgUrl = "";
    private ImageView img;
    PhotoViewAttacher mAttacher;
    boolean isGif;
    Bitmap imgBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView or Android throws, which is why the
        // window setup comes before the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_zoom);

        img = findViewById(R.id.img);

        Bundle bundle = getIntent().getExtras();
        // Read without the bundle check; when present, this bitmap wins over any URL in initData.
        imgBitmap = getIntent().getParcelableExtra("key_image_data");
        if (bundle!=null) {
            imgUrl = bundle.getString("key_image_url", imgUrl);
        }
        // The attacher handles zoom and pan for img and has to be updated whenever the view's
        // drawable changes.
        mAttacher = new PhotoViewAttacher(img);
        mAttacher.setZoomable(true);
        mAttacher.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                finish();
            }
        });

        // The suffix check is case-sensitive, so a ".GIF" address goes through the bitmap branch
        // and shows as a still image.
        isGif = imgUrl.endsWith(".gif");
        initData();

    }

    public void initData(){
        if (imgBitmap!=null){
            img.setImageBitmap(imgBitmap);
        }else if (isGif){
            // asGif keeps the animation, and SIZE_ORIGINAL loads the image at full resolution so
            // zooming shows real detail instead of a view-sized copy.
            Glide.with(getActiviy()).
                    asGif().
                    load(imgUrl).
                    apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.drawable.error_logo)).
                    listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // After a failure, this refits the attacher to whatever the view now
                            // shows.
                            mAttacher.update();
                            // Returning false leaves Glide's normal handling in place, so it still
                            // updates the target itself.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Glide sets the image after this returns, so the attacher fits it then.
                            img.post(() -> mAttacher.update());
                            return false;
                        }
                    }).into(img);
        }
        else {
            // Same as the GIF branch, but the image is decoded as a static bitmap.
            Glide.with(getActiviy()).
                    asBitmap().
                    load(imgUrl).
                    apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.drawable.error_logo)).
                    listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            mAttacher.update();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            img.post(() -> mAttacher.update());
                            return false;
                        }
                    }).into(img);
        }
    }

}
