/*
 * Shows a shared chat room stored under /doostock/chat in a Firebase Realtime Database and lets
 * the signed-in user post to it. onCreate reads the sender name and color from the Intent and
 * creates the list and adapter. It then calls initView, setupView and loadDatabase in that order,
 * because the last two use the views and dialog that initView creates. loadDatabase appends each
 * message the query reports to listComment, which the adapter displays. Sending only writes to the
 * database, and the new message reaches the screen through that same listener; onDestroy detaches
 * it.
 */
package com.cysavel.doostock.activity.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.cysavel.doostock.R;
import com.cysavel.doostock.adapter.ChatListAdapter;
import com.cysavel.doostock.model.ChatFireModel;
import com.cysavel.doostock.model.ChatKeyModel;
import com.cysavel.doostock.model.ChatListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class ChatActivity extends AppCompatActivity {

    /**
     * Spinner shown while the first batch of messages loads; the user cannot dismiss it.
     */
    private ProgressDialog progressDialog;

    private ListView listViewChat;

    /**
     * Messages in arrival order, shared with chatListAdapter; only onChildAdded adds to it.
     */
    private ArrayList<ChatListModel> listComment;
    private ChatListAdapter chatListAdapter;

    private EditText edtComment;
    private Button btnSend;

    /**
     * Sender color and display name copied into every message this screen posts.
     */
    private String strColor, strUser;

    private DatabaseReference mDatabase;
    /**
     * The query and listener are kept as fields so onDestroy can detach this listener from this
     * query.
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

        listViewChat = findViewById(R.id.listViewChat);
        edtComment = findViewById(R.id.edtComment);
        btnSend = findViewById(R.id.btnSend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Together these form the path /doostock/chat, used both for reading and for writing.
        strDbApp = "doostock";
        strDbClass = "chat";

        // Intent
        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        // Database.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        listComment = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(this, listComment);

        initView();
        setupView();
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
        query.removeEventListener(childListener);
    }

    private void loadDatabase() {
        // Dismissed when the stored messages have been delivered, or when the read is cancelled.
        progressDialog.show();
        childListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildKey) {
                // The first message also ends the wait, so the spinner can close before the single
                // value event below arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // getValue maps the child's fields onto ChatKeyModel; they are then copied into a
                // ChatListModel for the adapter.
                ChatKeyModel model = snapshot.getValue(ChatKeyModel.class);
                listComment.add(new ChatListModel(model.getUid(),
                        model.getColor(), model.getDate(), model.getName(), model.getComment()));
                chatListAdapter.notifyDataSetChanged();
                // Messages are appended, so the last position is the newest message.
                listViewChat.smoothScrollToPosition(listComment.size() - 1);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            // When a newer message pushes the oldest out of the 100-item window, the query reports
            // a removal here. Nothing is done, so the list keeps every message received while the
            // screen is open.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(ChatActivity.this, "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        };

        // Push keys sort by creation time, so limitToLast(100) yields the 100 newest messages,
        // oldest first, followed by each new one as it is written.
        query = mDatabase.child(strDbApp).child(strDbClass).limitToLast(100);
        query.addChildEventListener(childListener);
        // Called after the stored messages have been delivered, also when there are none.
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


    private void setupView() {
        listViewChat.setAdapter(chatListAdapter);
        // Tapping a message appends a mention of its sender and moves the cursor to the end. With
        // "hi" typed and sender "Bob", the field becomes "hi @Bob ".
        listViewChat.setOnItemClickListener(((parent, view, position, id) -> {

            String strName = listComment.get(position).getName();
            String strComment = String.format("%s @%s ", edtComment.getText().toString(), strName);

            edtComment.setText(strComment);
            edtComment.setSelection(strComment.length());
        }));

        btnSend.setOnClickListener((view -> {

            // requireNonNull throws a NullPointerException when no user is signed in, so sending
            // requires a signed-in FirebaseAuth user.
            String strUid = String.format("%s", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
            String strComment = edtComment.getText().toString();
            String strDate = currentDate();

            // With an empty field nothing is written and the field is left as it is.
            if (strComment.length() > 0) {

                // push().getKey() creates a new unique, time-ordered key on the client without
                // writing anything; the new message node takes this key as its name.
                String strKey = mDatabase.child(strDbApp).child(strDbClass).push().getKey();

                ChatFireModel model = new ChatFireModel(strUid, strColor, strDate, strUser, strComment);
                Map<String, Object> mapChat = model.toMap();

                Map<String, Object> mapFireChat = new HashMap<>();
                mapFireChat.put(String.format("/%s/%s/%s", strDbApp, strDbClass, strKey), mapChat);

                // A single multi-path update stores the message map at /doostock/chat/<key>. The
                // listener in loadDatabase then delivers it back and adds it to the list.
                mDatabase.updateChildren(mapFireChat);

                edtComment.setText("");
            }

        }));
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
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
