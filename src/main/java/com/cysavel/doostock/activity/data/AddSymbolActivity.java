/*
 * Form for one stock's details that saves the stock to the local Realm store and, for entries
 * typed by hand, also shares it to Firebase. When launched with the extra parse set to "YES", as
 * OtherDataActivity does, the fields are prefilled and isParse stops the Firebase write, so an
 * entry picked from the shared list is only copied locally. saveDatabase runs from either the Save
 * button or the save menu item. It requires a symbol and a company, stores "-" for any other empty
 * field, deletes any local record with the same symbol, then creates a new record numbered one
 * past the current maximum. On success it sets RESULT_OK, and after either outcome it posts
 * "new-data" on BusProvider.
 */
package com.cysavel.doostock.activity.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cysavel.doostock.R;
import com.cysavel.doostock.app.BusProvider;
import com.cysavel.doostock.model.NewStockFireModel;
import com.cysavel.doostock.realm.NewStock;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AddSymbolActivity extends AppCompatActivity {
    // firebase
    private DatabaseReference mDatabase;
    // boolean
    private boolean isParse = false;
    // view
    private EditText edtSymbol, edtCompany, edtMarket, edtIndustry, edtCategory, edtAddress, edtZipcode, edtTelephone, edtFax, edtWebsite;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_symbol);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        //--
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Add");
        // view
        initView();
        setupView();
        // received
        Intent intent = getIntent();
        // Objects.equals accepts a missing extra, which comes back as null, without throwing.
        if (Objects.equals(intent.getStringExtra("parse"), "YES")) {
            edtSymbol.setText(intent.getStringExtra("symbol"));
            edtCompany.setText(intent.getStringExtra("company"));
            edtMarket.setText(intent.getStringExtra("market"));
            edtIndustry.setText(intent.getStringExtra("industry"));
            edtCategory.setText(intent.getStringExtra("category"));
            edtAddress.setText(intent.getStringExtra("address"));
            edtZipcode.setText(intent.getStringExtra("zipcode"));
            edtTelephone.setText(intent.getStringExtra("telephone"));
            edtFax.setText(intent.getStringExtra("fax"));
            edtWebsite.setText(intent.getStringExtra("website"));
            isParse = true;
        }
    }

    private void initView() {
        edtSymbol = findViewById(R.id.edtSymbol);
        edtCompany = findViewById(R.id.edtCompany);
        edtMarket = findViewById(R.id.edtMarket);
        edtIndustry = findViewById(R.id.edtIndustry);
        edtCategory = findViewById(R.id.edtCategory);
        edtAddress = findViewById(R.id.edtAddress);
        edtZipcode = findViewById(R.id.edtZipcode);
        edtTelephone = findViewById(R.id.edtTelephone);
        edtFax = findViewById(R.id.edtFax);
        edtWebsite = findViewById(R.id.edtWebsite);
        //--
        btnSave = findViewById(R.id.btnSave);
    }

    private void setupView() {
        btnSave.setOnClickListener(view-> saveDatabase());
    }

    private void saveDatabase() {
        // Only symbol and company are required. The check runs on the raw text, before spaces are
        // stripped from the symbol.
        if (!edtSymbol.getText().toString().isEmpty() && !edtCompany.getText().toString().isEmpty()){
            String strSymbol = edtSymbol.getText().toString();
            String strCompany = edtCompany.getText().toString();
            String strMarket;
            String strIndustry;
            String strCategory;
            String strAddress;
            String strZipcode;
            String strTelephone;
            String strFax;
            String strWebsite;
            // Each optional field falls back to "-" when empty, so stored records hold "-" rather
            // than an empty string for these fields.
            if (edtMarket.getText().toString().length() > 0) strMarket = edtMarket.getText().toString();
            else strMarket = "-";
            if (edtIndustry.getText().toString().length() > 0) strIndustry = edtIndustry.getText().toString();
            else strIndustry = "-";
            if (edtCategory.getText().toString().length() > 0) strCategory = edtCategory.getText().toString();
            else strCategory = "-";
            //--
            if (edtAddress.getText().toString().length() > 0) strAddress = edtAddress.getText().toString();
            else strAddress = "-";
            if (edtZipcode.getText().toString().length() > 0) strZipcode = edtZipcode.getText().toString();
            else strZipcode = "-";
            if (edtTelephone.getText().toString().length() > 0) strTelephone = edtTelephone.getText().toString();
            else strTelephone = "-";
            if (edtFax.getText().toString().length() > 0) strFax = edtFax.getText().toString();
            else strFax = "-";
            if (edtWebsite.getText().toString().length() > 0) strWebsite = edtWebsite.getText().toString();
            else strWebsite = "-";
            //--
            String symbol = strSymbol.replace(" ", "").toUpperCase();
            // open database
            Realm realm;
            // If opening with this configuration throws, for example because the schema changed,
            // it reopens with deleteRealmIfMigrationNeeded. That setting drops the local file and
            // all its data when a migration is needed. OtherDataActivity opens the same named
            // store the same way.
            try {
                RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("doostock210707").build();
                realm = Realm.getInstance(realmConfiguration);
            } catch (Exception e) {
                RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("doostock210707").deleteRealmIfMigrationNeeded().build();
                realm = Realm.getInstance(realmConfiguration);
            }
            int numberStock;
            // number is the primary key given to createObject. max returns null on an empty table,
            // giving 1; otherwise it is max plus 1, so numbers 1 to 3 in use give 4.
            Number number = realm.where(NewStock.class).max("number");
            if (number == null) {
                numberStock = 1;
            } else {
                numberStock = number.intValue() + 1;
            }
            //--
            final RealmResults<NewStock> realmResultsDelete = realm.where(NewStock.class).equalTo("symbol", symbol).findAll();
            realm.beginTransaction();
            realmResultsDelete.deleteAllFromRealm();
            realm.commitTransaction();
            //--
            realm.beginTransaction();
            // createObject sets the primary key, and all setters must run inside this open
            // transaction.
            NewStock newStock = realm.createObject(NewStock.class, numberStock);
            newStock.setSymbol(symbol);
            newStock.setCompany(strCompany);
            newStock.setMarket(strMarket);
            newStock.setIndustry(strIndustry);
            newStock.setCategory(strCategory);
            newStock.setAddress(strAddress);
            newStock.setZipcode(strZipcode);
            newStock.setTelephone(strTelephone);
            newStock.setFax(strFax);
            newStock.setWebsite(strWebsite);
            realm.commitTransaction();
            // Closed after the commit. This Realm instance is not used again in this method.
            realm.close();
            //--
            if(!isParse) {
                // One push key is generated under share-stock and reused for the per-symbol path,
                // so both copies carry the same key.
                String key = mDatabase.child("doostock").child("share-stock").push().getKey();
                NewStockFireModel newStockFireModel = new NewStockFireModel(
                        symbol,
                        strCompany,
                        strMarket,
                        strIndustry,
                        strCategory,
                        strAddress,
                        strZipcode,
                        strTelephone,
                        strFax,
                        strWebsite
                );
                Map<String, Object> postValues = newStockFireModel.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                // Both paths are written in one updateChildren call with the same push key. One
                // goes to the shared list and one to the per-symbol list, and Firebase applies the
                // two together. A database key cannot hold '.', '#', '$', '[', ']' or '/', so each
                // becomes '_' in the per-symbol node: "AB.C" goes under stock/AB_C.
                childUpdates.put("/doostock/share-stock/" + key, postValues);
                childUpdates.put("/doostock/stock/" + symbol.replaceAll("[.#$\\[\\]/]", "_") + "/" + key, postValues);
                mDatabase.updateChildren(childUpdates);
            }
            //--
            setResult(RESULT_OK);
            Toast.makeText(AddSymbolActivity.this,"บันทึกข้อมูลเรียบร้อย", Toast.LENGTH_SHORT).show();
        }else Toast.makeText(AddSymbolActivity.this,"ตรวจสอบข้อมูลอีกครั้ง", Toast.LENGTH_SHORT).show();
        // Posted after both the saved branch and the rejected branch.
        BusProvider.getInstance().post("new-data");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The save menu supplies the action_save item handled below.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            // save database
            saveDatabase();
            return true;
        }
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideActivitySlideOut();
    }

    //    ----- Method for slide activity to left -----
    private void slideActivitySlideOut() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
