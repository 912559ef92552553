/*
 * Lists forum topics from /doostock/forum-content newest first, shows a banner ad, and opens
 * topics or the add form. loadDatabase attaches a child listener that puts each topic at the front
 * of listForumTitle, and a one-time value listener that ends the loading spinner. Tapping a topic
 * starts ForumNodeActivity with that topic's fields and the user name and color from this screen's
 * Intent. The add action passes the same name and color to ForumAddActivity, and onDestroy
 * detaches the child listener.
 */
package com.cysavel.doostock.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.cysavel.doostock.R;
import com.cysavel.doostock.adapter.ForumListAdapter;
import com.cysavel.doostock.model.ForumKeyModel;
import com.cysavel.doostock.model.ForumListModel;

import java.util.ArrayList;
import java.util.Collections;

public class ForumMainActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private AdView admobBannerForum;
    private ListView listViewForum;

    private String strColor, strUser;

    /**
     * Topics newest first; the adapter reads this list directly and click positions index it.
     */
    private ArrayList<ForumListModel> listForumTitle;
    private ForumListAdapter forumListAdapter;

    private DatabaseReference mDatabase;
    /**
     * Kept as fields so onDestroy can remove this listener from this query.
     */
    private Query query;
    private ChildEventListener childListener;
    private String strDbApp, strDbClass;

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        listViewForum = findViewById(R.id.listViewForum);
        admobBannerForum = findViewById(R.id.admobBannerForum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doostock";
        strDbClass = "forum-content";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();
        listForumTitle = new ArrayList<>();
        forumListAdapter = new ForumListAdapter(this, listForumTitle);

        initView();
        setupView();
        loadDatabase();
        loadAds();

        setTitle(R.string.title_forum);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops its updates.
        query.removeEventListener(childListener);
    }

    private void loadDatabase() {
        // Dismissed when the stored topics have been delivered, or when the read is cancelled.
        progressDialog.show();
        childListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildKey) {
                // The first topic also ends the wait, before the single value event arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Newest topic goes first: flip back, append, flip again
                ForumKeyModel model = snapshot.getValue(ForumKeyModel.class);
                // With [C, B, A] shown and D arriving: reverse gives [A, B, C], add gives [A, B,
                // C, D], and reversing again gives [D, C, B, A].
                Collections.reverse(listForumTitle);
                listForumTitle.add(new ForumListModel(model.getUid(), model.getColor(),
                        model.getDate(), model.getName(), model.getForum(), model.getTitle(),
                        model.getContent()));
                Collections.reverse(listForumTitle);
                forumListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            // Removals are ignored, including a topic leaving the 100-item window, so it stays
            // listed while the screen is open.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(ForumMainActivity.this, "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        };

        // Delivers the 100 newest topics by push key, oldest first; the reversing in onChildAdded
        // puts them newest first.
        query = mDatabase.child(strDbApp).child(strDbClass).limitToLast(100);
        query.addChildEventListener(childListener);
        // Called after the stored topics have been delivered, also when there are none.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void setupView() {
        listViewForum.setAdapter(forumListAdapter);
        // The position matches listForumTitle because the adapter shows that list in the same
        // order. The forum id is the push key that ForumAddActivity stored in the topic.
        listViewForum.setOnItemClickListener(((parent, view, position, id) -> {

            String strForum = listForumTitle.get(position).getForum();
            String strName = listForumTitle.get(position).getName();
            String strTitle = listForumTitle.get(position).getTitle();
            String strContent = listForumTitle.get(position).getContent();
            Intent intent = new Intent(ForumMainActivity.this, ForumNodeActivity.class);
            intent.putExtra("user", strUser);
            intent.putExtra("color", strColor);
            intent.putExtra("forum-id", strForum);
            intent.putExtra("forum-user", strName);
            intent.putExtra("forum-title", strTitle);
            intent.putExtra("forum-content", strContent);
            startActivity(intent);
            // Slides in from the right; onBackPressed plays the opposite animation on return.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }));
    }


    private void loadAds() {
        // A default request with no extra options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        admobBannerForum.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // A topic saved from ForumAddActivity arrives here through the child listener and appears
        // at the top.
        if (id == R.id.action_add) {
            Intent intent = new Intent(ForumMainActivity.this, ForumAddActivity.class);
            intent.putExtra("user", strUser);
            intent.putExtra("color", strColor);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
