/*
 * Declares the Retrofit endpoints the app calls; the paths are relative, so they resolve against
 * the base URL of whatever Retrofit instance creates this interface. Every method returns a Call
 * of raw ResponseBody, leaving parsing to the caller, and nothing is sent until the caller runs
 * execute() or enqueue() on it. Most methods take header values such as Content-Type and
 * Authorization as arguments, and the variants with Uid in their name add the uid as an X-Run-As
 * header to an otherwise identical request.
 */
package com.fenletix.drpower.webservice;

import com.fenletix.drpower.model.LoginBody;
import com.fenletix.drpower.util.BrandModelBean;
import com.fenletix.drpower.util.RightswipeApi;
import com.fenletix.drpower.util.newutilityreigistration;
import com.fenletix.drpower.util.thirdpartyprovider;
import com.fenletix.drpower.util.utilityregistration;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebAPIInterface {

    /**
     * The email is sent as the query parameter email; Content-Type is passed as a header even
     * though a GET has no body.
     */
    @GET("users/exists")
    Call<ResponseBody> checkIfEmailExist(@Header("Content-Type") String contentType, @Query("email") String email);

    /**
     * The LoginBody object is serialized by the converter the Retrofit instance was built with.
     */
    @POST("login")
    Call<ResponseBody> getLogin(@Header("Content-Type") String contentType, @Body LoginBody body);

    @POST("login/thirdparty")
    Call<ResponseBody> getthirdpartylogin(@Header("Content-Type") String contentType, @Body thirdpartyprovider body);

    /**
     * Each map entry becomes one name=value form field; Retrofit sets the form Content-Type
     * itself, so there is no header argument.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<ResponseBody> getOauthToken(@FieldMap Map<String, String> fields);

    @POST("hea-registration")
    Call<ResponseBody> heaRegistration(@Header("Content-Type") String contentType, @Body Map<String, String> body);

    @GET("utility-registration")
    Call<ResponseBody> getuserregistrationdetail(@Header("Content-Type") String contentType, @Header("Authorization") String auth);

    /**
     * Same verb and path as the method above; the only difference is the X-Run-As header.
     */
    @GET("utility-registration")
    Call<ResponseBody> getuserregistrationdetailByUid(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Header("X-Run-As") String uid);

    /**
     * Two POSTs share this path and differ only in the body type they serialize.
     */
    @POST("utility-registration")
    Call<ResponseBody> utilityregistration(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Body utilityregistration body);

    @POST("utility-registration")
    Call<ResponseBody> getutilityregistraiondetail(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Body newutilityreigistration body);

    @DELETE("utility-registration")
    Call<ResponseBody> deleteUtilityRegistration(@Header("Content-Type") String contentType, @Header("Authorization") String auth);

    /**
     * Needs no Authorization; both values are appended as query parameters, and Retrofit leaves
     * out any that is null.
     */
    @GET("utility-registration/enabled")
    Call<ResponseBody> checkForNewUtilityRegistrationEnabled(@Header("Content-Type") String contentType, @Query("clientVersion") String clientVersion, @Query("utilityId") String utilityId);

    @GET("utility-registration/enabled")
    Call<ResponseBody> checkForNewUtilityRegistrationEnabledByUid(@Header("Content-Type") String contentType, @Query("clientVersion") String clientVersion, @Query("utilityId") String utilityId, @Header("X-Run-As") String uid);

    @GET("idle-load")
    Call<ResponseBody> getWattsByUser(@Header("Authorization") String auth);

    @GET("idle-load")
    Call<ResponseBody> getWattsByUserUid(@Header("Authorization") String auth, @Header("X-Run-As") String uid);

    @GET("ident-q")
    Call<ResponseBody> getDeviceByUser(@Header("Content-Type") String contentType, @Header("Authorization") String auth);

    @GET("ident-q")
    Call<ResponseBody> getDeviceByUserUid(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Header("X-Run-As") String uid);

    /**
     * Deletes on the whole ident-q path, whereas deletedevice below targets one device id.
     */
    @DELETE("ident-q")
    Call<ResponseBody> restvalues(@Header("Content-Type") String contentType, @Header("Authorization") String auth);

    @DELETE("ident-q")
    Call<ResponseBody> restvaluesByUid(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Header("X-Run-As") String uid);

    @POST("ident-q")
    Call<ResponseBody> getaddnewdevice(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Body Map<String, String> body);

    /**
     * deviceId is URL-encoded and substituted into the path.
     */
    @GET("ident-q/{deviceId}")
    Call<ResponseBody> get_device(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Path("deviceId") String deviceId);

    @GET("ident-q/{deviceId}")
    Call<ResponseBody> get_deviceByUid(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Path("deviceId") String deviceId, @Header("X-Run-As") String uid);

    @DELETE("ident-q/{deviceId}")
    Call<ResponseBody> deletedevice(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Path("deviceId") String deviceId);

    /**
     * The body carries only RightswipeApi.qty; deviceId comes first here, unlike the neighboring
     * methods, so match the argument order at call sites.
     */
    @PUT("ident-q/{deviceId}/qty")
    Call<ResponseBody> getrightswipe(@Path("deviceId") String deviceId, @Header("Content-Type") String contentType, @Header("Authorization") String auth, @Body RightswipeApi body);

    @PUT("ident-q/{deviceId}/brand-model")
    Call<ResponseBody> updatenewdevice(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Path("deviceId") String deviceId, @Body BrandModelBean body);

    /**
     * Headers come last here; Retrofit binds arguments by annotation, so the order only matters to
     * callers.
     */
    @POST("ident-q/{deviceId}/measurement")
    Call<ResponseBody> submitMeasure(@Path("deviceId") String deviceId, @Body Map<String, String> body, @Header("Content-Type") String contentType, @Header("Authorization") String auth);

    /**
     * The ids are ints in the path; the file is passed as a prebuilt MultipartBody.Part and value
     * goes as a part named value.
     */
    @Multipart
    @POST("ident-q/{deviceId}/{featureId}/{count}")
    Call<ResponseBody> updateDeviceFeatures(@Path("deviceId") int deviceId, @Path("featureId") int featureId, @Path("count") int count, @Header("Authorization") String auth, @Part MultipartBody.Part upload, @Part("value") String value);

    /**
     * type selects the suggestion kind in the path; q and brand are query filters, each omitted
     * when null.
     */
    @GET("suggestions/{type}")
    Call<ResponseBody> getbrandlist(@Path("type") String type, @Query("q") String q, @Query("brand") String brand, @Header("Content-Type") String contentType, @Header("Authorization") String auth);

    /**
     * Sends Authorization but no Content-Type argument.
     */
    @GET("products/{productId}")
    Call<ResponseBody> getsingle_product_detail(@Header("Authorization") String auth, @Path("productId") int productId);

    @GET("products/{productId}")
    Call<ResponseBody> getsingle_product_detail_by_uid(@Header("Authorization") String auth, @Path("productId") int productId, @Header("X-Run-As") String uid);

    /**
     * Takes no Authorization, only a Content-Type value.
     */
    @GET("measurement-devices")
    Call<ResponseBody> getMeasureDevice(@Header("Content-Type") String contentType);

    /**
     * The body map holds only Boolean values, keyed by name.
     */
    @PUT("tasks/{taskId}")
    Call<ResponseBody> updateTaskStatus(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Path("taskId") String taskId, @Body Map<String, Boolean> body);

    /**
     * Map<String, Object> lets callers mix value types in one feedback body; how each one is
     * written depends on the converter.
     */
    @POST("feedback")
    Call<ResponseBody> sendUserFeedback(@Header("Content-Type") String contentType, @Header("Authorization") String auth, @Body Map<String, Object> body);
}
