/*
 * Shows the stock symbols and company names stored in a local Realm database as a searchable list,
 * and opens a detail screen for the tapped symbol. onCreateView builds the list model and adapter,
 * wires the views, fills the list from Realm and registers on the shared Otto bus. A posted
 * "new-data" string makes busUpdate empty and reload the list. The options menu offers three
 * screens for adding or updating data. Text typed in the search box is passed on to the adapter's
 * filter.
 */
package com.cysavel.doostock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.DetailActivity;
import com.cysavel.doostock.activity.data.AddSymbolActivity;
import com.cysavel.doostock.activity.data.OtherDataActivity;
import com.cysavel.doostock.activity.data.UpdateActivity;
import com.cysavel.doostock.adapter.StockListAdapter;
import com.cysavel.doostock.app.BusProvider;
import com.cysavel.doostock.model.StockListModel;
import com.cysavel.doostock.realm.NewStock;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Filled only by loadDatabase. initParam hands this list to the adapter, and the adapter is
     * notified after each fill.
     */
    private ArrayList<StockListModel> listStock;
    private StockListAdapter stockListAdapter;
    private AdView admobBannerHome;
    private ListView lvStock;
    private EditText edtSearch;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing the search text fires the watcher's afterTextChanged, so the adapter's filter runs
     * again with an empty query each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        edtSearch.setText("");
    }

    private void initView(View view) {
        admobBannerHome = view.findViewById(R.id.admobBannerHome);
        lvStock = view.findViewById(R.id.lvStock);
        edtSearch = view.findViewById(R.id.edtSearch);
    }

    private void setupView() {
        lvStock.setAdapter(stockListAdapter);
        // The symbol comes from stockListAdapter.getItem rather than listStock, because the click
        // position counts the rows the adapter is currently showing.
        lvStock.setOnItemClickListener((parent, view, position, id) -> {
            Intent detailAct = new Intent(getLifecycleActivity(), DetailActivity.class);
            detailAct.putExtra("symbol", ((StockListModel) stockListAdapter.getItem(position)).getStrTvSymbol());
            startActivity(detailAct);
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText("") calls in onResume
                // and loadDatabase.
                stockListAdapter.filter(s.toString());
            }
        });
    }

    private void initParam() {
        listStock = new ArrayList<>();
        // Must run before setupView, which sets this adapter on the ListView, and before
        // loadDatabase, which notifies it.
        stockListAdapter = new StockListAdapter(getLifecycleActivity(), listStock);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView has to run before setupView and loadDatabase, because both use lvStock and
        // edtSearch.
        initParam();
        initView(view);
        setupView();
        setHasOptionsMenu(true);

        loadDatabase();
        loadAdsHome();

        // Registered here and unregistered in onDestroyView, so bus events reach busUpdate only
        // while the view and its widgets exist.
        BusProvider.getInstance().register(this);
        return view;
    }

    private void loadAdsHome() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerHome.loadAd(adRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void busUpdate(String strBus) {
        // Any other string posted on the bus is ignored.
        if (strBus.equals("new-data")) {
            // loadDatabase only appends, so without this clear every stored stock would show up
            // twice after an update.
            listStock.clear();
            loadDatabase();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add) {
            new AlertDialog.Builder(getLifecycleActivity())
                    .setTitle("เพิ่มข้อมูล")
                    .setMessage("ต้องการเพิ่มข้อมูลจากแหล่งใด")
                    .setPositiveButton("ด้วยตนเอง", (dialog, which) -> {
                        Intent addSymbolAct = new Intent(getLifecycleActivity(), AddSymbolActivity.class);
                        addSymbolAct.putExtra("parse", "NO");
                        startActivityForResult(addSymbolAct, 123);
                        getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    })
                    .setNegativeButton("จากผู้อื่น", (dialog, which) -> {
                        Intent otherDataActivity = new Intent(getLifecycleActivity(), OtherDataActivity.class);
                        startActivityForResult(otherDataActivity, 456);
                        getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    })
                    .setNeutralButton("อัพเดทฐานข้อมูล", (dialog, which) -> {
                        startActivity(new Intent(getLifecycleActivity(), UpdateActivity.class));
                        getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    })
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadDatabase() {

        Realm realm;
        try {
            // The first attempt opens the database without any delete-on-migration option.
            realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("doostock210707")
                    .build());
        } catch (Exception e) {
            // If that open throws, for example because the stored schema no longer matches the
            // model, the database is reopened with deleteRealmIfMigrationNeeded. When a migration
            // is needed, Realm then deletes the file and all stored stocks.
            realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("doostock210707")
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        RealmResults<NewStock> r = realm.where(NewStock.class).findAll();

        // Symbol and company are copied into plain StockListModel objects because Realm objects
        // can no longer be read once realm.close() runs.
        for (int i = 0; i < r.size(); i++) {
            NewStock n = r.get(i);
            listStock.add(new StockListModel(n.getSymbol(), n.getCompany()));
        }
        realm.close();

        // Clearing the search box here also re-runs the filter, so the newly loaded rows are shown
        // unfiltered.
        requireActivity().runOnUiThread(() -> {
            stockListAdapter.notifyDataSetChanged();
            edtSearch.setText("");
        });
    }

    //    ----- Method to get the activity ----
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
