/*
 * Sends the trimmed suggestion text with the stored user id as a "user_suggest" request through
 * StatusTask, then reacts to its reply. The screen closes only when the server reports success
 * "1"; every other outcome leaves the text in place so it can be sent again.
 */
package com.dorvaza.onlinemp3;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.StatusCallback;
import app.remote.tasks.StatusTask;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.LoginPrefs;

/**
 * Sends the user's suggestion to the server ("user_suggest") and shows its reply.
 */
public class SuggestionActivity extends AppCompatActivity {

    private ListActionHelper netUtils;
    private EditText suggestionText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setTitle(getString(R.string.drawer_suggest));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        netUtils = new ListActionHelper(this);
        suggestionText = findViewById(R.id.et_suggestion);
        sendButton = findViewById(R.id.button_suggestion_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestion();
            }
        });
    }

    /**
     * An empty suggestion is marked and nothing is sent.
     */
    private void sendSuggestion() {
        // Trimmed, so text made only of spaces counts as empty.
        String suggestion = suggestionText.getText().toString().trim();
        if (suggestion.isEmpty()) {
            suggestionText.setError(getString(R.string.err_enter_suggestion));
            return;
        }
        // No network shows a toast and sends nothing; the button stays enabled.
        if (!netUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        new StatusTask(new StatusCallback() {
            @Override
            public void onFinish() {
                // The send button is disabled here and turned back on at the start of onResult.
                sendButton.setEnabled(false);
            }

            @Override
            public void onResult(String s, String success, String msg) {
                sendButton.setEnabled(true);
                // An unauthorized reply opens the error dialog and keeps the screen open.
                if (s.equals("1") && success.equals("-1")) {
                    netUtils.showErrorDialog(getString(R.string.error_unauth_access), msg);
                } else if (s.equals("1")) {
                    Toast.makeText(SuggestionActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // Any other parsed reply shows the server's msg, but only success "1" closes
                    // the screen.
                    if (success.equals("1")) {
                        finish();
                    }
                } else {
                    // A status other than "1" means the request failed, so the generic server
                    // error is shown.
                    Toast.makeText(SuggestionActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, netUtils.buildRequest("user_suggest", 0, "", new LoginPrefs(this).getUserId(), "", "",
                suggestion, "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
