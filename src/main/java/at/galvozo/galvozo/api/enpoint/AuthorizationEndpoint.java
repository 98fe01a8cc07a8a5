/*
 * Retrofit declarations for the /auth token endpoint and the /users profile call. The three /auth
 * methods differ only in the grant fields they post as a form and in how they deliver the token.
 */
package at.galvozo.galvozo.api.enpoint;

import at.galvozo.galvozo.api.models.response.AccessToken;
import at.galvozo.galvozo.api.models.response.Userinfo;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface AuthorizationEndpoint {
    @POST("/auth")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    public void getAccessTokenPassword(@Field("grant_type") String grantType, @Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("username") String username, @Field("password") String password, Callback<AccessToken> response);

    /**
     * Same as getAccessTokenPassword, but it authenticates with a tan field instead of username
     * and password.
     */
    @POST("/auth")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    public void getAccessTokenTan(@Field("grant_type") String grantType, @Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("tan") String tan, Callback<AccessToken> response);

    /**
     * Synchronous: with no Callback it blocks and returns the parsed token. CustomInterceptor
     * calls it on the thread that is already running the failed request.
     */
    @POST("/auth")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    public AccessToken getAccessTokenRefresh(@Field("grant_type") String grantType, @Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("refresh_token") String refresh_token);

    /**
     * Sent with the headers added by RESTAPI's request interceptor, including the Bearer token
     * when one is stored.
     */
    @GET("/users")
    void getUserInfo(Callback<Userinfo> response);
}
