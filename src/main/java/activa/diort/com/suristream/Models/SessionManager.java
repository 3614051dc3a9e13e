package activa.diort.com.suristream.Models;

import activa.diort.com.suristream.LoginActivity;
import activa.diort.com.suristream.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref file name
    public static final String PREF_NAME = Utility.SharePrefFile;

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // Session keys (public to access from outside)
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SURNAME = "surname";
    public static final String KEY_TITLE = "title";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_IdUsuario = "1";
    public static final String KEY_ACTIVE_URL = "active_url";
    public static final String KEY_LAST_CHANNEL = "last_channel";
    public static final String KEY_BACK_LOGIN = "back_login";
    public static final String KEY_DEBUG_FLAG = "debug_flag";
    public static final String KEY_PROFILE_ID = "profile_id";


    // Constructor
    public SessionManager(Context context){
        // The editor is created once and reused, so every setter writes through the same pending
        // batch until commit.
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    //Create login session
    public void createLoginSession(String email, String name, String surname, String title, String logo){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing name
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_SURNAME, surname);
        // Logo is accepted but never stored; only name, surname, email and title are written.
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_TITLE, title);

        // commit changes
        editor.commit();
    }




    /**
     * The profile id is stored apart from the login data and survives a new createLoginSession
     * until logoutUser clears everything.
     */
    public void setProfile(int id) {
        editor.putInt(KEY_PROFILE_ID, id);
        // commit changes
        editor.commit();
    }



    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }

    }


    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Missing keys come back as null values in the map, never as absent entries.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_TITLE, pref.getString(KEY_TITLE, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        // KEY_IdUsuario is the literal key "1"; createLoginSession never stores it, so this entry
        // stays null unless written elsewhere.
        user.put(KEY_IdUsuario, pref.getString(KEY_IdUsuario, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing wipes every key in the file, including the profile id and debug flag, not only
        // the login fields.
        editor.commit();
    }


    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // Defaults to false, so a fresh install or a cleared file counts as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
