/*
 * Sends the driver app's HTTP requests and passes each outcome to one DataFetcherCallBack as three
 * values: an object, a type string and a success flag. Every public method follows the same path.
 * It builds the request from its arguments, creates the Retrofit call with the shared header map,
 * optionally shows a progress dialog and enqueues the call. In the callback it closes the dialog
 * and reports. Failed HTTP responses are parsed with Gson into ResultAPIModel<ErrorModel> when
 * possible, and each method decides whether a 401 ends the session, is reported as "Unauthorized"
 * or is reported as a plain "error". Terms, car types and configs are also cached as JSON in Realm
 * through setDB before the caller is told.
 */
package com.belrozo.thorbadriver.ApiHandler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.NoConnectionDialog;
import com.belrozo.thorbadriver.Model.AllNotificationModel;
import com.belrozo.thorbadriver.Model.AllOrdersModel;
import com.belrozo.thorbadriver.Model.AllTicketsModel;
import com.belrozo.thorbadriver.Model.CarTypeModel;
import com.belrozo.thorbadriver.Model.ConfigModel;
import com.belrozo.thorbadriver.Model.DBModel;
import com.belrozo.thorbadriver.Model.EditMemberModel;
import com.belrozo.thorbadriver.Model.ErrorModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.NotificationModel;
import com.belrozo.thorbadriver.Model.PageModel;
import com.belrozo.thorbadriver.Model.RegisterUserModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.SendFinishTripModel;
import com.belrozo.thorbadriver.Model.TicketModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.Model.TripPriceModel;
import com.belrozo.thorbadriver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state, so one instance can send several requests. They all report to the
 * same callback. Many methods share tags such as "changePassword", "getStarPeople" and "fail". A
 * caller with more than one request in flight on one instance can therefore tell the answers apart
 * only by the type string and the class of the result object. Nothing is reconfigured after the
 * constructor runs.
 */
public class DataFeacher {
    /**
     * Every log call in this class uses this tag and starts its message with "Log ". One logcat
     * filter on the tag therefore shows the request parameters and raw error bodies of all calls.
     */
    private final String TAG = "Log";
    /**
     * Retrofit proxy for ApiInterface, built once per instance from either ApiClient.getClient()
     * or ApiClient.getLongClient(). Each public method calls exactly one of its endpoints and
     * passes headerMap as the first argument.
     */
    ApiInterface apiService;
    /**
     * Receives every reported outcome. The one-argument constructor installs an empty
     * implementation, but the other two store whatever the caller passes, and every callback path
     * calls it without a null check.
     */
    DataFetcherCallBack dataFetcherCallBack;
    /**
     * Read inside the callbacks, after the request has finished. The callbacks use it to fetch
     * string resources, close the progress dialog, show NoConnectionDialog and start
     * LoginActivity. The reference is held for as long as any request on this instance is pending.
     */
    Activity activity;
    AQuery aq;
    /**
     * Filled once in the constructor and passed to every request. Later changes to the stored
     * token or language do not reach an existing instance. For example, an instance created before
     * login sends no Authorization header even after a token is saved, so picking up the new value
     * needs a new DataFeacher.
     */
    Map<String, Object> headerMap = new HashMap<>();
    String lang;
    /**
     * Opened with Realm.getDefaultInstance() in the constructor and used only by setDB. A Realm
     * instance may be used only on the thread that opened it. The caching in getTerms, getCarTypes
     * and getConfigs therefore depends on their response callbacks running on the thread that
     * built this object.
     */
    Realm realm;
    /**
     * Kept as a field, not only as a header, because the login callbacks test it again when a 401
     * arrives. It holds the token as read at construction time, or null.
     */
    String accessToken;

