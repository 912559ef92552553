/*
 * Shows and edits the user's note for one stock symbol, passed in the "symbol" extra. Notes live
 * in the Realm database "doostockuser" as Note objects keyed by an integer number and matched by
 * symbol. The text is loaded into the edit field on open and written back when the save menu item
 * is chosen. Saving also copies the text into default SharedPreferences under "note-" plus the
 * symbol. It then returns the text to the caller in the "note" result extra, shows a toast and
 * closes the screen.
 */
package com.cysavel.doostock.activity.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.realm.Note;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class NoteActivity extends AppCompatActivity {

    private AdView admobBannerNote;
    private String symbol;
    private EditText edtNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        symbol = getIntent().getStringExtra("symbol");
        setTitle(String.format("%s %s", symbol, getString(R.string.note)));

        initView();
        setupView();

        loadAds();
        loadNoteData();
    }

    private void initView() {
        admobBannerNote = findViewById(R.id.admobBannerNote);
        edtNote = findViewById(R.id.edtNote);
    }

    private void setupView() {
    }

    /**
     * Reads the first Note whose symbol matches; with none, the edit field keeps whatever text the
     * layout gives it.
     */
    private void loadNoteData() {
        Realm realm;
        try {
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostockuser").build();
            realm = Realm.getInstance(config);
        } catch (Exception e) {
            // Same fallback as when saving: if opening fails, the database is reopened with
            // deleteRealmIfMigrationNeeded, which discards stored notes when the schema has
            // changed.
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostockuser").deleteRealmIfMigrationNeeded().build();
            realm = Realm.getInstance(config);
        }
        RealmQuery<Note> query = realm.where(Note.class);
        query.equalTo("symbol", symbol);
        RealmResults<Note> noteRealmResults = query.findAll();
        if (noteRealmResults.size() > 0) {
            Note n = noteRealmResults.get(0);
            String note = n.getNote();
            if (note.length() < 1) note = "";
            edtNote.setText(note);
        }
        // Each method opens and closes its own instance; the note text was copied into the field
        // before this point, so nothing from the closed Realm is used afterwards.
        realm.close();
    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerNote.loadAd(adRequest);
    }

    /**
     * The steps run in order: the result intent is set before onBackPressed finishes the activity,
     * because a result set after finishing is not delivered.
     */
    private void saveNote() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // For example symbol "ABC" is stored under the key "note-ABC".
        editor.putString(String.format("note-%s", symbol), edtNote.getText().toString());
        editor.apply();

        Realm realm;
        try {
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostockuser").build();
            realm = Realm.getInstance(config);
        } catch (Exception e) {
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostockuser").deleteRealmIfMigrationNeeded().build();
            realm = Realm.getInstance(config);
        }

        RealmQuery<Note> query = realm.where(Note.class);
        query.equalTo("symbol", symbol);
        RealmResults<Note> noteRealmResults = query.findAll();
        // An existing note is edited in place, only the first match if several share the symbol;
        // otherwise a new Note gets the next key, the current maximum plus one, or 1 when the
        // table is empty.
        if (noteRealmResults.size() > 0) {
            Note n = noteRealmResults.get(0);
            realm.beginTransaction();
            n.setNote(edtNote.getText().toString());
            realm.commitTransaction();
        } else {
            Number maxNumber = realm.where(Note.class).max("number");
            int number;
            if (maxNumber == null) number = 1;
            else number = maxNumber.intValue() + 1;
            realm.beginTransaction();
            // createObject with a key value fails if that key already exists, which taking the
            // maximum plus one avoids.
            Note n = realm.createObject(Note.class, number);
            n.setSymbol(symbol);
            n.setNote(edtNote.getText().toString());
            realm.commitTransaction();
        }
        realm.close();

        Intent intent = new Intent();
        intent.putExtra("note", edtNote.getText().toString());
        setResult(RESULT_OK, intent);
        Toast.makeText(this, "บันทึกข้อมูลเรียบร้อย", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    private void sendMessage() {
        Intent intent = new Intent("new-note");
        intent.putExtra("note", edtNote.getText().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The up arrow goes back without saving; only the save item writes the note.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            saveNote();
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
