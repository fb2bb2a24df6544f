/*
 * Stand-in for the Facebook SDK (not the real SDK): only the members Period28 calls, enough for its
 * Facebook sign-in to run end to end against a stand-in login screen and account.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request: answers, on the main thread, the requested fields of the token's account.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null) {
                    try {
                        me = new JSONObject();
                        String fields = parameters.getString("fields", "id,name");
                        for (String field : fields.split(",")) {
                            field = field.trim();
                            if (field.equals("id")) {
                                me.put("id", accessToken.getUserId());
                            } else if (field.equals("name")) {
                                me.put("name", accessToken.getName());
                            } else if (field.equals("email")) {
                                me.put("email", accessToken.getEmail());
                            }
                        }
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                callback.onCompleted(me, me == null ? null : new GraphResponse());
            }
        });
    }
}
