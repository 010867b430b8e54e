/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method pairs an HTTP verb and a
 * relative path with per-call headers passed as a map, plus a body given as a map, a raw
 * RequestBody or form fields. Every response is wrapped in ResultAPIModel, typed to its payload
 * where one is read and left raw otherwise. Paths under v1/driver cover the driver's account,
 * trips and balance, while tickets, posts, settings, pages and car types sit outside that prefix.
 * All paths resolve against the base URL of the Retrofit instance that creates the implementation.
 */
package com.belrozo.thorbadriver.ApiHandler;

import com.belrozo.thorbadriver.Model.AllNotificationModel;
import com.belrozo.thorbadriver.Model.AllOrdersModel;
import com.belrozo.thorbadriver.Model.AllTicketsModel;
import com.belrozo.thorbadriver.Model.CarTypeModel;
import com.belrozo.thorbadriver.Model.ConfigModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.NotificationModel;
import com.belrozo.thorbadriver.Model.PageModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.SendFinishTripModel;
import com.belrozo.thorbadriver.Model.TicketModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.Model.TripPriceModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    @POST("v1/driver/login")
    Call<ResultAPIModel<MemberModel>> loginHandle(@HeaderMap Map<String, Object> headerMap, @Body Map<String, Object> sentValues);

    @POST("v1/driver/mobile/sendConfimration")
    Call<ResultAPIModel> getConfirmCode(@HeaderMap Map<String, Object> headerMap, @Body Map<String, Object> body);

    @POST("v1/driver/mobile/confirm")
    Call<ResultAPIModel<MemberModel>> confirmRegister(@HeaderMap Map<String, Object> headerMap, @Body Map<String, Object> values);

    /**
     * A raw RequestBody lets the caller set the content type, such as multipart for file data; the
     * payload comes back as a String.
     */
    @POST("v1/upload")
    Call<ResultAPIModel<String>> uploadPhoto(@HeaderMap Map<String, Object> headerMap, @Body RequestBody body);
    @POST("v1/driver/signup")
    Call<ResultAPIModel<MemberModel>> registerHandle(@HeaderMap Map<String, Object> headerMap, @Body RequestBody body);

    @POST("v1/driver/logout")
    Call<ResultAPIModel> logout(@HeaderMap Map<String, Object> headerMap);

    /**
     * changeDriverStatus and updateProfilePatch send the same form-encoded PATCH to v1/driver/me,
     * so only the fields in the map decide what changes.
     */
    @FormUrlEncoded
    @PATCH("v1/driver/me")
    Call<ResultAPIModel<MemberModel>> changeDriverStatus(@HeaderMap Map<String, Object> headerMap, @FieldMap Map<String, Object> values);

    @FormUrlEncoded
    @PATCH("v1/driver/me")
    Call<ResultAPIModel<MemberModel>> updateProfilePatch(@HeaderMap Map<String, Object> headerMap, @FieldMap Map<String, Object> values);

    /**
     * This path, pages/terms-conditions and settings have no v1 prefix, so they resolve directly
     * under the base URL.
     */
    @GET("cars-types")
    Call<ResultAPIModel<List<CarTypeModel>>> getTypeOfCars(@HeaderMap Map<String, Object> headerMap);

    @POST("v1/driver/avatar/upload")
    Call<ResultAPIModel<MemberModel>> updateAvatar(@HeaderMap Map<String, Object> headerMap, @Body RequestBody body);

    @GET("pages/terms-conditions")
    Call<ResultAPIModel<PageModel>> getTerms(@HeaderMap Map<String, Object> headerMap);

    @GET("v1/driver/me")
    Call<ResultAPIModel<MemberModel>> getMyProfile(@HeaderMap Map<String, Object> headerMap);

    @GET("settings")
    Call<ResultAPIModel<ConfigModel>> getSettings(@HeaderMap Map<String, Object> headerMap);

    /**
     * The page number goes in as the "page" query parameter for paged trip lists.
     */
    @GET("v1/driver/trips")
    Call<ResultAPIModel<AllOrdersModel>> getOrders(@HeaderMap Map<String, Object> headerMap, @Query("page") int page);

    /**
     * Issues the same GET on v1/driver/trips/{id} as getTripDetails, with the same TripModel
     * payload.
     */
    @GET("v1/driver/trips/{id}")
    Call<ResultAPIModel<TripModel>> getOrderDetails(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    /**
     * The trip lifecycle calls are PATCH requests on the trip's own path, with the id substituted
     * into {id}; approve, pickup, arrive and reject send no body.
     */
    @PATCH("v1/driver/trips/{id}/approve")
    Call<ResultAPIModel> acceptTrip(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    @PATCH("v1/driver/trips/{id}/pickup")
    Call<ResultAPIModel> pickupCustomer(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    @PATCH("v1/driver/trips/{id}/arrive")
    Call<ResultAPIModel> arriveCustomer(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    /**
     * Apart from finishTrip, this is the only trip lifecycle call that sends a body.
     */
    @PATCH("v1/driver/trips/{id}/collect")
    Call<ResultAPIModel> collectMoney(@HeaderMap Map<String, Object> headerMap, @Path("id") int id, @Body Map<String,Object> value);

    @PATCH("v1/driver/trips/{id}/reject")
    Call<ResultAPIModel> rejectTrip(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    @GET("v1/driver/trips/{id}")
    Call<ResultAPIModel<TripModel>> getTripDetails(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    /**
     * Sends the finish details as a SendFinishTripModel and reads the priced result back as
     * TripPriceModel.
     */
    @PATCH("v1/driver/trips/{id}/complete")
    Call<ResultAPIModel<TripPriceModel>> finishTrip(@HeaderMap Map<String, Object> headerMap, @Path("id") int id, @Body SendFinishTripModel model);

    @POST("v1/driver/balance/shipping/voucher")
    Call<ResultAPIModel> chargeBalance(@HeaderMap Map<String, Object> headerMap, @Body Map<String,Object> values);

    /**
     * Uses the client/ path rather than a driver path, yet returns a MemberModel like the driver
     * logins.
     */
    @POST("client/assign-mobile-social")
    Call<ResultAPIModel<MemberModel>> loginSocial(@HeaderMap Map<String, Object> headerMap, @Body Map<String,Object> values);

    @POST("v1/driver/invite_friend")
    Call<ResultAPIModel> inviteFriend(@HeaderMap Map<String, Object> headerMap, @Body Map<String,Object> values);

    /**
     * Each map entry becomes a query parameter, so paging and filters are whatever keys the caller
     * puts in.
     */
    @GET("v1/posts")
    Call<ResultAPIModel<AllNotificationModel>> getNotifications(@HeaderMap Map<String, Object> headerMap, @QueryMap Map<String, Object> values);
    @GET("v1/posts/{id}")
    Call<ResultAPIModel<NotificationModel>> getNotificationDetails(@HeaderMap Map<String, Object> headerMap,@Path("id") int notid);

    @GET("v1/tickets")
    Call<ResultAPIModel<AllTicketsModel>> getTickets(@HeaderMap Map<String, Object> headerMap, @QueryMap Map<String, Object> values);
    @GET("v1/tickets/{id}/show")
    Call<ResultAPIModel<TicketModel>> getTicketDetails(@HeaderMap Map<String, Object> headerMap, @Path("id") int id);

    @POST("v1/tickets")
    Call<ResultAPIModel> sendTicket(@HeaderMap Map<String, Object> headerMap, @Body RequestBody body);

    /**
     * Posts a reply to ticket {id}; the body is raw so it can carry an attached photo.
     */
    @POST("v1/tickets/{id}/reply")
    Call<ResultAPIModel> sendReplay(@HeaderMap Map<String, Object> headerMap, @Path("id") int id, @Body RequestBody body);

}
