/*
 * Lets the user choose Thai or English for factsheet links. The choice is stored in the
 * "stockLang" preference file as a language code under "linkLang" and a region code under
 * "linkLocation". The label shows the stored choice on open and is updated on each button press.
 */
package com.cysavel.doostock.activity.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavel.doostock.R;

import java.util.Objects;

public class LinkLangActivity extends AppCompatActivity {

    private Button btnEnglish, btnThai;
    private TextView tvFactsheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_lang);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Lang");

        initView();
        setupView();

        SharedPreferences sp = getSharedPreferences("stockLang", MODE_PRIVATE);
        // With no saved choice the default is "th"; any stored value other than "th" is shown as
        // English.
        String lang = sp.getString("linkLang", "th");
        if (Objects.equals(lang, "th")) {
            tvFactsheet.setText("Factsheet: Thai");
        } else {
            tvFactsheet.setText("Factsheet: English");
        }
    }

    private void initView() {
        tvFactsheet = findViewById(R.id.tvFactsheet);
        btnThai = findViewById(R.id.btnThai);
        btnEnglish = findViewById(R.id.btnEnglish);
    }

    private void setupView() {
        btnThai.setOnClickListener(view -> {
            SharedPreferences sp = getSharedPreferences("stockLang", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // clear() empties the whole "stockLang" file first, so after apply it holds exactly
            // these two keys; both listeners write a matching pair, th with TH or en with US.
            editor.clear();
            editor.putString("linkLang", "th");
            editor.putString("linkLocation", "TH");
            editor.apply();
            tvFactsheet.setText("Factsheet: Thai");
        });

        btnEnglish.setOnClickListener(view -> {
            SharedPreferences sp = getSharedPreferences("stockLang", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.putString("linkLang", "en");
            editor.putString("linkLocation", "US");
            editor.apply();
            tvFactsheet.setText("Factsheet: English");
        });
    }

    /**
     * The up arrow goes through onBackPressed so it plays the same slide animation as the Back
     * key.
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
