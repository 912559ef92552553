/*
 * Looks up one stock's listing fields in the local stock store and its saved note in the user
 * store, renders them into two text views, and lets the menu toggle a star, open chat or hand the
 * rendered text to the more screen. Every store access opens its own Realm through openRealm and
 * closes it before returning, so no Realm object outlives the method that read it. strCompany,
 * strWebsite and strData are filled once by loadStock in onCreate and read later by toggleStar and
 * the more menu item. The star label is recomputed from the store each time the menu is prepared.
 */
package com.cysavel.doostock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.chat.ChatSymbolActivity;
import com.cysavel.doostock.activity.old.MoreActivity;
import com.cysavel.doostock.app.BusProvider;
import com.cysavel.doostock.realm.NewStock;
import com.cysavel.doostock.realm.Note;
import com.cysavel.doostock.realm.Star;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * Shows the stored fields and the note of the stock named by the "symbol" extra. Its menu stars or
 * unstars the stock, opens the stock's chat room and opens the more menu.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * These defaults hold when the store has no row for the symbol: a new star gets an empty
     * company and the more screen gets "-" as website. strData stays null until loadStock runs.
     */
    private String symbol, strCompany = "", strWebsite = "-", strData;
    private TextView tvDetail, tvNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The action bar can be absent under a theme without one, so the up arrow is set only when
        // it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Every lookup, the star and both outgoing screens key on this extra.
        symbol = getIntent().getStringExtra("symbol");
        setTitle(symbol);

        tvDetail = findViewById(R.id.tvDetail);
        tvNote = findViewById(R.id.tvNote);

        // loadStock must run here, before any menu action, because toggleStar and the more item
        // read the fields it fills.
        loadStock();
        loadNote();

        // MainActivity shows the full-screen ad, if its 24-hour window allows.
        BusProvider.getInstance().post("show-full-ads");
    }

    /**
     * Each caller gets its own instance and must close it. If opening with the plain configuration
     * throws, the second attempt lets Realm delete the file and start empty when the stored schema
     * no longer matches, so a schema change costs that store's rows instead of stopping the
     * screen. A failure on the second try still propagates.
     */
    private Realm openRealm(String name) {
        try {
            return Realm.getInstance(new RealmConfiguration.Builder().name(name).build());
        } catch (Exception e) {
            return Realm.getInstance(new RealmConfiguration.Builder().name(name).deleteRealmIfMigrationNeeded().build());
        }
    }

    /**
     * The shown text is also the "data" that MoreActivity translates and shares.
     */
    private void loadStock() {
        // With no matching row the shown text, and so the data passed to the more screen, is the
        // bare symbol.
        strData = symbol;
        Realm realm = openRealm("doostock210707");
        RealmResults<NewStock> r = realm.where(NewStock.class).equalTo("symbol", symbol).findAll();
        // Symbol is not the primary key, so several rows can match; only the first is shown.
        if (r.size() > 0) {
            NewStock n = r.get(0);
            strCompany = n.getCompany();
            strWebsite = n.getWebsite();
            // Ten values fill nine labelled lines: symbol and company come first without labels,
            // and address and zipcode share one line separated by a space.
            strData = String.format("%s\n%s\nตลาด: %s\nกลุ่มอุตสาหกรรม: %s\nหมวดธุรกิจ: %s\nที่อยู่: %s %s\nโทรศัพท์: %s\nโทรสาร: %s\nเว็บไซต์: %s",
                    symbol, n.getCompany(), n.getMarket(), n.getIndustry(), n.getCategory(), n.getAddress(),
                    n.getZipcode(), n.getTelephone(), n.getFax(), n.getWebsite());
        }
        // Every getter is called before close, because a closed Realm's objects can no longer be
        // read; only plain Strings are kept past this point.
        realm.close();
        tvDetail.setText(strData);
    }

    private void loadNote() {
        Realm realm = openRealm("doostockuser");
        RealmResults<Note> r = realm.where(Note.class).equalTo("symbol", symbol).findAll();
        // Only the first note for the symbol is shown; with none, tvNote keeps whatever the layout
        // gives it.
        if (r.size() > 0) tvNote.setText(r.get(0).getNote());
        realm.close();
    }

    /**
     * Runs on each menu preparation, so the label always comes from the store rather than a cached
     * flag.
     */
    private boolean isStarred() {
        Realm realm = openRealm("doostockuser");
        boolean starred = realm.where(Star.class).equalTo("symbol", symbol).findAll().size() > 0;
        realm.close();
        return starred;
    }

    private void toggleStar() {
        Realm realm = openRealm("doostockuser");
        // Deleting all matches rather than one means duplicate stars for the symbol all go in a
        // single toggle.
        RealmResults<Star> stars = realm.where(Star.class).equalTo("symbol", symbol).findAll();
        // Deletes and creates must sit inside a write transaction; the commit makes them visible
        // to other Realm instances.
        realm.beginTransaction();
        if (stars.size() > 0) {
            stars.deleteAllFromRealm();
        } else {
            Star star = realm.createObject(Star.class);
            star.setSymbol(symbol);
            // Company comes from loadStock, so it is empty when the stock has no stored row.
            star.setCompany(strCompany);
        }
        realm.commitTransaction();
        realm.close();
        // Posting after the commit means any subscriber that rereads the store sees the new state;
        // invalidateOptionsMenu then reruns onPrepareOptionsMenu to flip the star label.
        BusProvider.getInstance().post("refresh-fav");
        invalidateOptionsMenu();
    }

    /**
     * ChatSymbolActivity's send needs a signed-in user, so nobody signed in means an anonymous
     * sign-in first, as LoginFragment does.
     */
    private void openChat() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null) {
            startChat();
        } else {
            // Binding the listener to this activity ties it to the activity's lifecycle; on
            // failure no chat opens and a short toast is shown instead.
            auth.signInAnonymously().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) startChat();
                else Toast.makeText(this, "ล็อกอินไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void startChat() {
        Intent intent = new Intent(this, ChatSymbolActivity.class);
        // ChatSymbolActivity receives the symbol under "stock", not "symbol".
        intent.putExtra("stock", symbol);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MoreActivity passes on the note NoteActivity saved.
        if (requestCode == 456 && resultCode == RESULT_OK) {
            // Only the view changes here; nothing is written to the store.
            tvNote.setText(data.getStringExtra("note"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_star).setTitle(isStarred() ? R.string.unstar : R.string.star);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_star) {
            toggleStar();
            return true;
        } else if (id == R.id.action_chat) {
            openChat();
            return true;
        } else if (id == R.id.action_more) {
            Intent intent = new Intent(this, MoreActivity.class);
            intent.putExtra("symbol", symbol);
            intent.putExtra("data", strData);
            intent.putExtra("website", strWebsite);
            // 456 is the request code onActivityResult checks; any other result code leaves the
            // note view as it is.
            startActivityForResult(intent, 456);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        } else if (id == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same reverse slide.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so this closing transition replaces the default one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
