package com.dorvaza.onlinemp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.StringsCallback;
import app.remote.tasks.LoginAsync;

import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;
import com.dorvaza.utils.AppState;
import com.dorvaza.utils.ListActionHelper;
import com.dorvaza.utils.LoginPrefs;

/**
 * Email and password login through "user_login". Extra "from" is "" when opened by the splash,
 * which then goes on to the main screen; otherwise the screen just closes.
 */
public class LoginActivity extends AppCompatActivity {

    private ListActionHelper netUtils;
    private LoginPrefs loginPrefs;
    private EditText emailText, passwordText;
    private Button loginButton;
    private TextView messageText;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login));

        netUtils = new ListActionHelper(this);
        loginPrefs = new LoginPrefs(this);
        from = getIntent().getStringExtra("from");

        emailText = findViewById(R.id.et_login_email);
        passwordText = findViewById(R.id.et_login_password);
        messageText = findViewById(R.id.tv_login_msg);
        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.button_login_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    /**
     * An empty field is marked and nothing is sent.
     */
    private void attemptLogin() {
        final String email = emailText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (email.isEmpty()) {
            emailText.setError(getString(R.string.err_enter_email));
            emailText.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordText.setError(getString(R.string.err_enter_password));
            passwordText.requestFocus();
            return;
        }
        if (!netUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        new LoginAsync(new StringsCallback() {
            @Override
            public void onFinish() {
                loginButton.setEnabled(false);
                messageText.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String s, String success, String msg, String userId, String userName) {
                loginButton.setEnabled(true);
                if (s.equals("1") && success.equals("1")) {
                    loginPrefs.saveLogin(userId, email, password);
                    AppState.isLoggedIn = true;
                    if (!msg.isEmpty()) {
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    leave();
                } else {
                    messageText.setText(s.equals("1") ? msg : getString(R.string.err_server));
                    messageText.setVisibility(View.VISIBLE);
                }
            }
        }, netUtils.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "",
                email, password, "", "", "", "", null)).execute();
    }

    /** From the splash the main screen follows; from the app the screen below is shown again. */
    private void leave() {
        if ("".equals(from)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
