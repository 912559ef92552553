/*
 * Shows the stocks of one industry and category pair, passed as intent extras, by reading matching
 * records from the local Realm database into a list that the search box filters. onCreate reads
 * the extras and replaces the label "อื่นๆ" with "-" for querying. It then builds the list and
 * adapter, binds views, wires listeners, fills the list from Realm and loads a banner ad. Tapping
 * a row opens DetailActivity with that row's symbol.
 */
package com.cysavel.doostock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.adapter.CategoryListAdapter;
import com.cysavel.doostock.model.StockListModel;
import com.cysavel.doostock.realm.NewStock;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {

    private String strIndustry, strCategory;

    private ListView lvStockCategory;
    private ArrayList<StockListModel> listStock;
    private CategoryListAdapter categoryListAdapter;
    private EditText edtSearchCategory;
    private AdView admobBannerHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        Intent intent = getIntent();
        strIndustry = intent.getStringExtra("industry");
        strCategory = intent.getStringExtra("category");
        // The title is set before the replacements below, so it keeps the original label while
        // only the query values change.
        setTitle(strCategory);

        if (strIndustry.equals("อื่นๆ")) {
            strIndustry = "-";
        }


        if (strCategory.equals("อื่นๆ")) {
            strCategory = "-";
        }


        // initParam must run before setupView, which attaches categoryListAdapter, and initView
        // must run before loadDatabase, which clears edtSearchCategory.
        initParam();
        initView();
        setupView();
        loadDatabase();
        loadAdsHome();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the box fires afterTextChanged, so the adapter's filter runs again with an
        // empty string each time the screen resumes.
        edtSearchCategory.setText("");
    }

    private void initView() {
        lvStockCategory = findViewById(R.id.lvStockCategory);
        edtSearchCategory = findViewById(R.id.edtSearchCategory);
        admobBannerHome = findViewById(R.id.admobBannerHome);
    }

    private void setupView() {
        lvStockCategory.setAdapter(categoryListAdapter);

        lvStockCategory.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(CategoryActivity.this, DetailActivity.class);
            // The symbol comes from the adapter's item at the tapped position rather than from
            // listStock directly.
            intent.putExtra("symbol", ((StockListModel) categoryListAdapter.getItem(position)).getStrTvSymbol());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        edtSearchCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When user changed the Text
                categoryListAdapter.filter(s.toString());
            }
        });
    }


    private void initParam() {
        listStock = new ArrayList<>();
        categoryListAdapter = new CategoryListAdapter(this, listStock);
    }

    private void loadDatabase() {
        Realm realm;
        try {
            // The first attempt opens the named file without migration handling; if it throws, the
            // fallback reopens it with deleteRealmIfMigrationNeeded, which discards the stored
            // data when the schema needs migration.
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("doostock210707").build());


        } catch (Exception ex) {
            realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("doostock210707")
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }

        // Both fields must match exactly; if no record matches, the list stays empty.
        RealmResults<NewStock> category = realm.where(NewStock.class).equalTo("industry", strIndustry).and().equalTo("category", strCategory).findAll();

        for (int i = 0; i < category.size(); i++) {
            NewStock newStock = category.get(i);
            listStock.add(new StockListModel(newStock.getSymbol(), newStock.getCompany()));
        }
        // Symbol and company are copied into StockListModel objects before closing, because
        // Realm-managed results are not usable after close.
        realm.close();

        // After notifying the adapter, the search text is cleared, which runs the filter with an
        // empty string through the watcher.
        runOnUiThread(() -> {
            categoryListAdapter.notifyDataSetChanged();
            edtSearchCategory.setText("");
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar up arrow goes through onBackPressed so it uses the same exit animation as
        // the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide undoes the slide used when DetailActivity was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void loadAdsHome() {

        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerHome.loadAd(adRequest);
    }
}
