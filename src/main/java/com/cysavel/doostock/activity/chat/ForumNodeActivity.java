/*
 * Shows one forum post with its comment thread and lets the signed-in user add comments to it.
 * onCreate reads the post and user values from the launching Intent, binds the views, puts the
 * post text into edtContent, then attaches a child listener under
 * doostock/forum-comment/<forum-id>. Each child that listener reports is appended to listComment,
 * which ChatListAdapter renders. A comment sent from this screen is written to that same node and
 * reaches the list only through the listener, not by a local add. onDestroy detaches the listener,
 * so loadDatabase must have run before the screen is destroyed.
 */
package com.cysavel.doostock.activity.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cysavel.doostock.R;
import com.cysavel.doostock.adapter.ChatListAdapter;
import com.cysavel.doostock.model.ChatFireModel;
import com.cysavel.doostock.model.ChatKeyModel;
import com.cysavel.doostock.model.ChatListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class ForumNodeActivity extends AppCompatActivity {
    // firebase
    private ProgressDialog progressDialog;
    /**
     * Root reference. The read path built with child calls and the slash-joined write key must
     * both name doostock/forum-comment/<forum-id>, or sent comments never reach the listener.
     */
    private DatabaseReference mDatabase;
    /**
     * Keeps the exact reference the listener was added to, because removeEventListener needs the
     * same reference and listener pair.
     */
    private DatabaseReference commentRef;
    /**
     * Held as a field so onDestroy can pass the same instance back for removal.
     */
    private ChildEventListener childEventListener;
    // value
    private String strColor;
    private String strUser;
    /**
     * Fixed in onCreate and used as the first two path segments, both when reading and when
     * writing comments.
     */
    private String strDbApp, strDbClass;
    /**
     * Filled from Intent extras. strForumID names the comment node and strForumUser becomes the
     * screen title.
     */
    private String strForumID,strForumUser,strForumTitle,strForumContent;
    // array
    private ArrayList<ChatListModel> listComment;
    /**
     * Built over listComment itself, so an append followed by notifyDataSetChanged shows the new
     * row without resetting the adapter.
     */
    private ChatListAdapter chatListAdapter;
    // view
    private AdView admobBanner;
    private EditText edtContent, edtChat;
    private ListView listViewChat;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_node);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        strDbApp = "doostock";
        strDbClass = "forum-comment";
        // receive value
        Intent intent = getIntent();
        strUser = intent.getStringExtra("user");
        strColor = intent.getStringExtra("color");
        strForumID = intent.getStringExtra("forum-id");
        strForumUser = intent.getStringExtra("forum-user");
        strForumTitle = intent.getStringExtra("forum-title");
        strForumContent = intent.getStringExtra("forum-content");
        // initialize log fire
        mDatabase = FirebaseDatabase.getInstance().getReference();
        listComment = new ArrayList<>();
        // Created before setupView, which attaches it to the ListView.
        chatListAdapter = new ChatListAdapter(getActivity(), listComment);
        //-------------------------------------------------------------
        initView();
        //-------------------------------------------------------------
        setupView();
        //-------------------------------------------------------------
        String strNode = strForumTitle + "\n" + strForumContent;
        // Title and body share one field, with the title on the first line.
        edtContent.setText(strNode);
        setTitle(strForumUser);
        //-------------------------------------------------------------
        loadDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops its updates.
        commentRef.removeEventListener(childEventListener);
    }

    /**
     * Firebase calls onChildAdded once for each child already stored, in key order, and then once
     * for each new child. Because push keys sort by creation time, comments arrive oldest first.
     */
    private void loadDatabase(){
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Maps the child's fields onto ChatKeyModel, then copies them into a ChatListModel
                // in the order uid, color, date, name, comment.
                ChatKeyModel model = dataSnapshot.getValue(ChatKeyModel.class);
                listComment.add(new ChatListModel(
                        model.getUid(),
                        model.getColor(),
                        model.getDate(),
                        model.getName(),
                        model.getComment()));
                chatListAdapter.notifyDataSetChanged();
                // Scrolls to the last index after every append so the newest comment stays in
                // view. Size is at least 1 here because an item was just added.
                listViewChat.smoothScrollToPosition(listComment.size()-1);
            }

            // Edits, removals and moves are ignored, so the list only grows while the screen is
            // open.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            // A cancelled read leaves the list as it is and shows nothing to the user.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        commentRef = mDatabase.child(strDbApp).child(strDbClass).child(strForumID);
        commentRef.addChildEventListener(childEventListener);
    }


    // date as dd/MM/yyyy HH:mm in GMT+7 with the Buddhist Era year
    private String currentDate() {
        // The string is built from three formatters because a pattern cannot add the 543-year
        // offset. All three format the same Date in the same zone so the parts agree, giving
        // day/month/, then the shifted year, then a space and HH:mm.
        final Date dateStamp = new Date();
        final TimeZone timeZone = TimeZone.getTimeZone("GMT+7");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfYY = new SimpleDateFormat("yyyy", Locale.getDefault());
        sdfYY.setTimeZone(timeZone);
        // Parses the four-digit year, adds 543, and the result is joined in as a plain integer.
        Integer integerYY = Integer.parseInt(sdfYY.format(dateStamp)) + 543;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfhmm = new SimpleDateFormat(" HH:mm", Locale.getDefault());
        sdfhmm.setTimeZone(timeZone);
        return String.format("%s%s%s", sdf.format(dateStamp), integerYY, sdfhmm.format(dateStamp));
    }

    private void initView() {
        progressDialog = new ProgressDialog(ForumNodeActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // view
        listViewChat = findViewById(R.id.listViewChat);

        edtContent = findViewById(R.id.edtContent);

        edtChat = findViewById(R.id.edtChat);
        btnSend = findViewById(R.id.btnSend);

    }

    private void setupView(){
        listViewChat.setAdapter(chatListAdapter);
        // Tapping a row appends " @name " to the current text and puts the cursor at the end. For
        // example, text "hi" and the name "trader" give "hi @trader ".
        listViewChat.setOnItemClickListener((adapterView, view, position, id)-> {
            final String strName = listComment.get(position).getName();
            String strText = String.format("%s @%s ",edtChat.getText().toString(),strName);
            edtChat.setText(strText);
            edtChat.setSelection(strText.length());
        });
        //-------------------------------------------------------------
        btnSend.setOnClickListener(view-> {
            // requireNonNull throws if no user is signed in, so this handler assumes sign-in
            // happened before this screen opened.
            final String strUid = String.format("%s", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
            final String strComment = edtChat.getText().toString();
            String strDate = currentDate();
            //--
            if( strComment.length() > 0 ) {
                // push().getKey() creates a unique, time-ordered key on the device without a
                // network round trip. The write path built below uses the same segments as
                // commentRef.
                String key = mDatabase.child(strDbApp).child(strDbClass).child(strForumID).push().getKey();
                ChatFireModel chatFireModel = new ChatFireModel(
                        strUid,
                        strColor,
                        strDate,
                        strUser,
                        strComment
                );
                Map<String, Object> postValues = chatFireModel.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(String.format("/%s/%s/%s/%s",strDbApp,strDbClass,strForumID,key), postValues);
                // The write is not awaited. The input is cleared at once, and the new comment
                // shows up when the listener reports the child.
                mDatabase.updateChildren(childUpdates);
                //--
                edtChat.setText("");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up button goes through onBackPressed so it gets the same slide-out animation.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the override applies to
        // this exit.
        slideActivitySlideOut();
    }

    //    ----- Method for slide activity to left -----
    private void slideActivitySlideOut() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //    ----- Method to get the context ----
    private Context getActivity() {
        // Supplies this activity as the Context the adapter is built with.
        return ForumNodeActivity.this;
    }

}
