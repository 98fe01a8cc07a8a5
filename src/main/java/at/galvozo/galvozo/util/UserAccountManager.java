package at.galvozo.galvozo.util;

import android.content.Context;
import android.content.SharedPreferences;

import at.galvozo.galvozo.api.models.response.AccessToken;
import at.galvozo.galvozo.api.models.response.Userinfo;

import timber.log.Timber;

/**
 * Caches the stored login data in fields and reloads them whenever any preference in its file
 * changes.
 */
public class UserAccountManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** types of userlogin system -> 1: Expert, 2: Person **/
    public static final int TYPE_EXPERT     = 1;
    public static final int TYPE_PERSON     = 2;

    //data for shared preferences
    private static final String SHARE_PREF  = "at.galvozo.galvozo.util.UserAccountManager.SHARE_PREF";
    private static final String KEY_USERTYPE = "at.galvozo.galvozo.util.UserAccountManager.KEY_USERTYPE";
    private static final String KEY_USERINFO = "at.galvozo.galvozo.util.UserAccountManager.KEY_USERINFO";
    private static final String KEY_USERNAME = "at.galvozo.galvozo.util.UserAccountManager.KEY_USERNAME";
    private static final String KEY_TOKEN = "at.galvozo.galvozo.util.UserAccountManager.KEY_TOKEN";
    private static final String KEY_TAN = "at.galvozo.galvozo.util.UserAccountManager.KEY_USERTYPE";

    //private data
    SharedPreferences sharedPreferences;
    String userinfo;
    String username;
    int usertype;
    AccessToken accessToken;

    /**
     * Init an UserAccountManager
     * @param context
     */
    public UserAccountManager(Context context){
        sharedPreferences = context.getSharedPreferences(SHARE_PREF, Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Without this load the fields stay null until the first preference change.
        setData();
    }

    /**
     * @return -1 if not login, else the Usertype
     */
    public int isLogin(){
        // A stored user without a type still yields -1, since setData defaults usertype to -1.
        if(userinfo == null || userinfo.isEmpty())
            return -1;
        else
            return usertype;
    }

    /**
     * return the eid
     * @return (-1 if not a valid number or not set)
     */
    public int getEid(){
        int e_id = -1;
        try {
            // getEid and getGroup parse the same stored value; setUserInfo stores a group id for
            // experts and an exam id otherwise. Empty or non-numeric text gives -1.
            e_id = Integer.valueOf(userinfo);
        }catch(NumberFormatException ignore){}
        return e_id;
    }

    /**
     * @return the username
     */
    public String getUsername(){
        return username;
    }

    /**
     * returns the group saved in User Storage
     * @return (-1 if not a valid number or not set)
     */
    public int getGroup(){
        int group = -1;
        try {
            group = Integer.valueOf(userinfo);
        }catch(NumberFormatException ignore){}
        return group;
    }

    /**
     * @return the Access Token
     */
    public AccessToken getAccessToken(){
        return accessToken;
    }

    /**
     * sets the Acces Token
     * @param accessToken this
     */
    public void setAccessToken(AccessToken accessToken){
        this.accessToken = accessToken;
        // apply writes asynchronously; the field is set first so getAccessToken returns the new
        // token at once.
        sharedPreferences.edit().putString(KEY_TOKEN, accessToken.getJSON()).apply();
    }

    /**
     * Set the UserInfo after Success Login
     * @param userInfo
     * @param username
     */
    public void setUserInfo(Userinfo userInfo, String username){
        Timber.i(userinfo.toString());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any role other than "expert" is treated as a person.
        editor.putInt(KEY_USERTYPE, (userInfo.role.equals("expert")) ? TYPE_EXPERT : TYPE_PERSON);
        editor.putString(KEY_USERINFO, String.valueOf((userInfo.role.equals("expert")) ? userInfo.groupId : userInfo.getExamID()));
        editor.putString(KEY_USERNAME, username);
        // The cached fields are refreshed through the change listener, not directly here.
        editor.apply();
    }

    /**
     * Logout (clean Shared Preferences)
     */
    public void logout(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing empty strings before clearing notifies the listener for these keys, so isLogin
        // returns -1 afterwards.
        editor.putString(KEY_USERINFO, "");
        editor.putString(KEY_USERNAME, "");
        editor.commit();
        // clear removes every key in this file, including the token.
        editor.clear().commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Timber.i("onSharedPreferenceChanged");
        setData();
    }

    /**
     * Load the private data from the userinfo in shared preferences
     * if no userdata found -> userinfo and username = empty string
     */
    private void setData(){
        userinfo = sharedPreferences.getString(KEY_USERINFO, "");
        username = sharedPreferences.getString(KEY_USERNAME, "");
        usertype = sharedPreferences.getInt(KEY_USERTYPE, -1);
        accessToken = AccessToken.getTokenFromJSON(sharedPreferences.getString(KEY_TOKEN, ""));
    }

}
