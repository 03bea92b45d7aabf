/*
 * Does its network call and parsing in doInBackground and reports back in onPostExecute on the
 * main thread. The listener's onFinish is invoked in onPreExecute, before anything is sent. The
 * strings given to execute are ignored, since the request body comes in through the constructor.
 */
package app.remote.tasks;

import android.os.AsyncTask;

import app.callbacks.StatusCallback;

import com.dorvaza.utils.AppState;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a request and reads the success code and message of the reply
 */
public class StatusTask extends AsyncTask<String,String,String> {

    private RequestBody request;
    private StatusCallback listener;
    private String successCode = "0";
    private String message = "";

    public StatusTask(StatusCallback listener, RequestBody request) {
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
                // Later elements replace earlier values; for example, two entries leave the second
                // one's code and message. A missing key throws and yields "0".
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
