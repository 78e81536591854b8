/*
 * A feedback form with mail, title and message fields, plus a send item in the toolbar menu. On
 * tablets the screen is locked to landscape. Sending checks the message length, then writes one
 * record to the Firebase Realtime Database under Feedbacks while a progress dialog is shown. The
 * dialog is closed and the screen finishes when the write completes.
 */
package com.obrilio.batak;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.FirebaseDatabase;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.HashMap;

public class FeedbackActivity extends AppCompatActivity {

    public static final String TAG = "FeedbackActivity";
    private EditText mailET;
    private EditText titleET;
    private EditText messageET;
    private ProgressDialog progressDialog;

    private static void hideKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only tablets are forced to landscape; phones keep the orientation declared elsewhere.
        if (ScreenUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.feedback_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_wht_32cv_24dp));
        // The toolbar back arrow closes the form without sending.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after setContentView, otherwise findViewById returns null for all three fields.
        setViews();
    }

    private void setViews() {
        mailET = findViewById(R.id.mailET);
        titleET = findViewById(R.id.titleET);
        messageET = findViewById(R.id.messageET);
    }

    private void postFeedback() {
        // A message of 20 characters or fewer shows a warning toast. This means exactly 20
        // characters is also rejected. A longer one is stored under Feedbacks, keyed by its time,
        // and the screen closes once it is written.
        if (messageET.getText().toString().length() <= 20) {
            BaseActivity.showToast(this, "Lütfen, en az 20 karakter giriniz.", BaseActivity.ALERT);
        } else {
            progressDialog = ProgressDialog.show(this, null, "Gönderiliyor...");
            // The same millisecond timestamp is used both as the child key and as the stored time
            // value, so records sort by send time.
            long time = System.currentTimeMillis();
            HashMap<String, Object> feedback = new HashMap<>();
            feedback.put("mail", mailET.getText().toString());
            feedback.put("title", titleET.getText().toString());
            feedback.put("message", messageET.getText().toString());
            feedback.put("time", time);
            FirebaseDatabase.getInstance().getReference().child("Feedbacks").child(String.valueOf(time))
                    .setValue(feedback).addOnCompleteListener(this, task -> {
                        progressDialog.dismiss();
                        finish();
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the send action as handled; other items go to the default handling.
        if (id == R.id.action_send) {

            postFeedback();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