    /**
     * Fire-and-forget form: results go to an empty callback and are dropped. The side effects
     * inside the callbacks still happen: the progress dialog, NoConnectionDialog, the logout and
     * LoginActivity redirect on 401 where a method does that, the unread-count update and the
     * Realm caching.
     */
    public DataFeacher(Activity activity) {
        this.activity = activity;
        apiService = ApiClient.getClient().create(ApiInterface.class);
        // No-op implementation, so the shared callback code can call Result on every path without
        // checking for null.
        dataFetcherCallBack = new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String type, boolean status) {

            }
        };

        realm = Realm.getDefaultInstance();
        // Accept and X-PLATFORM go on every request from every instance, whether or not a token is
        // stored. The same header block is repeated in all three constructors, so a header change
        // has to be made in each of them.
        headerMap.put("Accept", "application/json,*/*");
        headerMap.put("X-PLATFORM", "android");
        accessToken = UtilityApp.getUserToken();
        // Authorization and Auth-Role are added together or not at all. The Authorization value is
        // the stored token unchanged; no scheme prefix is added here.
        if (accessToken != null) {
            headerMap.put("Authorization", accessToken);
            headerMap.put("Auth-Role", "driver");
        }
        // The language header goes in only when UtilityApp.getLanguage() returns non-null;
        // otherwise this map carries no Accept-Language header.
        lang = UtilityApp.getLanguage();
        if (lang != null) {
            headerMap.put("Accept-Language", lang);
        }
    }

    /**
     * Sets up the same headers and Realm as the one-argument constructor. Results go to the
     * caller's callback, and the client from ApiClient.getClient() is always used.
     */
    public DataFeacher(Activity activity, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        // Stored without a null check, and every result path calls it directly, so a null here
        // fails only later, when the first response arrives.
        this.dataFetcherCallBack = dataFetcherCallBack;
        apiService = ApiClient.getClient().create(ApiInterface.class);
        realm = Realm.getDefaultInstance();
        headerMap.put("Accept", "application/json,*/*");
        headerMap.put("X-PLATFORM", "android");
        accessToken = UtilityApp.getUserToken();
        if (accessToken != null) {
            headerMap.put("Authorization", accessToken);
            headerMap.put("Auth-Role", "driver");
        }
        lang = UtilityApp.getLanguage();
        if (lang != null) {
            headerMap.put("Accept-Language", lang);
        }
    }

    /**
     * Lets the caller pick the HTTP client: true selects ApiClient.getLongClient(), and false
     * selects the same getClient() the other constructors use. The headers and callback are set up
     * exactly as in the two-argument constructor.
     */
    public DataFeacher(Activity activity, DataFetcherCallBack dataFetcherCallBack, boolean isPager) {
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        if (isPager) {
            apiService = ApiClient.getLongClient().create(ApiInterface.class);
        } else {
            apiService = ApiClient.getClient().create(ApiInterface.class);
        }
        realm = Realm.getDefaultInstance();
        headerMap.put("Accept", "application/json,*/*");
        headerMap.put("X-PLATFORM", "android");
        accessToken = UtilityApp.getUserToken();
        if (accessToken != null) {
            headerMap.put("Authorization", accessToken);
            headerMap.put("Auth-Role", "driver");
        }
        lang = UtilityApp.getLanguage();
        if (lang != null) {
            headerMap.put("Accept-Language", lang);
        }
    }

    /**
     * Logs in by mobile number and FCM token. A 451 response is reported separately as
     * "unconfirm", and a 401 with a stored token ends the session without calling back.
     */
    public void loginHandle(MemberModel param, boolean showProgress) {
        // The body is a form map with three entries: mobile, the fixed referer "local" and
        // fcm_token. No password or code is part of this request; the values are put in the map as
        // they are, without null checks.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", param.mobile);
        params.put("referer", "local");
        params.put("fcm_token", param.fcmToken);
        // These log lines only trace the request in logcat; removing them does not change what is
        // sent.
        Log.i(TAG, "Log loginHandle");
        Log.i(TAG, "Log mobile " + param.mobile);
        Log.i(TAG, "Log referer local");
        Log.i(TAG, "Log fcm_token " + param.fcmToken);

        // Creating the Call sends nothing yet. The request goes out only at enqueue below, so the
        // progress dialog shown in between is always up before any callback can run.
        Call<ResultAPIModel<MemberModel>> call = apiService.loginHandle(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), true);
        }
        // enqueue returns at once, and Retrofit later runs exactly one of onResponse or onFailure
        // for this call. Each of them must therefore close the progress dialog and report the
        // outcome, except where a 401 ends the session instead.
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                // Closing the dialog comes before any branching, so every HTTP status leaves no
                // dialog on screen, including the 401 path that never calls Result. The same
                // string resource is passed as when the dialog was opened.
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), false);
                }
                // Retrofit fills body() only for 2xx responses. For any other status it is null
                // and the payload sits in errorBody(), which is why responModel is used only on
                // the success branch.
                ResultAPIModel<MemberModel> responModel = response.body();
                // A 2xx is reported as type "loginHandle" with the whole
                // ResultAPIModel<MemberModel>, so the caller reads the member data out of the
                // wrapper itself.
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "loginHandle", true);
                } else {
                    // error stays null when the error body cannot be read or does not parse, so
                    // the "unconfirm" and "error" results below may carry null.
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        // string() reads and consumes the error body, so it can be taken only once
                        // per response. The raw text is logged before parsing, so malformed
                        // replies still appear in logcat.
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            // The anonymous TypeToken subclass keeps the generic argument at
                            // runtime, so Gson builds a ResultAPIModel whose data is an
                            // ErrorModel. A body that is not JSON of this shape throws here and
                            // lands in the catch, leaving error null.
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        // Read and parse failures are only printed. Control falls through to the
                        // status checks, so the caller is still told about the failed request.
                        ex.printStackTrace();
                    }
                    // On 401 with a stored token the session is dropped through UtilityApp.logOut()
                    // and no Result call is made on this path. Without a token, a 401 is a
                    // refused login and comes back as "error".
                    if (response.code() == 401 && accessToken != null) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else if (response.code() == 451) {
                        dataFetcherCallBack.Result(error, "unconfirm", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                // onFailure means either no HTTP response arrived (DNS failure, refused connection
                // or timeout) or the response could not be converted. There is no status code or
                // error body on this path.
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), false);
                }
                // Only unknown-host and no-route failures open NoConnectionDialog; a
                // SocketTimeoutException or any other Throwable skips it. In both branches the
                // caller receives null with "fail", so the dialog is the only difference.
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the same mobile, referer "local" and fcm_token fields as loginHandle to
     * apiService.loginSocial. It handles the answer the same way, including the 451 "unconfirm"
     * case and the token-dependent 401. A success is also reported as type "loginHandle", so a
     * caller cannot tell the two login routes apart from the tag.
     */
    public void loginSocial(MemberModel param, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", param.mobile);
        params.put("referer", "local");
        params.put("fcm_token", param.fcmToken);
        Log.i(TAG, "Log loginSocial");
        Log.i(TAG, "Log mobile " + param.mobile);
        Log.i(TAG, "Log referer local");
        Log.i(TAG, "Log fcm_token " + param.fcmToken);

        Call<ResultAPIModel<MemberModel>> call = apiService.loginSocial(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "loginHandle", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The 401 and 451 branches mirror loginHandle's, so a change to how one login
                    // route treats these statuses has to be made in both.
                    if (response.code() == 401 && accessToken != null) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else if (response.code() == 451) {
                        dataFetcherCallBack.Result(error, "unconfirm", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_login), false);
                }
                // Like loginHandle, this failure path shows NoConnectionDialog for unknown-host
                // and no-route errors. registerHandle and uploadPhoto do not.
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the registration as a multipart form rather than a form map. Name, email, mobile,
     * car_type_id and the four document fields are always added; only fcm_token is optional.
     * car_type_id is turned into its decimal string, so an id of 3 goes out as "3".
     */
    public void registerHandle(RegisterUserModel param, boolean showProgress) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The server key is "name" while the model field is full_name, so renaming either side
        // changes what the server receives.
        builder.addFormDataPart("name", param.full_name);
        builder.addFormDataPart("email", param.email);
        builder.addFormDataPart("mobile", param.mobile);
        builder.addFormDataPart("car_type_id", String.valueOf(param.car_type_id));
        // The four document fields are added with the two-argument addFormDataPart, so they travel
        // as text values, not as file parts with a file name and content. Whatever those strings
        // hold is what the server receives.
        builder.addFormDataPart("captain_identity_photo", param.identiyPhoto);
        builder.addFormDataPart("car_registration_doc", param.carRegisterPhoto);
        builder.addFormDataPart("insurance_doc", param.insurancePhoto);
        builder.addFormDataPart("front_plate_doc", param.platePhoto);
        // fcm_token is left out entirely when null or empty. The log below uses the same test, so
        // the log matches the request.
        if (param.fcm_token != null && !param.fcm_token.isEmpty()) {
            builder.addFormDataPart("fcm_token", param.fcm_token);
        }
        MultipartBody multipartBody = builder.build();

        Log.i(TAG, "Log registerHandle");
        Log.i(TAG, "Log name " + param.full_name);
        Log.i(TAG, "Log email " + param.email);
        Log.i(TAG, "Log mobile " + param.mobile);
        Log.i(TAG, "Log car_type_id " + param.car_type_id);
        Log.i(TAG, "Log captain_identity_photo " + param.identiyPhoto);
        Log.i(TAG, "Log car_registration_doc " + param.carRegisterPhoto);
        Log.i(TAG, "Log insurance_doc " + param.insurancePhoto);
        Log.i(TAG, "Log front_plate_doc " + param.platePhoto);
        if (param.fcm_token != null && !param.fcm_token.isEmpty()) {
            Log.i(TAG, "Log fcm_token " + param.fcm_token);
        }
        // The registration goes out with the shared headers, which carry Authorization only if a
        // token was stored when this instance was built.
        Call<ResultAPIModel<MemberModel>> call = apiService.registerHandle(headerMap, multipartBody);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // Success is reported as "uploadImage" carrying a ResultAPIModel<MemberModel>.
                    // uploadPhoto uses the same tag with a ResultAPIModel<String>, so a caller
                    // that uses both must check the object as well.
                    dataFetcherCallBack.Result(responModel, "uploadImage", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Unlike the login methods, any 401 here ends the session and opens
                    // LoginActivity, whether or not a token was stored, and the caller gets no
                    // Result.
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                // No NoConnectionDialog is shown on this failure path; the caller gets null with
                // "fail" for every kind of failure.
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });

    }

    /**
     * Posts the given mobile number as the single form field "mobile". The reply is reported as
     * "changePassword" on a 2xx. Any 401 ends the session, and every other status comes back as
     * "error".
     */
    public void getConfirmCode(String mobile, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        Log.i(TAG, "Log getConfirmCode");
        Log.i(TAG, "Log mobile " + params.get("mobile"));

        // Declared with the raw ResultAPIModel type, so any data in the reply has no declared
        // class and the caller has to interpret it.
        Call<ResultAPIModel> call = apiService.getConfirmCode(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A 401 here logs out and opens LoginActivity without calling back. A screen
                    // waiting on this result gets no answer and is finished along with the rest of
                    // the task.
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the mobile and code arguments as a form map; only the mobile is logged, not the code.
     * A 2xx is reported as "changePassword" with a ResultAPIModel<MemberModel>, the same tag
     * getConfirmCode uses with a raw model.
     */
    public void confirmRegister(String mobile, String code, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        Log.i(TAG, "Log confirmRegister");
        Log.i(TAG, "Log mobile " + params.get("mobile"));

        Call<ResultAPIModel<MemberModel>> call = apiService.confirmRegister(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // getConfirmCode, confirmRegister and registerHandle all treat a 401 this way,
                    // without the token check the two login methods apply first.
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the int argument as "active", exactly as passed. This method does not restrict it to
     * any range, so the caller chooses the values. A 2xx is reported as "changePassword" with a
     * ResultAPIModel<MemberModel>.
     */
    public void changeDriverStatus(int status, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("active", status);
        Log.i(TAG, "Log changeDriverStatus");
        Log.i(TAG, "Log active " + params.get("active"));

        Call<ResultAPIModel<MemberModel>> call = apiService.changeDriverStatus(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // There is no 401 branch here. A 401 comes back as an ordinary "error" and no
                    // logout happens, so the caller decides what to do with it.
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Only the trip id is sent, passed to the endpoint beside the headers; no form body is built
     * here. acceptTrip, rejectTrip, arriveCustomer and pickupCustomer share this shape and the
     * same result handling, and differ only in the endpoint they call.
     */
    public void acceptTrip(int id, boolean showProgress) {
        Log.i(TAG, "Log acceptTrip");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel> call = apiService.acceptTrip(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    // Success carries the raw ResultAPIModel under "changePassword". The four
                    // trip-step methods all use this tag, so a caller driving several steps with
                    // one instance cannot tell them apart by the tag alone.
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Every non-2xx status, 401 included, becomes "error" with the parsed error or
                    // null; none of the trip-step methods logs out.
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the trip id to apiService.rejectTrip. Request shape and result handling are the same
     * as in acceptTrip, including NoConnectionDialog on unknown-host or no-route failures.
     */
    public void rejectTrip(int id, boolean showProgress) {
        Log.i(TAG, "Log rejectTrip");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel> call = apiService.rejectTrip(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the trip id to apiService.arriveCustomer. It reports the same tags as the other
     * trip-step methods: "changePassword" on a 2xx, "error" on any other status, and "fail" when
     * no usable response arrives.
     */
    public void arriveCustomer(int id, boolean showProgress) {
        Log.i(TAG, "Log arriveCustomer");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel> call = apiService.arriveCustomer(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the trip id to apiService.pickupCustomer. Like arriveCustomer, it posts no body of its
     * own and leaves any 401 to the caller as "error".
     */
    public void pickupCustomer(int id, boolean showProgress) {
        Log.i(TAG, "Log pickupCustomer");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel> call = apiService.pickupCustomer(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the trip id together with a SendFinishTripModel as the request body. The distance,
     * waiting and route values travel inside that model, and the log lines only echo three of its
     * fields. The reply is typed as TripPriceModel but is still reported under "changePassword".
     */
    public void finishTrip(int tripId, SendFinishTripModel sendFinishTripModel, boolean showProgress) {
        Log.i(TAG, "Log finishTrip");
        Log.i(TAG, "Log id " + tripId);
        Log.i(TAG, "Log distance_in_meters " + sendFinishTripModel.distance_in_km);
        Log.i(TAG, "Log driver_waiting_client " + sendFinishTripModel.driver_waiting_client);
        Log.i(TAG, "Log route_points " + sendFinishTripModel.route_points);

        // The model object is handed to Retrofit as is and converted by the converter that
        // ApiClient configures; nothing in this method copies or reshapes it.
        Call<ResultAPIModel<TripPriceModel>> call = apiService.finishTrip(headerMap, tripId, sendFinishTripModel);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<TripPriceModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<TripPriceModel>> call, Response<ResultAPIModel<TripPriceModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<TripPriceModel> responModel = response.body();
                // The caller receives a ResultAPIModel<TripPriceModel> here, unlike the four
                // trip-step methods, whose success objects are raw ResultAPIModel.
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // As with the trip steps, a 401 becomes "error" and no logout happens.
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<TripPriceModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends "amount" as a double in the form map and the trip id as a separate endpoint argument.
     * For example, amount 12.5 for trip 40 logs "Log id 40" and "Log amount 12.5", and the map
     * holds the boxed Double 12.5.
     */
    public void collectMoney(double amount, int tripId, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        Log.i(TAG, "Log collectMoney");
        Log.i(TAG, "Log id " + tripId);
        Log.i(TAG, "Log amount " + params.get("amount"));

        // The map and the trip id reach the endpoint separately, so the amount is the only form
        // value in this request.
        Call<ResultAPIModel> call = apiService.collectMoney(headerMap, tripId, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // No 401 branch: any non-2xx comes back as "error" and the session is kept.
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Calls apiService.logout with only the shared headers. On a 2xx it just reports
     * "changePassword" and does not call UtilityApp.logOut() itself, so clearing the local session
     * after a successful call is up to the caller.
     */
    public void logout(boolean showProgress) {
        Log.i(TAG, "Log logout");

        Call<ResultAPIModel> call = apiService.logout(headerMap);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A 401 clears the local session here and opens LoginActivity; the caller gets
                    // no Result on this path.
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Builds a partial update. Each of name, email, mobile and lang is added only when non-null
     * and non-empty, and the others are left out of the request. For example, a new name with
     * every other field empty sends only the name key. With all four empty, the map is empty and
     * the request is still sent.
     */
    public void editProfilePatch(EditMemberModel param, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        if (param.name != null && !param.name.isEmpty()) {
            params.put("name", param.name);
        }
        if (param.email != null && !param.email.isEmpty()) {
            params.put("email", param.email);
        }
        if (param.mobile != null && !param.mobile.isEmpty()) {
            params.put("mobile", param.mobile);
        }
        if (param.lang != null && !param.lang.isEmpty()) {
            params.put("lang", param.lang);
        }
        Log.i(TAG, "Log editProfilePatch");
        if (param.name != null && !param.name.isEmpty()) {
            Log.i(TAG, "Log name " + params.get("name"));
        }
        if (param.email != null && !param.email.isEmpty()) {
            Log.i(TAG, "Log email " + params.get("email"));
        }
        if (param.mobile != null && !param.mobile.isEmpty()) {
            Log.i(TAG, "Log mobile " + params.get("mobile"));
        }
        if (param.lang != null && !param.lang.isEmpty()) {
            Log.i(TAG, "Log lang " + params.get("lang"));
        }
        // photoPath is only logged here and is not added to the request; updateAvatar is the
        // method in this class that sends a photo file.
        if (param.photoPath != null && !param.photoPath.isEmpty()) {
            Log.i(TAG, "Log avatar " + param.photoPath);
        }

        Call<ResultAPIModel<MemberModel>> call = apiService.updateProfilePatch(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // Success is reported as "editProfile", the same tag updateAvatar uses, with a
                    // ResultAPIModel<MemberModel>.
                    dataFetcherCallBack.Result(responModel, "editProfile", true);
                } else {
                    // The error body is read for the log but not parsed, so the caller gets null
                    // with "error" for every non-2xx status, and there is no 401 branch. If
                    // reading the body throws an IOException, the catch only prints it and no
                    // Result is sent, although the progress dialog is already closed.
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        dataFetcherCallBack.Result(null, "error", false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends one multipart "photo" part made from the file at photoPath, named by the file's last
     * path segment; for example "/sdcard/x/pic.jpg" is sent as "pic.jpg". A null path adds no part
     * at all.
     */
    public void updateAvatar(String photoPath, boolean showProgress) {
        File fileImage = null;
        if (photoPath != null) {
            fileImage = new File(photoPath);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (fileImage != null) {
            // The part is labelled "multipart/form-data" rather than an image type. Because the
            // body is built over the File, its bytes are read when the request is written, not
            // here.
            RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), fileImage);
            builder.addFormDataPart("photo", fileImage.getName(), requestImage);
        }
        MultipartBody multipartBody = builder.build();

        Log.i(TAG, "Log updateAvatar");
        if (photoPath != null && !photoPath.isEmpty()) {
            Log.i(TAG, "Log photo " + photoPath);
        }
        Call<ResultAPIModel<MemberModel>> call = apiService.updateAvatar(headerMap, multipartBody);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // Shares the "editProfile" tag with editProfilePatch, so a caller that uses
                    // both tells them apart only by which call it made.
                    dataFetcherCallBack.Result(responModel, "editProfile", true);
                } else {
                    // Same error handling as editProfilePatch: null with "error" and no parsing,
                    // no 401 branch, and no Result at all if reading the body throws.
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        dataFetcherCallBack.Result(null, "error", false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });

    }

    /**
     * Sends the name and mobile arguments as a form map. A 2xx is reported as "changePassword",
     * and every other status, 401 included, as "error" with the parsed error.
     */
    public void inviteFriend(String name, String mobile, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", mobile);
        Log.i(TAG, "Log collectMoney");
        Log.i(TAG, "Log name " + params.get("name"));
        Log.i(TAG, "Log mobile " + params.get("mobile"));

        // Both values go into the map without null or empty checks, so what the caller passes is
        // sent as is.
        Call<ResultAPIModel> call = apiService.inviteFriend(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends the voucher text as the single form field voucher_code, unchanged and without
     * trimming, to apiService.chargeBalance. A 2xx is reported as "changePassword", any other
     * status as "error" with no logout, and "fail" when no usable response arrives.
     */
    public void chargeBlance(String voucherCode, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("voucher_code", voucherCode);
        Log.i(TAG, "Log chargeBlance");
        Log.i(TAG, "Log voucher_code " + params.get("voucher_code"));

        Call<ResultAPIModel> call = apiService.chargeBalance(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                // The raw ResultAPIModel is passed on, so any balance data in the reply has no
                // declared class here.
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "changePassword", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Builds a multipart form. Title and message are always added, section_id and trip_id only
     * when non-zero, and an attachment part only when a path is given. For example, sectionId 3
     * and tripId 0 sends title, message and section_id "3". A zero id is never sent.
     */
    public void sendTicket(int sectionId, int tripId, String title, String message, String attachmentPath, boolean showProgress) {
        File fileAttachment = null;
        // A null path means no attachment. Any non-null path becomes a File whose last path
        // segment is used as the part's file name.
        if (attachmentPath != null) {
            fileAttachment = new File(attachmentPath);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Title and message go into every ticket request, before the optional fields.
        builder.addFormDataPart("title", title);
        builder.addFormDataPart("message", message);

        // String.valueOf turns 7 into "7", and 0 adds nothing, so zero is the only way to leave
        // either id out.
        if (sectionId != 0)
            builder.addFormDataPart("section_id", String.valueOf(sectionId));
        if (tripId != 0)
            builder.addFormDataPart("trip_id", String.valueOf(tripId));

        if (fileAttachment != null) {
            RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), fileAttachment);
            builder.addFormDataPart("attachment", fileAttachment.getName(), requestImage);
        }
        MultipartBody multipartBody = builder.build();

        Log.i(TAG, "Log sendTicket");
        Log.i(TAG, "Log title " + title);
        Log.i(TAG, "Log message " + message);
        if (sectionId != 0)
            Log.i(TAG, "Log section_id " + sectionId);
        if (tripId != 0)
            Log.i(TAG, "Log trip_id " + tripId);

        // The log records only that an attachment exists, not its path or name.
        if (fileAttachment != null) {
            Log.i(TAG, "Log attachment ");
        }
        Call<ResultAPIModel> call = apiService.sendTicket(headerMap, multipartBody);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    // A 2xx is reported as "addOrder"; sendReplay reports its success with the
                    // same tag.
                    dataFetcherCallBack.Result(responModel, "addOrder", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A 401 logs out and opens LoginActivity without a Result, unlike
                    // getTicketDetails, which reports "Unauthorized".
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Sends a reply to the ticket given by ticketId. The comment always goes in the form, and one
     * optional "attachment" part is added when attachmentPath is not null, named after the file.
     * The ticket id goes to the endpoint as a separate argument rather than as a form field.
     */
    public void sendReplay(int ticketId, String comment, String attachmentPath, boolean showProgress) {
        File fileAttachment = null;
        if (attachmentPath != null) {
            fileAttachment = new File(attachmentPath);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("comment", comment);
        // Same attachment handling as sendTicket: the part is typed "multipart/form-data", and the
        // file's bytes are read when the request is written.
        if (fileAttachment != null) {
            RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), fileAttachment);
            builder.addFormDataPart("attachment", fileAttachment.getName(), requestImage);
        }
        MultipartBody multipartBody = builder.build();

        Log.i(TAG, "Log sendReplay");
        Log.i(TAG, "Log comment " + comment);
        if (fileAttachment != null) {
            Log.i(TAG, "Log attachment ");
        }
        Call<ResultAPIModel> call = apiService.sendReplay(headerMap, ticketId, multipartBody);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel>() {
            @Override
            public void onResponse(Call<ResultAPIModel> call, Response<ResultAPIModel> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel responModel = response.body();
                if (response.isSuccessful()) {
                    // The success tag "addOrder" is shared with sendTicket, and a 401 ends the
                    // session without a Result, as in sendTicket.
                    dataFetcherCallBack.Result(responModel, "addOrder", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    NoConnectionDialog.with(activity);
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Always adds the text field type = "file", so the form has at least one part even when
     * photoPath is null. The "file" part is added only for a non-null path. A 2xx is reported as
     * "uploadImage" with a ResultAPIModel<String>.
     */
    public void uploadPhoto(String photoPath, boolean showProgress) {
        File fileImage = null;
        if (photoPath != null) {
            fileImage = new File(photoPath);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("type", "file");
        // The part's file name is the last path segment of photoPath, and its bytes are read when
        // the request is written.
        if (fileImage != null) {
            RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), fileImage);
            builder.addFormDataPart("file", fileImage.getName(), requestImage);
        }
        MultipartBody multipartBody = builder.build();

        Log.i(TAG, "Log uploadPhoto");
        Call<ResultAPIModel<String>> call = apiService.uploadPhoto(headerMap, multipartBody);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), true);
        }
        call.enqueue(new Callback<ResultAPIModel<String>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<String>> call, Response<ResultAPIModel<String>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                ResultAPIModel<String> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "uploadImage", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<String>> call, Throwable t) {
                t.printStackTrace();
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_sending), false);
                }
                // No NoConnectionDialog is shown here; every failure without a response comes back
                // as null with "fail".
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });

    }

    /**
     * Requests one page of notifications by putting "page" in the form map. The number is sent
     * unchanged, and this method keeps no paging state, so the caller tracks which page comes
     * next.
     */
    public void getNotifications(int page, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        Log.i(TAG, "Log getTrips");
        Log.i(TAG, "Log page " + params.get("page"));

        Call<ResultAPIModel<AllNotificationModel>> call = apiService.getNotifications(headerMap, params);
        // Reads show the please_wait_loading text, while writes use please_wait_sending and the
        // logins please_wait_login.
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<AllNotificationModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<AllNotificationModel>> call, Response<ResultAPIModel<AllNotificationModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<AllNotificationModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // Before the caller hears of the result, the unread count from the reply is
                    // stored through UtilityApp.setNotificaionCount, so code run by the callback
                    // already sees it. For example, a reply with unreadNotificationsCount 4 stores
                    // 4 and then reports "getStarPeople".
                    int notificationCount = responModel.data.unreadNotificationsCount;
                    UtilityApp.setNotificaionCount(notificationCount);
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The list and detail fetches report a 401 as "Unauthorized" with the parsed
                    // error and leave logging out to the caller, unlike the methods that call
                    // UtilityApp.logOut() directly.
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<AllNotificationModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                // The fetch methods from getNotifications onward show no NoConnectionDialog;
                // callers get only null with "fail".
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Fetches one notification by passing the id straight to apiService.getNotificationDetails.
     * The reply is a ResultAPIModel<NotificationModel> under "getStarPeople", and unlike
     * getNotifications this method does not touch the stored unread count.
     */
    public void getNotificationDetails(int id, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Log.i(TAG, "Log getTrips");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel<NotificationModel>> call = apiService.getNotificationDetails(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<NotificationModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<NotificationModel>> call, Response<ResultAPIModel<NotificationModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<NotificationModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<NotificationModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Passes the page directly as an endpoint argument, unlike getNotifications and getTickets,
     * which put it in a map. The AllOrdersModel reply is reported under "getStarPeople", the
     * success tag shared by the fetches from getNotifications onward.
     */
    public void getOrders(int page, boolean showProgress) {
        Log.i(TAG, "Log getMyOrders");
        Log.i(TAG, "Log page " + page);

        Call<ResultAPIModel<AllOrdersModel>> call = apiService.getOrders(headerMap, page);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<AllOrdersModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<AllOrdersModel>> call, Response<ResultAPIModel<AllOrdersModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<AllOrdersModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // A 2xx passes the whole wrapper on; no paging data is read or stored here.
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<AllOrdersModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Calls the same apiService.getTripDetails endpoint as getTripDetails, with the same id and
     * the same handling. Only the log text differs, so both deliver a ResultAPIModel<TripModel>
     * under "getStarPeople".
     */
    public void getOrderDetails(int id, boolean showProgress) {
        Log.i(TAG, "Log getOrderDetails");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel<TripModel>> call = apiService.getTripDetails(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<TripModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<TripModel>> call, Response<ResultAPIModel<TripModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<TripModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<TripModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Fetches one trip as a TripModel by id. A 401 is reported as "Unauthorized" rather than
     * ending the session here, and a failure without a response comes back as null with "fail".
     */
    public void getTripDetails(int id, boolean showProgress) {
        Log.i(TAG, "Log getTripDetails");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel<TripModel>> call = apiService.getTripDetails(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<TripModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<TripModel>> call, Response<ResultAPIModel<TripModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<TripModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The parsed error travels with "Unauthorized", so the caller can show the
                    // server's message before deciding to log out.
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<TripModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Requests one page of tickets by putting "page" in the form map, as getNotifications does.
     * The AllTicketsModel reply is reported under "getStarPeople", and a 401 under "Unauthorized".
     */
    public void getTickets(int page, boolean showProgress) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        Log.i(TAG, "Log getTickets");
        Log.i(TAG, "Log page " + params.get("page"));

        Call<ResultAPIModel<AllTicketsModel>> call = apiService.getTickets(headerMap, params);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<AllTicketsModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<AllTicketsModel>> call, Response<ResultAPIModel<AllTicketsModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<AllTicketsModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<AllTicketsModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Fetches one ticket by id as a TicketModel. Its 401 handling differs from sendTicket and
     * sendReplay: this method reports "Unauthorized", while those two log out directly.
     */
    public void getTicketDetails(int id, boolean showProgress) {
        Log.i(TAG, "Log getTicketDetails");
        Log.i(TAG, "Log id " + id);

        Call<ResultAPIModel<TicketModel>> call = apiService.getTicketDetails(headerMap, id);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<TicketModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<TicketModel>> call, Response<ResultAPIModel<TicketModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<TicketModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<TicketModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Fetches the terms page with only the headers and, on a 2xx, caches it through setDB under
     * Constants.DB_TermsModel before reporting. A 401 here ends the session instead of reporting
     * "Unauthorized".
     */
    public void getTerms(boolean showProgress) {
        Log.i(TAG, "Log getTerms");

        Call<ResultAPIModel<PageModel>> call = apiService.getTerms(headerMap);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<PageModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<PageModel>> call, Response<ResultAPIModel<PageModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<PageModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // Only responModel.data is serialized, not the wrapper, so the cached row
                    // holds the page model's JSON without the ResultAPIModel envelope.
                    String jsonStr = new Gson().toJson(responModel.data);
                    // The Realm write runs before Result, so by the time the caller is told, the
                    // cache already holds the new terms. A failed request leaves the earlier
                    // cached copy in place.
                    setDB(Constants.DB_TermsModel, jsonStr);
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<PageModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    public void getMyProfile(boolean showProgress) {
        Log.i(TAG, "Log getMyProfile");

        // Calls getMyProfile with only the shared headers. The reply goes straight to the caller
        // under "getStarPeople", and nothing is cached or stored here.
        Call<ResultAPIModel<MemberModel>> call = apiService.getMyProfile(headerMap);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<MemberModel>> call, Response<ResultAPIModel<MemberModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<MemberModel> responModel = response.body();
                if (response.isSuccessful()) {
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A 401 is reported as "Unauthorized" with the parsed error, so the profile
                    // screen's caller decides whether to log out.
                    if (response.code() == 401) {
                        dataFetcherCallBack.Result(error, "Unauthorized", false);
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<MemberModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Calls apiService.getTypeOfCars and, on a 2xx, caches the whole List<CarTypeModel> as one
     * JSON array under Constants.DB_CarsModel before reporting. An empty list is stored as "[]".
     */
    public void getCarTypes(boolean showProgress) {
        Log.i(TAG, "Log getCarTypes");

        Call<ResultAPIModel<List<CarTypeModel>>> call = apiService.getTypeOfCars(headerMap);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<List<CarTypeModel>>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<List<CarTypeModel>>> call, Response<ResultAPIModel<List<CarTypeModel>>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<List<CarTypeModel>> responModel = response.body();
                if (response.isSuccessful()) {
                    // Gson writes the list in its current order, so the cached array keeps the
                    // order the server sent.
                    String jsonStr = new Gson().toJson(responModel.data);
                    setDB(Constants.DB_CarsModel, jsonStr);
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A 401 here ends the session and opens LoginActivity without a Result, as
                    // getTerms does.
                    if (response.code() == 401) {
                        UtilityApp.logOut();
                        openLoginActivity();
                    } else {
                        dataFetcherCallBack.Result(error, "error", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<List<CarTypeModel>>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Calls apiService.getSettings and, on a 2xx, caches the ConfigModel JSON under
     * Constants.DB_ConfigModel. It has no 401 branch, so a 401 comes back as "error".
     */
    public void getConfigs(boolean showProgress) {
        Log.i(TAG, "Log getSettings");

        Call<ResultAPIModel<ConfigModel>> call = apiService.getSettings(headerMap);
        if (showProgress) {
            GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), true);
        }
        call.enqueue(new Callback<ResultAPIModel<ConfigModel>>() {
            @Override
            public void onResponse(Call<ResultAPIModel<ConfigModel>> call, Response<ResultAPIModel<ConfigModel>> response) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                ResultAPIModel<ConfigModel> responModel = response.body();
                if (response.isSuccessful()) {
                    // The cache is written before Result, so a caller that reads settings back
                    // from Realm in its callback sees this reply's values.
                    String jsonStr = new Gson().toJson(responModel.data);
                    setDB(Constants.DB_ConfigModel, jsonStr);
                    dataFetcherCallBack.Result(responModel, "getStarPeople", true);
                } else {
                    ResultAPIModel<ErrorModel> error = null;
                    try {
                        String errorStr = response.errorBody().string();
                        Log.e(TAG, "Log error " + errorStr);
                        if (errorStr != null) {
                            error = new Gson().fromJson(errorStr, new TypeToken<ResultAPIModel<ErrorModel>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Every non-2xx, 401 included, lands here as "error", and the previously
                    // cached settings are left as they were, because setDB runs only on success.
                    dataFetcherCallBack.Result(error, "error", false);
                }
            }

            @Override
            public void onFailure(Call<ResultAPIModel<ConfigModel>> call, Throwable t) {
                if (showProgress) {
                    GlobalData.progressDialog(activity, activity.getResources().getString(R.string.please_wait_loading), false);
                }
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof java.net.NoRouteToHostException) {
                    dataFetcherCallBack.Result(null, "fail", false);
                } else {
                    dataFetcherCallBack.Result(null, "fail", false);
                }
            }
        });
    }

    /**
     * Stores one JSON snapshot in Realm under a numeric slot. getCarTypes writes slot 1, getTerms
     * slot 5 and getConfigs slot 13 (the Constants.DB_* values). Whatever reads the cache back must
     * use the same numbers, so changing one orphans the row already stored under the old one.
     */
    private void setDB(int dataType, String dataModel) {
        // The DBModel is built as a plain object and copied into Realm, so this instance itself
        // never becomes a managed Realm object.
        DBModel dbModel = new DBModel();
        dbModel.type = dataType;
        dbModel.dataModel = dataModel;
        // Realm writes must happen inside a transaction on the thread that owns this instance.
        // beginTransaction waits if another write transaction is open on the same Realm file.
        realm.beginTransaction();
        // copyToRealmOrUpdate requires DBModel to declare a primary key, and it updates the row
        // with the same key instead of adding another. commitTransaction then makes the change
        // visible to other Realm instances.
        realm.copyToRealmOrUpdate(dbModel);
        realm.commitTransaction();
    }


    /**
     * Shared end of every session-ending 401 branch; each call site runs it right after
     * UtilityApp.logOut().
     */
    private void openLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK wipes the existing task, so the activity that made the
        // request and every screen under it are finished, and the back button cannot return to
        // them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Writes any object through its toString at verbose level under the shared tag. outputLog must
     * be non-null, because toString is called on it directly.
     */
    private void printLog(Object outputLog) {
        Log.v(TAG, "Log " + outputLog.toString());
    }
}
