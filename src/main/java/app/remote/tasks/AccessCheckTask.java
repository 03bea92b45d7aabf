/*
 * Sends an access_check request in the background and reports the outcome through a
 * ResultCallback. onPreExecute calls the callback's onFinish before the request starts.
 * onPostExecute passes "1" when the reply was received and parsed, or "0" on any exception,
 * together with the success code and message read from the reply.
 */
package app.remote.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.callbacks.ResultCallback;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server whether the app may use it ("access_check"); a status of "-1" means refused.
 */
public class AccessCheckTask extends AsyncTask<String, String, String> {

    private ResultCallback listener;
    private String successCode = "0";
    private String message = "";

    public AccessCheckTask(Context context, ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,
                    new FormBody.Builder().add("method", "access_check").add("page", "0").build());

            JSONArray jsonArray = new JSONObject(json).getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            // Each entry in ONLINE_MP3 overwrites successCode and message, so the last entry wins.
            // An empty array leaves the defaults "0" and "".
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                successCode = objJson.getString("success");
                message = objJson.getString("msg");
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
        listener.onResult(s, successCode, message);
        super.onPostExecute(s);
    }
}
