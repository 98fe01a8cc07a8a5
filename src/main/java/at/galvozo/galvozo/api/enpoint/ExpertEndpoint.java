/*
 * Retrofit declarations for the expert-side API: groups and their persons, examinations,
 * downloads, and the expert's own profile and password. Every method is asynchronous and returns
 * nothing; the result or the RetrofitError arrives through the Callback. Person, group and
 * examination ids go into the path as ints.
 */
package at.galvozo.galvozo.api.enpoint;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationDownload;
import at.galvozo.galvozo.model.Expert;
import at.galvozo.galvozo.model.Person;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ExpertEndpoint {
    /**
     * Callback<Response> hands back the raw HTTP response, whose body can be read with
     * RESTAPI.bodyAsString.
     */
    @GET("/groups/{g_id}/checkID")
    void checkID(@Path("g_id") int gId, @Query("internalId") String internalId, Callback<Response> cb);

    @GET("/groups/{g_id}")
    void getPersonsOfGroup(@Path("g_id") int gId, Callback<List<Person>> cb);

    /**
     * The examination is serialized as the JSON body, the group is sent as the gid query
     * parameter, and the person id goes in the path.
     */
    @Headers("Content-Type: application/json")
    @POST("/persons/{p_id}/examinations")
    void createExaminationForPersonInGroup(@Path("p_id") int pId, @Query("gid") int gId, @Body Examination e, Callback<Examination> cb);

    /**
     * Each map entry becomes one form field of the new person.
     */
    @POST("/groups/{g_id}/")
    @FormUrlEncoded
    void createPersonInGroup(@Path("g_id") int gId, @FieldMap Map<String, String> editProfileData, Callback<Person> cb);

    /**
     * Each map entry is added as a query parameter; an empty map adds none.
     */
    @GET("/groups/{g_id}/examinations")
    void getExaminationsOfGroup(@Path("g_id") int gId, @QueryMap Map<String, String> map, Callback<List<Examination>> cb);

    @GET("/persons/{p_id}/examinations")
    void getPersonExaminations(@Path("p_id") int pId, Callback<List<Examination>> cb);

    @GET("/examinations/{e_id}")
    void getExamination(@Path("e_id") int eId, Callback<Examination> cb);

    @GET("/persons/{p_id}")
    void getPersonInfo(@Path("p_id") int pId, Callback<Person> cb);

    /**
     * Only the fields present in the map are sent as form fields.
     */
    @PUT("/persons/{p_id}")
    @FormUrlEncoded
    void updatePersonInfo(@Path("p_id") int pId, @FieldMap Map<String, String> editedData, Callback<Person> cb);

    @DELETE("/examinations/{e_id}")
    void deleteExamination(@Path("e_id") int eId, Callback<Examination> cb);

    @GET("/examinations/{e_id}/download")
    void getExaminationDownloadList(@Path("e_id") int eId, Callback<List<ExaminationDownload>> cb);

    /**
     * The whole relative path is substituted for the placeholder after the base URL. The raw
     * response is returned, so the caller reads the downloaded body itself.
     */
    @GET("/{url}")
    void getExaminationDownload(@Path("url") String url, Callback<Response> cb);

    @GET("/expert/")
    void getExpertInfo(Callback<Expert> cb);

    @PUT("/expert/")
    @FormUrlEncoded
    void updateExpertInfo(@FieldMap Map<String, String> param, Callback<Expert> cb);

    /**
     * The old and new passwords are sent as form fields, and the raw response carries the outcome.
     */
    @PUT("/expert/password")
    @FormUrlEncoded
    void updateExpertPassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword, Callback<Response> cb);


}
