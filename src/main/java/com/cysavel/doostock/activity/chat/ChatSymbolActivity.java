/*
 * Runs the same chat screen as a room for one stock, whose messages live under
 * /doostock/chat-symbol/<symbol key>. The sender name and color come from default
 * SharedPreferences instead of the Intent, and the symbol comes from the "stock" Intent extra.
 * onCreate derives the key from the symbol before loadDatabase and the send handler use it, so
 * that order must be kept. One child listener appends each received message, and messages this
 * screen sends reach the list only through it. onDestroy detaches the listener.
 */
package com.cysavel.doostock.activity.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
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

public class ChatSymbolActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private ListView listViewChat;

    private ArrayList<ChatListModel> listComment;
    private ChatListAdapter chatListAdapter;

    private EditText edtComment;
    private Button btnSend;

    /**
     * strStockKey is strStock turned into a usable database child name; both reads and writes use
     * it.
     */
    private String strColor, strUser, strStock, strStockKey;

    private DatabaseReference mDatabase;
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

        strDbApp = "doostock";
        strDbClass = "chat-symbol";

        // Logged-in user
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences yield empty strings, which are stored in sent messages unchanged.
        strUser = prf.getString("loginUser", "");
        strColor = prf.getString("loginColor", "");

        // The extra must be present: if it is null, replaceAll below throws a
        // NullPointerException.
        strStock = getIntent().getStringExtra("stock");

        // The stock symbol is the screen title and, with each character that a database key
        // cannot hold made '_', the database child name.
        setTitle(strStock);
        strStockKey = strStock.replaceAll("[.#$\\[\\]/]", "_");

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
        // No spinner or error message here: the list just fills as children arrive, and a
        // cancelled read leaves it empty.
        childListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildKey) {

                // Each child under the stock's node becomes one ChatListModel appended at the end,
                // and the list then scrolls to it.
                ChatKeyModel model = snapshot.getValue(ChatKeyModel.class);
                listComment.add(new ChatListModel(model.getUid(),
                        model.getColor(), model.getDate(), model.getName(), model.getComment()));
                chatListAdapter.notifyDataSetChanged();
                listViewChat.smoothScrollToPosition(listComment.size() - 1);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            // Removals are ignored, including the oldest message leaving the 100-item window, so
            // the list keeps every message received while the screen is open.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Only the 100 newest messages for this stock, oldest first, followed by each new one.
        query = mDatabase.child(strDbApp).child(strDbClass).child(strStockKey).limitToLast(100);
        query.addChildEventListener(childListener);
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
        // Tapping a message appends " @name " after the typed text and puts the cursor at the end.
        // For example, "ok" and "Ann" give "ok @Ann ".
        listViewChat.setOnItemClickListener(((parent, view, position, id) -> {

            String strName = listComment.get(position).getName();
            String strComment = String.format("%s @%s ", edtComment.getText().toString(), strName);

            edtComment.setText(strComment);
            edtComment.setSelection(strComment.length());
        }));

        btnSend.setOnClickListener((view -> {

            // Throws a NullPointerException if no FirebaseAuth user is signed in.
            String strUid = String.format("%s", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
            String strComment = edtComment.getText().toString();
            String strDate = currentDate();

            // Empty text writes nothing and leaves the field unchanged.
            if (strComment.length() > 0) {

                // The key is created at the chat-symbol level, but here it only serves as a
                // unique, time-ordered name; it is used under the stock's node.
                String strKey = mDatabase.child(strDbApp).child(strDbClass).push().getKey();

                ChatFireModel model = new ChatFireModel(strUid, strColor, strDate, strUser, strComment);
                Map<String, Object> mapChat = model.toMap();

                Map<String, Object> mapFireChat = new HashMap<>();
                // The path includes the stock. For example, stock "ABC" writes to
                // /doostock/chat-symbol/ABC/<key>, and "AB.C" to /doostock/chat-symbol/AB_C/<key>.
                mapFireChat.put(String.format("/%s/%s/%s/%s", strDbApp, strDbClass, strStockKey, strKey), mapChat);

                // One write; the listener above then adds the message to the list, and the field
                // is cleared.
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
        // The up button also routes here, so both ways out play the same slide animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
