/*
 * Posts a request off the main thread and reports only the success code and message found in the
 * reply to a StatusCallback. onFinish is called before sending, and onResult afterwards with "1"
 * if the reply parsed or "0" if anything threw.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.StatusCallback;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseStatusTask extends AsyncTask<String,String,String> {

    private StatusCallback listener;
    private RequestBody request;
    private String successCode = "0";
    private String message = "";

    public ResponseStatusTask(StatusCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = RequestHelper.send(AppState.baseUrl,request);

            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // Each element overwrites the pair, so the last one wins; an empty array keeps "0"
                // and an empty message.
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
