/*
 * Sends three sign-in requests as form-encoded POSTs through one helper: email and password,
 * Facebook token and user id, or Google token. Every request also carries the device name and OS
 * version. The response body comes back as text, and any IOException comes back as null, so
 * callers must check for it. The call blocks on the network, which Android does not allow on the
 * main thread.
 */
package org.prinevik;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.utils.Utils;

/**
 * Sign-in requests to the accounts server. Each returns the server's JSON text, or null when the
 * request fails.
 */
public class ServerRequestsManager {

    private static final String LOGIN_URL = "https://m.tracker.example/login.php?json";
    private static final String FACEBOOK_LOGIN_URL = "https://m.tracker.example/facebook-login.php?json";
    private static final String GOOGLE_PLUS_LOGIN_URL = "https://m.tracker.example/google-login.php?json";

    public String trySignInViaUser(Context context, String username, String password) {
        return post(LOGIN_URL, "email", username, "password", password);
    }

    public String trySignInViaFacebook(Context context, AccessToken accessToken) {
        // accessToken must not be null.
        return post(FACEBOOK_LOGIN_URL, "token", accessToken.getToken(), "user_id", accessToken.getUserId());
    }

    public String trySignInViaGooglePlus(String token) {
        return post(GOOGLE_PLUS_LOGIN_URL, "token", token);
    }

    /**
     * Posts the name and value pairs, with the device's name and OS version, URL-encoded as UTF-8.
     */
    private String post(String address, String... pairs) {
        try {
            StringBuilder data = new StringBuilder();
            // pairs holds names at even and values at odd positions, and an odd count throws
            // ArrayIndexOutOfBoundsException. Names go in as given and only values are encoded.
            // For example, "email" with "a b@c" becomes "email=a+b%40c&", and the device and os
            // fields follow.
            for (int i = 0; i < pairs.length; i += 2) {
                data.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
            }
            data.append("device=").append(URLEncoder.encode(Utils.getDeviceName(), "UTF-8"))
                    .append("&os=").append(URLEncoder.encode(Utils.getDeviceOSVersion(), "UTF-8"));

            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            // Getting the output stream opens the connection, and the request body is written to
            // it.
            DataOutputStream request = new DataOutputStream(conn.getOutputStream());
            request.writeBytes(data.toString());
            request.flush();
            request.close();

            // getInputStream throws IOException for HTTP error statuses such as 4xx and 5xx, so
            // those return null too.
            String response = Utils.convertInputStreamToString(conn.getInputStream());
            Log.i("Response from Server: ", response);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
