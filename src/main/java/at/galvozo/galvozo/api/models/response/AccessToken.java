package at.galvozo.galvozo.api.models.response;

import com.google.gson.Gson;

/**
 * Token from the /auth calls. The field names are the JSON keys.
 */
public class AccessToken {

    public String access_token;
    public String token_type;
    public long expires_in;
    public String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getJSON() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for an empty string, which is what UserAccountManager reads before the first
     * login.
     */
    public static AccessToken getTokenFromJSON(String json) {
        return new Gson().fromJson(json, AccessToken.class);
    }
}
