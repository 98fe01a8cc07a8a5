/*
 * Retrofit declarations for the person-side calls: uploading an examination and fetching one. Both
 * upload methods send a PUT to the same path, with the person id in the path and the examination
 * id as the e_id query parameter.
 */
package at.galvozo.galvozo.api.enpoint;

import at.galvozo.galvozo.api.models.request.ExaminationUpload;
import at.galvozo.galvozo.model.Examination;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

public interface PersonEndpoint {

    /**
     * The payload object is converted and sent as a single part named payload.
     */
    @Multipart
    @Headers("Content: multipart/form-data")
    @PUT("/persons/{p_id}/examinations")
    void uploadExamination(@Path("p_id") String pId, @Query("e_id") String eId,
                           @Part("payload") ExaminationUpload payload, Callback<Response> cb);


    /**
     * The caller builds the whole multipart body, so it sets every part's name and content itself.
     */
    @Headers("Content: multipart/form-data")
    @PUT("/persons/{p_id}/examinations")
    void uploadExaminationFile(@Path("p_id") String pId, @Query("e_id") String eId,
                               @Body MultipartTypedOutput data, Callback<Response> cb);

    @GET("/examinations/{e_id}")
    void getExamination(@Path("e_id") int eId, Callback<Examination> cb);
}
