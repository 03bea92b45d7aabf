/*
 * Sends a user_login request and reports the server's answer to a StringsCallback. doInBackground
 * reads the "ONLINE_MP3" array and copies success, msg, user_id and name from each entry into the
 * fields, so with several entries the last one wins. onPostExecute passes the status ("1" parsed,
 * "0" on any exception) with those four values.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.StringsCallback;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a user_login request; reports the status, message, user id and user name.
 */
public class LoginAsync extends AsyncTask<String, String, String> {

    private StringsCallback listener;
    private RequestBody request;
    /**
     * These defaults are what the listener gets when the array is empty or the request fails
     * before the first entry is read.
     */
    private String successCode = "0";
    private String message = "";
    private String userId = "";
    private String userName = "";

    public LoginAsync(StringsCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl, request);

            JSONArray jsonArray = new JSONObject(json).getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                successCode = objJson.getString("success");
                message = objJson.getString("msg");
                // only a successful login carries the user
                userId = objJson.optString("user_id", "");
                userName = objJson.optString("name", "");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onFinish();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s, successCode, message, userId, userName);
        super.onPostExecute(s);
    }
}
