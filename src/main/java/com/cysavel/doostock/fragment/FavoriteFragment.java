/*
 * Shows the user's saved stocks from the local Realm database named "doostockuser" in a list, with
 * a banner ad. onCreateView creates the list and adapter, binds the views, attaches the listeners,
 * and then fills the list from Star records, so the adapter exists before any load. Tapping a row
 * opens the detail screen for that symbol. Long-pressing a row deletes its Star records and
 * reloads the list. A "refresh-fav" string posted on the shared event bus also reloads the list,
 * so other screens can update it.
 */
package com.cysavel.doostock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.DetailActivity;
import com.cysavel.doostock.adapter.FavListAdapter;
import com.cysavel.doostock.app.BusProvider;
import com.cysavel.doostock.model.StockListModel;
import com.cysavel.doostock.realm.Star;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    /** UI Binding **/
    private AdView admobBannerFavorite;
    private ListView lvStockUser;

    /** Parameter **/
    private FavListAdapter favListAdapter;
    private ArrayList<StockListModel> listStock;


    /**
     * Creates the fragment with an empty argument bundle; the shown code never reads arguments
     * back.
     */
    public static FavoriteFragment newInstance() {
        Bundle args = new Bundle();
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void initView(View v) {
        admobBannerFavorite = v.findViewById(R.id.admobBannerFavorite);
        lvStockUser = v.findViewById(R.id.lvStockUser);
    }

    private void setupView() {
        lvStockUser.setAdapter(favListAdapter);
        // Only the row's symbol is passed to DetailActivity, under the "symbol" extra; the slide
        // animation is set right after startActivity so it applies to this transition.
        lvStockUser.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getLifecycleActivity(), DetailActivity.class);
            StockListModel list = (StockListModel) favListAdapter.getItem(position);
            intent.putExtra("symbol", list.getStrTvSymbol());
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
        // Deletes every Star whose symbol matches, duplicates included, in one write transaction,
        // then reloads the list; returning true consumes the long press, so the ListView does not
        // also fire a click.
        lvStockUser.setOnItemLongClickListener((parent, view, position, id) -> {
            StockListModel list = (StockListModel) favListAdapter.getItem(position);
            Realm realm;
            try {
                realm = Realm.getInstance(new RealmConfiguration.Builder().name("doostockuser").build());
            } catch (Exception e) {
                // If opening with the plain configuration throws, the retry lets Realm delete the
                // whole database when a schema migration is needed, which loses all saved
                // favorites.
                realm = Realm.getInstance(new RealmConfiguration.Builder().name("doostockuser").deleteRealmIfMigrationNeeded().build());
            }
            RealmResults<Star> realmResults = realm.where(Star.class).equalTo("symbol", list.getStrTvSymbol()).findAll();
            realm.beginTransaction();
            realmResults.deleteAllFromRealm();
            realm.commitTransaction();
            realm.close();
            loadDatabase();
            return true;
        });
    }

    /**
     * The adapter and loadDatabase share this one ArrayList, which loadDatabase refills in place,
     * so it must not be reassigned after the adapter is built.
     */
    private void initParam() {
        listStock = new ArrayList<>();
        favListAdapter = new FavListAdapter(getLifecycleActivity(), listStock);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        initParam();
        initView(v);
        setupView();
        loadDatabase();
        loadAdsFavorite();
        BusProvider.getInstance().register(this);   // register the bus provider
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);  // Unregister the bus provider
    }

    /**
     * Otto delivers every posted String here; only "refresh-fav" causes a reload, and other values
     * are ignored.
     */
    @Subscribe
    public void busUpdate(String strBus) {
        if(strBus.equals("refresh-fav")) {
            loadDatabase();
        }
    }

    private void loadAdsFavorite() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerFavorite.loadAd(adRequest);
    }

    private void loadDatabase() {
        Realm realm;
        try {
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("doostockuser").build());
        } catch (Exception e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("doostockuser").deleteRealmIfMigrationNeeded().build());
        }
        // Each Star is copied into a new StockListModel of (symbol, company) after the list is
        // cleared, so the copies stay valid after the Realm is closed below.
        RealmResults<Star> realmResults = realm.where(Star.class).findAll();
        listStock.clear();
        for (int i = 0; i < realmResults.size(); i++) {
            Star star = realmResults.get(i);
            listStock.add(new StockListModel(star.getSymbol(), star.getCompany()));
        }
        realm.close();
        // The notify and the empty check run on the UI thread; when no stocks are saved, a long
        // toast is shown instead of an empty list with no message.
        requireActivity().runOnUiThread(() -> {
            favListAdapter.notifyDataSetChanged();
            if (listStock.size() <= 0)
                Toast.makeText(getLifecycleActivity(), "ไม่มีข้อมูลที่บันทึกไว้", Toast.LENGTH_LONG).show();
        });
    }

    //    ----- Method to get the activity ----
    private FragmentActivity getLifecycleActivity() {
        // getActivity returns null when the fragment is not attached, so callers here assume an
        // attached fragment.
        return getActivity();
    }
}
