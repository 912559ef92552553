/*
 * Lists the symbols stored under doostock/share-stock and opens a chosen one in AddSymbolActivity,
 * prefilled, so it can be copied into the local store. loadFire reads the next free local number,
 * fetches the shared list once, converts each entry to a NewStockParse and passes the symbols to
 * loadData, which builds the adapter and the row click handler. listStock and the adapter's string
 * array are filled in the same order, so a row position indexes both. A RESULT_OK from
 * AddSymbolActivity is passed on as this activity's own result.
 */
package com.cysavel.doostock.activity.data;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cysavel.doostock.R;
import com.cysavel.doostock.model.NewStockKeyModel;
import com.cysavel.doostock.realm.NewStock;
import com.cysavel.doostock.realm.NewStockParse;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

public class OtherDataActivity extends AppCompatActivity {
    // progress dialog
    private ProgressDialog progressDialog;
    // firebase
    private DatabaseReference mDatabase;
    // array
    private ArrayList<NewStockKeyModel> arrayStock = new ArrayList<>();
    /**
     * Same length and order as the adapter's strings, and replaced on every fetch.
     */
    private NewStockParse[] listStock;
    // new stock
    private ListView lvStock;
    /**
     * Rebuilt by each loadData call.
     */
    private ArrayAdapter<String> strAdapter;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_data);
            mDatabase = FirebaseDatabase.getInstance().getReference();
        //
        progressDialog = new ProgressDialog(OtherDataActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        //--
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Other");
        // view
        initView();
        setupView();
        loadFire();
    }

    /**
     * The Realm instance is closed before the fetch starts. The callback uses only the captured
     * int numberStock.
     */
    private void loadFire(){
        // The dialog is dismissed in onDataChange, or in onCancelled when the read fails.
        if (!progressDialog.isShowing()) progressDialog.show();
        //--
        // open database
        Realm realm;
        // Uses the same open-or-reset fallback and store name as AddSymbolActivity.
        try {
            RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("doostock210707").build();
            realm = Realm.getInstance(realmConfiguration);
        } catch (Exception e) {
            RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("doostock210707").deleteRealmIfMigrationNeeded().build();
            realm = Realm.getInstance(realmConfiguration);
        }
        int numberStock;
        Number number = realm.where(NewStock.class).max("number");
        // Gives 1 for an empty table, otherwise one past the largest stored number.
        numberStock = (number == null) ? 1 : (number.intValue() + 1);
        realm.close();

        DatabaseReference myRef = mDatabase.child("doostock").child("share-stock");
        // A single-value listener reads once and does not stay attached, so nothing has to be
        // removed later.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Children come in key order. Push keys sort by creation time, so the oldest
                // shares come first.
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                    arrayStock.add(snapshot.getValue(NewStockKeyModel.class));

                // With no children the array has zero length, so the adapter gets an empty list
                // rather than null.
                if (arrayStock.size() > 0) {
                    listStock = new NewStockParse[arrayStock.size()];
                    for (int i = 0; i < arrayStock.size(); i++) {
                        NewStockKeyModel obj = arrayStock.get(i);
                        //--
                        listStock[i] = new NewStockParse();
                        // Every entry receives the same numberStock read before the fetch.
                        listStock[i].setNumber(numberStock);
                        listStock[i].setSymbol(obj.getSymbol());
                        listStock[i].setCompany(obj.getCompany());
                        listStock[i].setMarket(obj.getMarket());
                        listStock[i].setIndustry(obj.getIndustry());
                        listStock[i].setCategory(obj.getCategory());
                        //--
                        listStock[i].setAddress(obj.getAddress());
                        listStock[i].setZipcode(obj.getZipcode());
                        listStock[i].setTelephone(obj.getTelephone());
                        listStock[i].setFax(obj.getFax());
                        listStock[i].setWebsite(obj.getWebsite());
                    }
                } else {
                    listStock = new NewStockParse[]{};
                }
                // Symbols are copied in index order, so list position i shows listStock[i].
                String[] array = new String[listStock.length];
                for (int i = 0; i < listStock.length; i++) {
                    array[i] = listStock[i].getSymbol();
                }
                loadData(array);
                // Dismissed only after the adapter is set, so the spinner covers the whole load.
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
                Log.w("Firebase", "getUser:onCancelled", databaseError.toException());
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // On failure the list stays unset and a short message is shown.
                Toast.makeText(OtherDataActivity.this, "โหลดข้อมูลไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView(){
        lvStock = findViewById(R.id.lvStock);
    }
    private void setupView(){
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 789 matches the startActivityForResult call below. Other request codes are ignored.
        if (requestCode == 789){
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
    }

    private void loadData(String[] arrays) {
        // Each call creates a new adapter and a new click handler over the given array.
        strAdapter = new ArrayAdapter<>(OtherDataActivity.this,R.layout.listview_default_custom,arrays);
        lvStock.setAdapter(strAdapter);
        lvStock.setOnItemClickListener((adapterView, view, position, id)->{
            Intent intent = new Intent(OtherDataActivity.this, AddSymbolActivity.class);
            // "YES" makes AddSymbolActivity prefill its fields and skip the shared Firebase write.
            intent.putExtra("parse", "YES");
            intent.putExtra("symbol", listStock[position].getSymbol());
            intent.putExtra("company", listStock[position].getCompany());
            intent.putExtra("market", listStock[position].getMarket());
            intent.putExtra("industry", listStock[position].getIndustry());
            intent.putExtra("category", listStock[position].getCategory());
            intent.putExtra("address", listStock[position].getAddress());
            intent.putExtra("zipcode", listStock[position].getZipcode());
            intent.putExtra("telephone", listStock[position].getTelephone());
            intent.putExtra("fax", listStock[position].getFax());
            intent.putExtra("website", listStock[position].getWebsite());
            startActivityForResult(intent,789);
            // Called right after starting the activity, so the override applies to that opening
            // transition.
            slideActivitySlideIn();
        });
    }

    //    ----- Method for select menu -----
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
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
        // Called after super.onBackPressed has finished the activity, so the slide-out applies to
        // this exit.
        slideActivitySlideOut();
    }

    // ----- Method for slide activity to left -----
    private void slideActivitySlideOut() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void slideActivitySlideIn() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
