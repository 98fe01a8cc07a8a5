/*
 * Builds Retrofit service proxies over OkHttp with CustomInterceptor attached, so every service
 * created here refreshes its token on a 401. Also provides helpers for reading a raw response body
 * and for reacting to common RetrofitError cases. The base URL comes from the galvozo.api system
 * property when it is set, and from BASEURL otherwise.
 */
package at.galvozo.galvozo.api;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.ui.LoginActivity;
import at.galvozo.galvozo.util.UserAccountManager;

import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class RESTAPI {

    private final static String BASEURL = "https://apps.api-host.example/api/v1/";

    /**
     * Only static helpers; the class is not instantiated.
     */
    private RESTAPI() {}

    public static <S> S createService(Class<S> serviceClass, final UserAccountManager user, String url, final boolean needJson) {
        // Each service gets a new OkHttpClient, so no connection pool or interceptor is shared
        // between services created here.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(new CustomInterceptor(user));

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(new OkClient(okHttpClient));

        // The branch is chosen once, when the service is built, so a proxy built before login
        // keeps the header set without Authorization. In the first branch the token is read on
        // every request, so a token refreshed by CustomInterceptor is picked up.
        if (user.getAccessToken() != null) {
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // needJson only matters here; without a token the Accept header is always
                    // sent.
                    if(needJson)
                        request.addHeader("Accept", "application/json");
                    request.addHeader("Authorization", "Bearer " + user.getAccessToken().getAccessToken());
                }
            });
        } else {
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Accept", "application/json");
                }
            });
        }

        return builder.build().create(serviceClass);
    }

    public static <S> S createService(Class<S> serviceClass, UserAccountManager user) {
        return createService(serviceClass, user, System.getProperty("galvozo.api", BASEURL), true);
    }


    /**
     * Lines are joined without their line breaks. A null response or body gives an empty string,
     * and an IOException returns whatever was read before it.
     */
    public static String bodyAsString(Response response){
        if(response==null || response.getBody() == null)
            return "";
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns true only for a network failure, after showing a toast. A 401 logs the user out and
     * opens LoginActivity in a new task, but the method still returns false. A null context skips
     * both cases.
     */
    public static boolean checkIfNetworkError(RetrofitError error, Activity context) {
        boolean result = false;
        if (context != null && error.getKind() == RetrofitError.Kind.NETWORK) {
            Toast.makeText(context, context.getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
            result = true;
        } else if (context != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
            new UserAccountManager(context).logout();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return result;
    }
}
