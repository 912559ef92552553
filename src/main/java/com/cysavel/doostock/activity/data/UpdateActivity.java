/*
 * Lets the user compare the stock-list version on the device with the one on the update server
 * and, when the server's is newer, download the full list into the local Realm database. The check
 * button fetches time.json and keeps the answer in stockVersionNew. The update button fetches
 * stock.json, saves a copy to a private file and parses it with Gson into listStock. It then
 * replaces every NewStock row, and only after that records stockVersionNew as the current version.
 * Both requests answer on OkHttp's callback thread, so every view change and dialog dismissal is
 * posted back with runOnUiThread.
 */
package com.cysavel.doostock.activity.data;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cysavel.doostock.R;
import com.cysavel.doostock.app.BusProvider;
import com.cysavel.doostock.model.NewStockKeyModel;
import com.cysavel.doostock.realm.NewStock;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateActivity extends AppCompatActivity {

    private AdView admobBannerUpdate;
    /**
     * A successful check always disables the check button and enables the update button only when
     * the server version is newer, so the download follows a check that set stockVersionNew.
     */
    private Button btnCheckView, btnUpdateView;
    /**
     * Both versions are kept as decimal strings and compared with Long.parseLong; stockVersionNew
     * is written by the check and read later by the download.
     */
    private String stockVersionCurrent, stockVersionNew;
    /**
     * Filled by the Gson parse in the download callback and read by save2Database on that same
     * callback thread.
     */
    private NewStockKeyModel[] listStock;
    private TextView tvCurrent, tvNew, tvUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView();
        setupView();

        setTitle("อัพเดท");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A device that has never downloaded reads "0", so any server version of 1 or more counts
        // as newer.
        stockVersionCurrent = sp.getString("stockVersion", "0");
        tvCurrent.setText(stockVersionCurrent);

        loadAds();
    }

    private void initView() {
        admobBannerUpdate = findViewById(R.id.admobBannerUpdate);

        tvCurrent = findViewById(R.id.tvCurrent);
        tvNew = findViewById(R.id.tvNew);
        tvUpdate = findViewById(R.id.tvUpdate);
        
        btnCheckView = findViewById(R.id.btnCheckView);
        btnUpdateView = findViewById(R.id.btnUpdateView);
    }

    private void setupView() {
        btnCheckView.setOnClickListener(view -> checkStockVersion());
        btnUpdateView.setOnClickListener(view -> downloadStock());
    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerUpdate.loadAd(adRequest);
    }


    private void checkStockVersion() {
        // The spinner stays up until one of the callbacks dismisses it, on failure as well as on
        // success.
        ProgressDialog dialog = ProgressDialog.show(UpdateActivity.this, "", "รอสักครู่...", true);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(updateUrl("time.json"))
                .build();

        // FirebasePerfOkHttpClient.enqueue runs the call asynchronously like Call.enqueue while
        // recording it for Firebase Performance Monitoring; both callbacks run off the main
        // thread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the dialog closes; labels and buttons keep their
                // state, so the check can be pressed again.
                runOnUiThread(dialog::dismiss);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                stockVersionNew = response.body().string();
                // The server sends a JSON string such as "1700" (with quotes), so the quotes and
                // any surrounding white space are stripped to leave 1700 for Long.parseLong.
                stockVersionNew = stockVersionNew.replaceAll("\"", "").trim();
                // An error page or any other answer that is not a version fails like onFailure.
                if (!response.isSuccessful() || !stockVersionNew.matches("\\d{1,18}")) {
                    runOnUiThread(dialog::dismiss);
                    return;
                }
                runOnUiThread(() -> {
                    tvNew.setText(stockVersionNew);
                    // The regex above caps the string at 18 digits, and 999999999999999999 is
                    // below Long.MAX_VALUE, so the parse cannot overflow; for example "1700"
                    // against a stored "1650" takes the update branch.
                    if (Long.parseLong(stockVersionNew) > Long.parseLong(stockVersionCurrent)) {
                        // has update
                        tvUpdate.setText("มีข้อมูลอัพเดท");
                        tvCurrent.setTextColor(Color.parseColor("#ff0000"));
                        tvNew.setTextColor(Color.parseColor("#0000ff"));

                        btnCheckView.setEnabled(false);
                        btnCheckView.setTextColor(Color.parseColor("#808080"));
                        btnUpdateView.setEnabled(true);
                        btnUpdateView.setTextColor(Color.parseColor("#0000ff"));
                    } else {
                        // no update
                        tvUpdate.setText("ไม่มีข้อมูลอัพเดท");
                        tvCurrent.setTextColor(Color.parseColor("#0000ff"));
                        tvNew.setTextColor(Color.parseColor("#0000ff"));

                        // With an equal or older server version both buttons end up disabled, and
                        // nothing in this class enables them again.
                        btnCheckView.setEnabled(false);
                        btnCheckView.setTextColor(Color.parseColor("#808080"));
                        btnUpdateView.setEnabled(false);
                        btnUpdateView.setTextColor(Color.parseColor("#808080"));
                    }
                    dialog.dismiss();
                });
            }
        });
    }

    /**
     * A file on the update server, whose base URL the "updateUrl" preference can point elsewhere.
     */
    private String updateUrl(String file) {
        // The file name is appended directly, so a stored base URL must end with a slash.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString("updateUrl", "https://stockdata.example/doostock/update/") + file;
    }

    private void downloadStock() {
        ProgressDialog dialog = ProgressDialog.show(UpdateActivity.this, "", "รอสักครู่...", true);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(updateUrl("stock.json"))
                .build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(dialog::dismiss);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String data = response.body().string();
                // Saves the raw body as stock.json in app-private storage, the file that
                // readFromTextFile reads back.
                writeToTextFile(data);
                Gson gson = new Gson();
                try {
                    listStock = gson.fromJson(data, NewStockKeyModel[].class);
                } catch (JsonSyntaxException e) {
                    listStock = null;
                }
                // An error page, malformed JSON or an empty body (Gson gives null) fails like
                // onFailure: the database and the stored version are left as they were.
                if (!response.isSuccessful() || listStock == null) {
                    runOnUiThread(dialog::dismiss);
                    return;
                }
                // The database is replaced before the version is saved, so if save2Database
                // throws, the stored version stays old and the download can be tried again.
                save2Database();
                runOnUiThread(() -> {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UpdateActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    // This is the value set by the most recent check.
                    editor.putString("stockVersion", stockVersionNew);
                    editor.apply();
                    tvCurrent.setText(stockVersionNew);

                    tvUpdate.setText("อัพเดทเรียบร้อย");
                    tvCurrent.setTextColor(Color.parseColor("#0000ff"));
                    tvNew.setTextColor(Color.parseColor("#0000ff"));

                    btnCheckView.setEnabled(false);
                    btnCheckView.setTextColor(Color.parseColor("#808080"));
                    btnUpdateView.setEnabled(false);
                    btnUpdateView.setTextColor(Color.parseColor("#808080"));

                    // Both the result code and the "new-data" post announce the new list: the
                    // first to a caller that started this screen for a result, the second to
                    // whatever is registered on BusProvider's bus.
                    setResult(RESULT_OK);
                    BusProvider.getInstance().post("new-data");

                    dialog.dismiss();
                });
            }
        });
    }

    /**
     * Opens its own Realm instance because Realm instances are tied to the thread that opened
     * them, and this runs on the OkHttp callback thread.
     */
    private void save2Database() {
        Realm realm;
        try {
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostock210707").build();
            realm = Realm.getInstance(config);
        } catch (Exception e) {
            // If opening fails, for example because the stored schema no longer matches the model,
            // the database is reopened with deleteRealmIfMigrationNeeded, which drops the old file
            // and starts empty.
            RealmConfiguration config = new RealmConfiguration.Builder().name("doostock210707").deleteRealmIfMigrationNeeded().build();
            realm = Realm.getInstance(config);
        }

        // The next key is taken before the old rows are deleted, so keys keep rising across
        // updates: with an old maximum of 50 the new rows get 51, 52 and so on, and an empty table
        // starts at 1.
        Number maxNumber = realm.where(NewStock.class).max("number");
        int number;
        if (maxNumber == null) number = 1;
        else number = maxNumber.intValue() + 1;

        RealmResults<NewStock> stockRealmResults = realm.where(NewStock.class).findAll();
        // Deletion and insertion are separate transactions, so between the two commits the table
        // is empty; an empty listStock leaves it empty.
        realm.beginTransaction();
        stockRealmResults.deleteAllFromRealm();
        realm.commitTransaction();

        realm.beginTransaction();
        for (NewStockKeyModel s : listStock) {
            // createObject with a key value fails when that key already exists, which the rising
            // number avoids.
            NewStock stock = realm.createObject(NewStock.class, number);
            stock.setSymbol(s.getSymbol());
            stock.setCompany(s.getCompany());
            stock.setMarket(s.getMarket());
            stock.setIndustry(s.getIndustry());
            stock.setCategory(s.getCategory());
            stock.setAddress(s.getAddress());
            stock.setZipcode(s.getZipcode());
            stock.setTelephone(s.getTelephone());
            stock.setFax(s.getFax());
            stock.setWebsite(s.getWebsite());
            number++;
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * MODE_PRIVATE overwrites any earlier file; failures are only logged so the download
     * continues, and the file is closed either way.
     */
    private void writeToTextFile(String data) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("stock.json", MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads stock.json back as one string, joining lines with no separator between them; a missing
     * or unreadable file is logged and gives an empty string.
     */
    private String readFromTextFile() {
        String ret = "";

        try {
            InputStream inputStream = openFileInput("stock.json");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String receiveString;

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    builder.append(receiveString);
                }

                inputStream.close();
                ret = builder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch (Exception e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * The action bar's up arrow goes through onBackPressed, so it gets the same slide animation as
     * the Back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Called after super so this transition replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
