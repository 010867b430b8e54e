/*
 * Collects a support ticket with a title, a description and an optional image, then sends it to
 * the server. The send button only runs the Saripaar validator. A pass calls
 * onValidationSucceeded, which normalizes both texts and posts them with photoPath through
 * DataFeacher.sendTicket, while a fail marks the empty fields. The attach button first requests
 * the camera and storage permissions, then opens a single-image picker whose result arrives in
 * onActivityResult, which records photoPath and previews the image. A successful send returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.belrozo.thorbadriver.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

public class ContactUsActivity extends ActivityBase implements Validator.ValidationListener {
    private LinearLayout attachBtn;
    private ImageView attachImg;
    private Button sendBtn;
    /**
     * The annotation covers both fields named in this declaration, so the title and the
     * description must each be non-empty.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText titleTxt, descTxt;

    Validator validator;
    /**
     * Stays null until an image is picked, and is passed to sendTicket either way.
     */
    String photoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle(getString(R.string.send_ticket));

        titleTxt = findViewById(R.id.titleTxt);
        descTxt = findViewById(R.id.descTxt);
        attachBtn = findViewById(R.id.attachBtn);
        attachImg = findViewById(R.id.attachImg);
        sendBtn = findViewById(R.id.sendBtn);


        // The validator reads the annotated fields of this activity and reports back through the
        // two listener callbacks below.
        validator = new Validator(this);
        validator.setValidationListener(this);

        attachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
                    // All three permissions are requested together; only onGrant goes on to open
                    // the picker.
                    builder.addPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                    builder.addPermissionRationale(getActiviy().getString(R.string.should_allow_permission));
                    builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            PickImage();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast(R.string.some_permission_denied);
                        }
                    });

                    PermissionCompat permissionCompat = builder.build();

                    permissionCompat.request();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

    }


    private void PickImage() {
        // Allows one image and no videos; the choice is delivered to onActivityResult.
        ImagePicker.create(this).single().includeVideo(false).start();
    }


    @Override
    public void onValidationSucceeded() {
        try {
            String title = titleTxt.getText().toString();
            String desc = descTxt.getText().toString();

            // Both texts go through the same number normalization as the confirmation code before
            // they are sent.
            title = NumberHandler.arabicToDecimal(title);
            desc = NumberHandler.arabicToDecimal(desc);


            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean res) {
                    // The "error" message is checked before res, and server detail strings are
                    // preferred over the generic fail_sent_ticket text.
                    if (message.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (resultAPIModel.error != null) {
                            String[] messages = resultAPIModel.error.details;
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } else {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_sent_ticket));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    } else {
                        if (res) {
                            Toast(getString(R.string.success_send_ticket));
                            // RESULT_OK tells the starting activity that the ticket was accepted
                            // before this screen finishes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            Toast(getString(R.string.fail_sent_ticket));
                        }
                    }
                }
            }, true).sendTicket(0, 0, title, desc, photoPath, true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule puts its collated message on its own field as an inline error. Views
        // that are not EditText are skipped.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that belong to the image picker are handled; any other activity result is
        // ignored here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            photoPath = image.getPath();
            // Glide decodes the chosen file as a bitmap into attachImg, and the view is made
            // visible only after the load is requested.
            Glide.with(getActiviy())
                    .asBitmap()
                    .load(photoPath)
                    .into(attachImg);
            attachImg.setVisibility(View.VISIBLE);

        }
    }
}
