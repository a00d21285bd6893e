/*
 * Retrofit interface declaring the REST endpoints for a vehicle and the items under it. Retrofit
 * builds the implementation, and each method returns a Call that sends its request only once it is
 * executed or enqueued. Reads of a vehicle's items take no Authorization header. Every delete, put
 * and patch takes one, as does every post except login, and so does getVehicles. Path values fill
 * the URL template, Integer codes select one item, and Call<Void> results carry only the HTTP
 * outcome.
 */
package elsalor.autotrac.mobile.elsalor.web;

import elsalor.autotrac.mobile.elsalor.model.Category;
import elsalor.autotrac.mobile.elsalor.model.Event;
import elsalor.autotrac.mobile.elsalor.model.Image;
import elsalor.autotrac.mobile.elsalor.model.Product;
import elsalor.autotrac.mobile.elsalor.model.Sale;
import elsalor.autotrac.mobile.elsalor.model.Schedule;
import elsalor.autotrac.mobile.elsalor.model.Speciality;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.CategoryPost;
import elsalor.autotrac.mobile.elsalor.model.requests.EventPost;
import elsalor.autotrac.mobile.elsalor.model.requests.IsVisible;
import elsalor.autotrac.mobile.elsalor.model.requests.SchedulePost;
import elsalor.autotrac.mobile.elsalor.model.requests.VehiclePost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface WebService {
    /**
     * Each delete addresses one item by the vehicle id and its numeric code, which Retrofit writes
     * into the path as text.
     */
    @DELETE("foodtrucks/{id}/categories/{code}")
    Call<Void> deleteCategory(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code);

    @DELETE("foodtrucks/{id}/events/{code}")
    Call<Void> deleteEvent(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code);

    @DELETE("foodtrucks/{id}/medias/{code}")
    Call<Void> deleteImage(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code);

    @DELETE("foodtrucks/{id}/products/{code}")
    Call<Void> deleteProduct(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code);

    @DELETE("foodtrucks/{id}/sales/{code}")
    Call<Void> deleteSale(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code);

    /**
     * Takes no code, so the request targets the vehicle's whole schedules resource rather than one
     * entry.
     */
    @DELETE("foodtrucks/{id}/schedules")
    Call<Void> deleteSchedule(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("foodtrucks/{id}/categories")
    Call<ArrayList<Category>> getCategories(@Path("id") String id);

    @GET("foodtrucks/{id}/events")
    Call<ArrayList<Event>> getEvents(@Path("id") String id);

    @GET("foodtrucks/{id}/medias")
    Call<ArrayList<Image>> getImages(@Path("id") String id);

    @GET("foodtrucks/{id}/products")
    Call<ArrayList<Product>> getProducts(@Path("id") String id);

    /**
     * onlyActives is sent as a query parameter after the sales path, as onlyActives=true or
     * onlyActives=false.
     */
    @GET("foodtrucks/{id}/sales")
    Call<ArrayList<Sale>> getSales(@Path("id") String id, @Query("onlyActives") boolean onlyActives);

    @GET("foodtrucks/{id}/schedules")
    Call<ArrayList<Schedule>> getSchedules(@Path("id") String id);

    @GET("specialties")
    Call<ArrayList<Speciality>> getSpecialties();

    /**
     * Each map entry becomes one query parameter; Retrofit rejects null keys or null values in a
     * QueryMap.
     */
    @GET("foodtrucks")
    Call<ArrayList<Vehicle>> getVehicles(@Header("Authorization") String authorization, @QueryMap Map<String, Object> params);

    /**
     * Handles its query map the same way as getVehicles, but sends no Authorization header.
     */
    @GET("foodtrucks/nearby")
    Call<ArrayList<Vehicle>> getVehiclesNearby(@QueryMap Map<String, Object> params);

    /**
     * Sends email, password and token as an application/x-www-form-urlencoded body rather than
     * JSON.
     */
    @FormUrlEncoded
    @POST("users")
    Call<Void> login(@Field("email") String email, @Field("password") String password, @Field("token") String token);

    /**
     * Overrides the Content-Type with the JSON Patch type; each IsVisible in the list is one
     * replace operation on isVisible.
     */
    @PATCH("foodtrucks/{id}")
    @Headers({"Content-Type: application/json-patch+json"})
    Call<Void> patchVisible(@Header("Authorization") String authorization, @Path("id") String id, @Body List<IsVisible> patches);

    @POST("foodtrucks/{id}/categories")
    Call<Void> postCategory(@Header("Authorization") String authorization, @Path("id") String id, @Body CategoryPost categoryPost);

    @POST("foodtrucks/{id}/events")
    Call<Void> postEvent(@Header("Authorization") String authorization, @Path("id") String id, @Body EventPost eventPost);

    /**
     * RequestBody parameters are sent as the caller built them, bypassing the converter, so the
     * caller also sets their content type.
     */
    @POST("foodtrucks/{id}/medias")
    Call<Void> postImage(@Header("Authorization") String authorization, @Path("id") String id, @Body RequestBody requestBody);

    @POST("foodtrucks/{id}/products")
    Call<Void> postProduct(@Header("Authorization") String authorization, @Path("id") String id, @Body RequestBody requestBody);

    @POST("foodtrucks/{id}/sales")
    Call<Void> postSale(@Header("Authorization") String authorization, @Path("id") String id, @Body Sale sale);

    /**
     * The whole list goes out as one array body, with one element for each SchedulePost.
     */
    @POST("foodtrucks/{id}/schedules")
    Call<Void> postSchedules(@Header("Authorization") String authorization, @Path("id") String id, @Body ArrayList<SchedulePost> schedules);

    /**
     * Sends the given body for the item named by code, on the same path as the matching delete.
     */
    @PUT("foodtrucks/{id}/events/{code}")
    Call<Void> putEvent(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code, @Body EventPost eventPost);

    @PUT("foodtrucks/{id}/medias/{code}")
    Call<Void> putImage(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code, @Body RequestBody requestBody);

    @PUT("foodtrucks/{id}/products/{code}")
    Call<Void> putProduct(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code, @Body RequestBody requestBody);

    /**
     * Sale is the body both for creating and for replacing a sale, while events use EventPost
     * instead.
     */
    @PUT("foodtrucks/{id}/sales/{code}")
    Call<Void> putSale(@Header("Authorization") String authorization, @Path("id") String id, @Path("code") Integer code, @Body Sale sale);

    @PUT("foodtrucks/{id}")
    Call<Void> putVehicle(@Header("Authorization") String authorization, @Path("id") String id, @Body VehiclePost vehiclePost);

    /**
     * Sends a single IsVisible as a plain PUT body to a visible sub-path, unlike patchVisible,
     * which sends a list under the JSON Patch content type.
     */
    @PUT("foodtrucks/{id}/visible")
    Call<Void> putVisible(@Header("Authorization") String authorization, @Path("id") String id, @Body IsVisible isVisible);
}
