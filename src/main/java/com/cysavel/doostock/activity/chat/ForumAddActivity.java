/*
 * A form for creating a forum topic. The save action reads a title and content and writes them as
 * one new node under /doostock/forum-content, together with the signed-in user's uid, the name and
 * color from the Intent and a GMT+7 timestamp. The screen then closes in every case.
 * ForumMainActivity, which listens on that path, picks up the new topic.
 */
package com.cysavel.doostock.activity.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cysavel.doostock.R;
import com.cysavel.doostock.model.ForumFireModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class ForumAddActivity extends AppCompatActivity {

    private EditText edtTitle, edtContent;

    private String strUser, strColor;

    private DatabaseReference mDatabase;
    /**
     * Together these form the path /doostock/forum-content, the same one ForumMainActivity reads.
     */
    private String strDbApp, strDbClass;

    private void initView() {
        edtTitle = findViewById(R.id.edtTitle);
        edtContent = findViewById(R.id.edtContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doostock";
        strDbClass = "forum-content";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        initView();
        setupView();
        setTitle(R.string.title_add);
    }

    private void setupView() {
    }


    /**
     * Both fields must be non-empty, otherwise nothing is written. The screen still closes, so the
     * typed text is discarded.
     */
    private void saveDatabase() {

        // requireNonNull throws a NullPointerException when no user is signed in.
        String strUid = String.format("%s", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
        String strTitle = edtTitle.getText().toString();
        String strContent = edtContent.getText().toString();
        String strDate = currentDate();

        if (strTitle.length() > 0 && strContent.length() > 0) {

            // The key is created on the client without a write and becomes the topic's node name.
            String strKey = mDatabase.child(strDbApp).child(strDbClass).push().getKey();

            // The key is also stored inside the topic as its forum id, which ForumMainActivity
            // later passes on as "forum-id".
            ForumFireModel model = new ForumFireModel(strUid, strColor, strDate, strUser, strKey, strTitle, strContent);
            Map<String, Object> mapChat = model.toMap();

            Map<String, Object> mapFireChat = new HashMap<>();
            mapFireChat.put(String.format("/%s/%s/%s", strDbApp, strDbClass, strKey), mapChat);

            mDatabase.updateChildren(mapFireChat);
        }

        onBackPressed();

    }

    @NonNull
    @SuppressLint("SimpleDateFormat")
    private String currentDate() {
        java.util.Date date = new java.util.Date();
        TimeZone tzAsia = TimeZone.getTimeZone("GMT+7");

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/", Locale.getDefault());
        sdf1.setTimeZone(tzAsia);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());
        sdf2.setTimeZone(tzAsia);
        Integer intTHYear = Integer.parseInt(sdf2.format(date)) + 543;
        SimpleDateFormat sdf3 = new SimpleDateFormat(" HH:mm", Locale.getDefault());
        sdf3.setTimeZone(tzAsia);

        return String.format("%s%s%s", sdf1.format(date), intTHYear, sdf3.format(date));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Save writes the topic if both fields are filled, then closes; the up arrow only closes.
        if (id == R.id.action_save) {
            saveDatabase();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
