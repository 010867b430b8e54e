/*
 * Asks for camera and storage access through PermissionCompat and, once granted, starts
 * ImagePicker; the picker's answer comes back in onActivityResult, which hands the image path to
 * DataFeacher.updateAvatar. The upload's callback is the only place that stores a new member and
 * sets RESULT_OK, and every path ends in finish(). No layout is set, so the toolbar fields that
 * ActivityBase fills in setContentView stay null.
 */
package com.belrozo.thorbadriver.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;

/**
 * Changes the driver's photo: it opens the image picker at once, uploads the picked image and
 * saves the member the server returns. RESULT_OK tells ProfileFragment to reload the cached
 * member. A denied permission, a cancelled pick or a failed upload closes it with RESULT_CANCELED.
 */
public class ChangeAvatarActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open, or has answered.
        if (savedInstanceState == null) {
            // getActiviy() returns this activity, so the library's callbacks and the picker below
            // are tied to it.
            PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
            builder.addPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
            builder.addPermissionRationale(getString(R.string.should_allow_permission));
            builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                @Override
                public void onGrant() {
                    // single() limits the pick to one image and includeVideo(false) leaves videos
                    // out; the picker's result arrives in onActivityResult.
                    ImagePicker.create(getActiviy()).single().includeVideo(false).start();
                }

                @Override
                public void onDenied(String permission) {
                    Toast(R.string.some_permission_denied);
                    // Nothing calls setResult on this path, so the caller gets the platform
                    // default, RESULT_CANCELED.
                    finish();
                }
            });
            builder.build().request();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that ImagePicker does not recognise as its own, or one with no image, counts
        // the same as a cancelled pick.
        Image image = ImagePicker.shouldHandle(requestCode, resultCode, data) ? ImagePicker.getFirstImageOrNull(data) : null;
        if (image == null) {
            finish();
            return;
        }
        // The upload runs asynchronously, so the activity stays open until the callback below
        // runs.
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                if (status) {
                    // The cast expects the response's data to be a MemberModel; the server's copy
                    // replaces the whole stored member, not only its avatar.
                    UtilityApp.setUserData((MemberModel) ((ResultAPIModel) obj).data);
                    // The result is set before finish() so the caller sees RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    Toast(R.string.success_change_avatar);
                } else {
                    // After a failure the stored member is left as it was and the result stays
                    // cancelled.
                    Toast(R.string.fail_upload_photo);
                }
                finish();
            }
        }, true).updateAvatar(image.getPath(), true);
    }
}
