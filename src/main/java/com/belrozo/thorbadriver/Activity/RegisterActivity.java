/*
 * Collects a driver's name, email, mobile number, car type and four document photos, then sends
 * them as one registration request. Each photo button stores which slot it fills in attachedPhoto,
 * asks for camera and storage permissions, offers capture or gallery pick, and passes the chosen
 * file path to uploadImage; setPhotoByType then stores the path the server returns in the matching
 * field. Pressing confirm runs the Saripaar validator over the annotated fields, and
 * onValidationSucceeded adds phone, car type and photo checks before building a RegisterUserModel.
 * The car types and the FCM token are loaded at creation, from local storage or cache first and
 * from the network otherwise.
 */
package com.belrozo.thorbadriver.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Dialogs.PickImageDialog;
import com.belrozo.thorbadriver.Model.CarTypeModel;
import com.belrozo.thorbadriver.Model.RegisterUserModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.belrozo.thorbadriver.Utils.PhoneHandler;
import com.belrozo.thorbadriver.Utils.RealPathUtil;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends ActivityBase implements Validator.ValidationListener {

    /**
     * Saripaar reads these annotations by reflection when validator.validate() runs, so a new
     * validated field only needs an annotation here, not extra wiring.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText fullNameTxt;
    @Email(messageResId = R.string.invalid_email)
    private EditText emailTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText mobileTxt;

    /**
     * Its first entry is always the "select car type" placeholder, so spinner positions are
     * shifted by one against carTypeModels.
     */
    private Spinner carTypeSpinner;

    private LinearLayout identityBtn;
    private ImageView identityImg;
    private LinearLayout carRegistrationBtn;
    private ImageView carRegisterImg;
    private LinearLayout insuranceBtn;
    private ImageView insuranceImg;
    private LinearLayout frontPlateBtn;
    private ImageView frontPlateImg;

    private CheckBox termsCB;
    private TextView termsTxt;
    private Button confirmRegisterBtn;
    private TextView loginBtn;

    Validator validator;
    String FCMToken = null;

    /**
     * Server-side paths of uploaded photos, filled in by setPhotoByType; onValidationSucceeded
     * refuses to submit while any of the four is still null.
     */
    String identityPath = null;
    String carRegisterPath = null;
    String insurancePath = null;
    String platePath = null;

    /**
     * Both dialogs are kept so a repeated tap reuses the open one instead of stacking a second;
     * infoDialog is reset on dismiss, completeRegisterDialog is not.
     */
    InfoDialog infoDialog ,completeRegisterDialog;

    List<CarTypeModel> carTypeModels = new ArrayList<>();
    ArrayList<String> carTypeData = new ArrayList<>();
    /**
     * -1 means no real car type is chosen; it is set for the placeholder position and checked
     * before submitting.
     */
    int carTypeVal = -1 ;
    ArrayAdapter<CharSequence> carTypeAdapter;

    /**
     * Full path of the file cameraIntent asks the camera to write, kept so onActivityResult can
     * find the photo when the result intent carries no Uri.
     */
    String mCameraFileName;
    final int REQUEST_CAPTURE_IMAGE = 10 , REQUEST_PICK_IMAGE = 11;

    /**
     * Slot chosen by the last photo button. It is read only when an upload finishes, so the value
     * set on click must still hold when the server replies.
     */
    String attachedPhoto;
    /**
     * Compile-time String constants, which is what allows them to be used as case labels in
     * setPhotoByType.
     */
    final String IDENTITY = "identity";
    final String CAR_REGISTRATION = "car_registration";
    final String INSURANCE = "insurance";
    final String PLATE = "plate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(getString(R.string.register));

        fullNameTxt = findViewById(R.id.fullNameTxt);
        emailTxt = findViewById(R.id.emailTxt);
        mobileTxt = findViewById(R.id.mobileTxt);

        carTypeSpinner = findViewById(R.id.carTypeSpinner);

        identityBtn = findViewById(R.id.attachIdentityBtn);
        identityImg = findViewById(R.id.identityImg);
        carRegistrationBtn = findViewById(R.id.carRegistrationBtn);
        carRegisterImg = findViewById(R.id.carRegisterImg);
        insuranceBtn = findViewById(R.id.insuranceBtn);
        insuranceImg = findViewById(R.id.insuranceImg);
        frontPlateBtn = findViewById(R.id.frontPlateBtn);
        frontPlateImg = findViewById(R.id.frontPlateImg);

        termsCB = findViewById(R.id.termsCB);
        termsTxt = findViewById(R.id.termsTxt);
        confirmRegisterBtn = findViewById(R.id.confirmRegisterBtn);
        loginBtn = findViewById(R.id.loginBtn);

        // The validator is bound to this activity as the object whose annotated fields it checks
        // and as the listener for the result.
        validator = new Validator(this);
        validator.setValidationListener(this);

        confirmRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        termsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates the terms dialog only when none is open; clearing the field on dismiss
                // lets the next tap create a fresh one.
                if (infoDialog == null) {
                    infoDialog = new InfoDialog(getActiviy(), getString(R.string.dummy) , true, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            infoDialog = null;
                        }
                    });
                }
            }
        });

        identityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each photo button differs only in the slot it records before the shared
                // permission-and-pick flow starts.
                attachedPhoto = IDENTITY;
                checkPermission();
            }
        });

        carRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachedPhoto = CAR_REGISTRATION;
                checkPermission();
            }
        });

        insuranceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachedPhoto = INSURANCE;
                checkPermission();
            }
        });

        frontPlateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachedPhoto = PLATE;
                checkPermission();
            }
        });

        carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder, so real models start at position 1; for example
                // position 2 maps to carTypeModels.get(1).id.
                if (position > 0) {

                    carTypeVal = carTypeModels.get(position-1).id ;

                } else {

                    carTypeVal = -1;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both loads may finish asynchronously; the token in particular can still be null if the
        // user submits before the Firebase listener fires.
        getCarType();
        getDeviceToken();

    }

    /**
     * Asks for camera and both storage permissions together; the picker opens only from onGrant,
     * so nothing is picked unless all are granted.
     */
    private void checkPermission() {

        try {
            PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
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
                    // The callback is given the denied permission, but the same generic toast is
                    // shown whichever one it was.
                    Toast(R.string.some_permission_denied);
                }
            });
            PermissionCompat request = builder.build();
            request.request();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only after the annotated fields pass. Each extra check throws an Exception whose
     * message is a key; the catch block maps that key to a toast, so only the first failing check
     * is reported.
     */
    @Override
    public void onValidationSucceeded() {

        try {

            // Arabic-Indic digits are turned into ASCII digits first, so the phone checks and the
            // request see the same normalized text.
            String fullName = NumberHandler.arabicToDecimal(fullNameTxt.getText().toString());
            String email = NumberHandler.arabicToDecimal(emailTxt.getText().toString());
            String phone = NumberHandler.arabicToDecimal(mobileTxt.getText().toString());

            // Two phone checks run in order: the general format check from PhoneHandler, then a
            // libphonenumber check against the fixed code passed in.
            if (!PhoneHandler.isValidPhoneNumber(phone)) {
                throw new Exception("phone");
            } else if (!PhoneHandler.validateUsing_libphonenumber("00966", phone)) {
                throw new Exception("phone_valid");
            } else if (carTypeVal == -1) {
                throw new Exception("car_type");
            } else if (identityPath == null) {
                throw new Exception("identity_photo");
            } else if (carRegisterPath == null) {
                throw new Exception("car_register_photo");
            } else if (insurancePath == null) {
                throw new Exception("insurance_photo");
            } else if (platePath == null) {
                throw new Exception("plate_photo");
            }

            RegisterUserModel registerUserModel = new RegisterUserModel();
            registerUserModel.full_name = fullName;
            registerUserModel.email = email ;
            // A leading 0 is replaced by the prefix string and any other number is prefixed whole:
            // "0501234567" becomes prefix + "501234567", "501234567" also becomes prefix +
            // "501234567".
            registerUserModel.mobile = phone.startsWith("0") ? phone.replaceFirst("0", getString(R.string.prefix)) : getString(R.string.prefix) + phone ;
            registerUserModel.car_type_id = carTypeVal ;
            registerUserModel.identiyPhoto = identityPath ;
            registerUserModel.carRegisterPhoto = carRegisterPath;
            registerUserModel.insurancePhoto = insurancePath;
            registerUserModel.platePhoto = platePath;
            registerUserModel.fcm_token = FCMToken ;

            // Photos are not sent here; only the server paths from earlier uploads go in the
            // model.
            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String action, boolean success) {

                    // An "error" action carries a ResultAPIModel whose error details, when
                    // present, are listed in a dialog; otherwise a generic sign-in failure message
                    // is shown.
                    if (action.equals("error")) {
                        ResultAPIModel resultModel = (ResultAPIModel) result;
                        if (resultModel.error != null) {
                            String[] errorMessages = ((ResultAPIModel) result).error.details;
                            try {
                                // If the error dialog cannot be built, the same messages fall back
                                // to a toast.
                                ErrorMessagesDialog.with(getActiviy());
                                ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(errorMessages);
                            }

                        } else {
                            try {
                                ErrorMessagesDialog.with(getActiviy());
                                ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_signin));
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(new String[]{getString(R.string.fail_signin)});
                            }
                        }
                    } else {
                        ResultAPIModel resultModel = (ResultAPIModel) result;
                        if (success) {
                            // On success a dialog says the account awaits admin approval;
                            // dismissing it calls onBackPressed, which leaves this screen.
                            if (completeRegisterDialog == null) {
                                completeRegisterDialog = new InfoDialog(getActiviy(), getString(R.string.wait_until_account_confirm_admin), false, null);
                                completeRegisterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        onBackPressed();
                                    }
                                });
                            }
                        } else {
                            Toast(new String[]{getString(R.string.fail_register)});
                        }
                    }
                }
            }, true).registerHandle(registerUserModel, true);

        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage().equals("phone")) {
                Toast(R.string.invalid_phone);
            }else if(e.getMessage().equals("phone_valid")){
                Toast(R.string.invalid_phone_for_counter);
            } else if (e.getMessage().equals("car_type")) {
                Toast(R.string.not_select_car_type);
            } else if (e.getMessage().equals("identity_photo")) {
                Toast(R.string.no_select_identity_photo);
            } else if (e.getMessage().equals("car_register_photo")) {
                Toast(R.string.no_select_car_registration_photo);
            } else if (e.getMessage().equals("insurance_photo")) {
                Toast(R.string.no_select_insurance_photo);
            } else if (e.getMessage().equals("plate_photo")) {
                Toast(R.string.no_select_plate_photo);
            }
        }

    }

    /**
     * Puts each collated Saripaar message on its field with setError, so the error shows inline
     * next to the input.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }

    /**
     * The dialog reports "capture" or "pick". Capture goes through ImagePicker's camera mode and
     * is recognized by ImagePicker.shouldHandle; pick starts a system chooser whose result arrives
     * under REQUEST_PICK_IMAGE.
     */
    private void PickImage() {
        new PickImageDialog(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String action, boolean success) {
                if (action.equals("capture")) {
                    ImagePicker.cameraOnly().start(getActiviy());
                } else if (action.equals("pick")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }

    /**
     * Starts the system camera with a target file under the public Pictures directory and records
     * that path in mCameraFileName for onActivityResult.
     */
    private void cameraIntent() {

        /*Create an intent that captures an image and saves it to external storage.*/
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        Date date = new Date();
        // The timestamp pattern gives a 15-character stem such as yyyyMMdd_HHmmss, and ".jpg" is
        // appended to it.
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String storagePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "Thorba_Driver" + File.separator;
        String fileName = df.format(date) + ".jpg";
        String photoPath = storagePath + fileName;
        File name = new File(photoPath);
        mCameraFileName = name.toString();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(name));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three sources are handled: ImagePicker's own camera result, the camera intent from
        // cameraIntent, and the gallery chooser; each ends in uploadImage with a local file path.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            uploadImage(ImagePicker.getFirstImageOrNull(data).getPath());
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            Uri selectedUri;
            if (data != null) {
                selectedUri = data.getData();
            } else {
                selectedUri = null;
            }

            // When the camera wrote to EXTRA_OUTPUT it may return no data, so the path saved in
            // mCameraFileName is used instead.
            if (selectedUri == null && mCameraFileName != null) {
                selectedUri = Uri.fromFile(new File(mCameraFileName));
            }
            uploadImage(RealPathUtil.getRealPath(getActiviy(), selectedUri));
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                Log.i(getClass().getSimpleName(), "Log " + data.toString());
                Uri uri = data.getData();
                // The chooser returns a content Uri, which RealPathUtil turns into a file path
                // because uploadPhoto is given a path string.
                String PathHolder = RealPathUtil.getRealPath(getActiviy(), uri);
                uploadImage(PathHolder);
            } catch (Exception e) {
                Log.e("FileSelectorActivity", "File select error", e);
            }
        }
    }

    /**
     * Uploads one photo and, on success, passes the server's path to setPhotoByType, which uses
     * attachedPhoto to decide which slot it fills.
     */
    private void uploadImage(String imagePath) {

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String action, boolean success) {

                // "error" shows the server's details or a generic upload failure in a dialog,
                // "fail" shows a data-fetch toast, and any other action is read as a normal reply
                // whose success flag decides the result.
                if (action.equals("error")) {
                    ResultAPIModel resultModel = (ResultAPIModel) result;
                    if (resultModel.error != null) {
                        String[] errorMessages = ((ResultAPIModel) result).error.details;
                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                        ErrorMessagesDialog.ErrorDialog.build();
                    } else {
                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_photo));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                } else if (action.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    ResultAPIModel resultModel = (ResultAPIModel) result;
                    if (success) {
                        // The reply's data is cast to String; this relative path is what gets
                        // stored and later sent at registration.
                        String imgPath = (String) resultModel.data ;
                        setPhotoByType(imgPath);
                    } else {
                        Toast(R.string.fail_upload_photo);
                    }
                }
            }
        }, true).uploadPhoto(imagePath, true);

    }

    /**
     * Stores the path in the field for the current slot, makes its preview visible and loads it
     * with Glide from the server base address joined to the path. A slot not matched by any case
     * is ignored.
     */
    private void setPhotoByType(String path) {
        switch (attachedPhoto) {
            case IDENTITY:
                identityPath = path ;
                identityImg.setVisibility(View.VISIBLE);
                Glide.with(getActiviy()).asBitmap().load("https://app-server.example/" + path).into(identityImg);
                break;
            case CAR_REGISTRATION:
                carRegisterPath = path;
                carRegisterImg.setVisibility(View.VISIBLE);
                Glide.with(getActiviy()).asBitmap().load("https://app-server.example/" + path).into(carRegisterImg);
                break;
            case INSURANCE:
                insurancePath = path ;
                insuranceImg.setVisibility(View.VISIBLE);
                Glide.with(getActiviy()).asBitmap().load("https://app-server.example/" + path).into(insuranceImg);
                break;
            case PLATE:
                platePath = path ;
                frontPlateImg.setVisibility(View.VISIBLE);
                Glide.with(getActiviy()).asBitmap().load("https://app-server.example/" + path).into(frontPlateImg);
                break;
        }
    }

    /**
     * Reads car types from local storage first. If none are stored it fetches them and, on
     * success, calls itself again so the spinner is built from the fresh read.
     */
    private void getCarType() {

        carTypeModels = DBFunction.getCarTypes();
        if (carTypeModels == null) {
            DataFeacher feacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String action, boolean success) {
                    if (success) {
                        getCarType();
                    }
                }
            });
            feacher.getCarTypes(false);
        } else {
            // The list is rebuilt from scratch each time, with the placeholder first and then one
            // name per model in model order, matching the position-1 mapping in the spinner
            // listener.
            carTypeData.clear();
            carTypeData.add(getActiviy().getResources().getString(R.string.select_car_type));
            for( int i = 0 ; i < carTypeModels.size() ; i ++){
                carTypeData.add(carTypeModels.get(i).name);
            }
            carTypeAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, carTypeData);
            carTypeAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            carTypeSpinner.setAdapter(carTypeAdapter);
        }

    }

    /**
     * Uses the cached FCM token when present; otherwise requests it from Firebase and caches it on
     * success. Until that listener runs, FCMToken stays null.
     */
    private void getDeviceToken() {

        if((FCMToken = UtilityApp.getFCMToken())== null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    FCMToken = instanceIdResult.getToken();
                    UtilityApp.setFCMToken(FCMToken);
                }
            });
        }

    }

}
