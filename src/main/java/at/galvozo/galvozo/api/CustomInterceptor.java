/*
 * Wraps every OkHttp call so that a 401 answer triggers a synchronous token refresh through
 * AuthorizationEndpoint. The new token is stored in UserAccountManager and the request is replayed
 * with the new Bearer header. Any other outcome passes the first response through unchanged.
 */
package at.galvozo.galvozo.api;

import at.galvozo.galvozo.api.enpoint.AuthorizationEndpoint;
import at.galvozo.galvozo.api.models.response.AccessToken;
import at.galvozo.galvozo.util.UserAccountManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import timber.log.Timber;

public class CustomInterceptor implements Interceptor {
    UserAccountManager userAccountManager;
    /**
     * Static, so the count of consecutive refresh attempts is shared by every interceptor instance
     * and every request, not kept per call.
     */
    private static int failCount = 0;

    public CustomInterceptor(UserAccountManager userAccountManager) {
        this.userAccountManager = userAccountManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Timber.i("CustomInterceptor %s", response.toString());
        // On 401, refresh the access token (at most 5 times in a row) and retry the request once
        if (response.code() == 401 && userAccountManager.isLogin() != -1 && failCount<5) {
            failCount++;
            // The refresh client is built by RESTAPI and gets its own CustomInterceptor, so a 401
            // on the refresh call itself also passes through this method.
            AuthorizationEndpoint auth_endpoint = RESTAPI.createService(AuthorizationEndpoint.class, userAccountManager);
            AccessToken accessToken = auth_endpoint.getAccessTokenRefresh("refresh_token", "Android", "<client_secret>",
                    userAccountManager.getAccessToken().getRefreshToken());
            // If no token comes back, failCount stays raised and the original 401 response is
            // returned.
            if(accessToken!=null){
                failCount = 0;
                Timber.i("CustomInterceptor %s", accessToken.toString());
                userAccountManager.setAccessToken(accessToken);
                Request newRequest = request.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer " + accessToken.getAccessToken())
                        .build();
                // The 401 answer is done with; closing it frees its connection for the retry.
                response.body().close();
                response = chain.proceed(newRequest);
            }
        }else {
            // Also runs once failCount reaches 5: the sixth 401 in a row resets the count to 0
            // without refreshing, so the next 401 tries a refresh again.
            failCount = 0;
        }
        return response;
    }


}
