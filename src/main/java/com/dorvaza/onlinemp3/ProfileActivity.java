/*
 * Shows the logged-in user's profile as fetched from the server. onCreate checks the network,
 * builds a "user_profile" request that carries the stored user id, and runs ProfileTask. The task
 * posts the request to AppState.baseUrl off the main thread and reads the "ONLINE_MP3" array into
 * its own fields. onPostExecute then reads those fields on the main thread and either fills the
 * three text views, opens the unauthorized-access dialog or shows a toast. Without a network only
 * a toast appears and no request is made.
 */
package com.dorvaza.onlinemp3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.LoginPrefs;
import com.dorvaza.utils.RequestHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's name, email and phone from the server ("user_profile").
 */
public class ProfileActivity extends AppCompatActivity {

    private ListActionHelper netUtils;
    private TextView nameText, emailText, phoneText;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(getString(R.string.drawer_profile));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        netUtils = new ListActionHelper(this);
        nameText = findViewById(R.id.tv_profile_name);
        emailText = findViewById(R.id.tv_profile_email);
        phoneText = findViewById(R.id.tv_profile_phone);
        progressBar = findViewById(R.id.pb_profile);

        if (netUtils.isNetworkAvailable()) {
            // The user id from LoginPrefs goes in the fourth argument and the page is 0; every
            // other slot is left empty.
            new ProfileTask(netUtils.buildRequest("user_profile", 0, "",
                    new LoginPrefs(this).getUserId(), "", "", "", "", "", "", "", "", "", "", "",
                    "", "", null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the profile entry of the reply: success, msg, name, email, phone.
     */
    class ProfileTask extends AsyncTask<String, String, String> {

        private RequestBody request;
        /**
         * Starts at "0", so a reply with no entries or a failed request lands in the toast branch
         * of onPostExecute instead of filling the views.
         */
        private String successCode = "0";
        private String message = "";
        private String name = "", email = "", phone = "";

        ProfileTask(RequestBody request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONArray jsonArray = new JSONObject(RequestHelper.send(AppState.baseUrl, request))
                        .getJSONArray("ONLINE_MP3");
                // With several entries the last one wins; an empty array leaves the defaults in
                // place and still returns "1".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    // success and msg are required, and a missing one makes getString throw and
                    // the task return "0"; name, email and phone fall back to empty text.
                    successCode = objJson.getString("success");
                    message = objJson.getString("msg");
                    name = objJson.optString("name");
                    email = objJson.optString("email");
                    phone = objJson.optString("phone");
                }
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            // Example: if success is "-1" but msg is missing, successCode already holds "-1" when
            // the exception hits, so s is "0" and the dialog still opens with an empty message.
            if (s.equals("1") && successCode.equals("1")) {
                nameText.setText(name);
                emailText.setText(email);
                phoneText.setText(phone);
            } else if (successCode.equals("-1")) {
                netUtils.showErrorDialog(getString(R.string.error_unauth_access), message);
            } else {
                // A parsed reply shows the server's msg; an exception shows the generic server
                // error.
                Toast.makeText(ProfileActivity.this, s.equals("1") ? message : getString(R.string.err_server),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
