/*
 * Shows a fixed menu of actions for one stock symbol that arrives in the launching intent,
 * together with an optional website and a text payload. Each row position maps to one action:
 * opening the note screen for a result, opening the link-language screen, sharing the text, or
 * building a URL from the symbol and showing it in a Custom Tab tinted with the theme's primary
 * color. A note returned by the note screen is passed on as this activity's own result, and a
 * banner ad is loaded once the views are bound.
 */
package com.cysavel.doostock.activity.old;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doostock.R;
import com.cysavel.doostock.activity.more.LinkLangActivity;
import com.cysavel.doostock.activity.more.NoteActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoreActivity extends AppCompatActivity {

    private ListView lvStockMore;
    /**
     * All three come from the "symbol", "data" and "website" intent extras. symbol is spliced into
     * most URLs, nextData is the text used for translation and sharing, and strWebsite is used
     * only by row 1.
     */
    private String symbol, nextData, strWebsite;
    private AdView admobBannerMore;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView looks up the list and banner, or both fields
        // would stay null.
        setContentView(R.layout.activity_more);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Receive data from previous activity
        symbol = getIntent().getStringExtra("symbol");
        nextData = getIntent().getStringExtra("data");
        strWebsite = getIntent().getStringExtra("website");
        
        setTitle(getString(R.string.more));
        
        // initView must run before loadAds and setAdapter, because both of those use the fields it
        // assigns.
        initView();
        loadAds();

        String[] stockMoreArray = getResources().getStringArray(R.array.stock_more);
        // Because the adapter is built from the R.array.stock_more array, the click position i
        // below is the index in that array, so the branch order must stay in step with the array's
        // item order.
        ArrayAdapter<String> arrayStockMore = new ArrayAdapter<String>(this, R.layout.listview_more, stockMoreArray);
        lvStockMore.setAdapter(arrayStockMore);

        lvStockMore.setOnItemClickListener((parent, view, i, id) -> {
            // This is the fallback URL. It is opened only if a position has no branch of its own
            // and is not 0, 20 or 21.
            String strWebLink = "https://www.developer.example";
            if (i == 0) {
                Intent intent = new Intent(MoreActivity.this, NoteActivity.class);
                intent.putExtra("symbol", symbol);
                // The request code 456 must match the check in onActivityResult, otherwise the
                // returned note is dropped.
                startActivityForResult(intent, 456);
                // animate activity
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (i == 1) {
                if(!strWebsite.startsWith("http://") && !strWebsite.startsWith("https://")){
                    strWebLink = "http://" +strWebsite;
                } else {
                    strWebLink = strWebsite;
                }
            } else if (i == 2) {
                strWebLink = "https://www.tradingview.com/symbols/SET-" + symbol + "/";
            } else if (i == 3) {
                strWebLink = "http://siamchart.com/stock-chart/" + symbol + "/";
            } else if (i == 4) {
                strWebLink = "https://www.jitta.com/stock/bkk:" + symbol;
            } else if (i == 5) {
                strWebLink = "http://www.settrade.com/C04_01_stock_quote_p1.jsp?txtSymbol=" + symbol + "&selectPage=1";
            } else if (i == 6) {
                strWebLink = "http://www.settrade.com/C04_02_stock_historical_p1.jsp?txtSymbol=" + symbol + "&selectPage=2";
            } else if (i == 7) {
                strWebLink = "http://www.settrade.com/C04_06_stock_financial_p1.jsp?txtSymbol=" + symbol + "&selectPage=6";
            } else if (i == 8) {
                strWebLink = "http://www.settrade.com/C04_07_stock_rightsandbenefit_p1.jsp?txtSymbol=" + symbol + "&selectPage=7";
            } else if (i == 9) {
                SharedPreferences shareprefLang = getSharedPreferences("stockLang", MODE_PRIVATE);
                // The defaults "th" and "TH" apply when no value has been stored under these keys
                // in the "stockLang" preferences.
                String loadLinkLang = shareprefLang.getString("linkLang", "th");
                String loadLinkLocation = shareprefLang.getString("linkLocation", "TH");
                strWebLink = "http://www.set.or.th/set/factsheet.do?symbol=" + symbol + "&language=" + loadLinkLang + "&country=" + loadLinkLocation;
            } else if (i == 10) {
                strWebLink = "http://www.settrade.com/C04_09_stock_news_p1.jsp?txtSymbol=" + symbol + "&selectPage=9";
            } else if (i == 11) {
                strWebLink = "http://www.settrade.com/C04_03_stock_companyhighlight_p1.jsp?txtSymbol=" + symbol + "&selectPage=3";
            } else if (i == 12) {
                strWebLink = "http://www.settrade.com/C04_04_stock_boardofdirector_p1.jsp?txtSymbol=" + symbol + "&selectPage=4";
            } else if (i == 13) {
                strWebLink = "http://www.settrade.com/C04_05_stock_majorshareholder_p1.jsp?txtSymbol=" + symbol + "&selectPage=5";
            } else if (i == 14) {
                strWebLink = "http://www.settrade.com/C04_08_stock_sectorcomparison_p1.jsp?txtSymbol=" + symbol + "&selectPage=8";
            } else if (i == 15) {
                strWebLink = "http://www.settrade.com/AnalystConsensus/C04_10_stock_saa_p1.jsp?txtSymbol=" + symbol + "&selectPage=10";
            } else if (i == 16) {
                try {
                    // A fixed Thai tag word is URL-encoded as UTF-8 so the path stays valid. If
                    // encoding fails, strWebLink keeps its fallback value.
                    strWebLink = "http://pantip.com/tag/" + symbol + "_(" + URLEncoder.encode("หุ้น", "UTF-8") + ")";
                } catch (UnsupportedEncodingException e) {
                    System.err.println(e);
                }
            } else if (i == 17) {
                strWebLink = "http://www.ryt9.com/tag/(" + symbol + ")/";
            } else if (i == 18) {
                strWebLink = "https://www.google.com/search?q=BKK:" + symbol;
            } else if (i == 19) {
                strWebLink = "https://translate.google.com/#view=home&op=translate&sl=th&tl=en&text=" + nextData;
                try {
                    // This overwrites the unencoded URL from the line above, so the raw text is
                    // used only if UTF-8 encoding throws.
                    strWebLink = "https://translate.google.com/#view=home&op=translate&sl=th&tl=en&text=" + URLEncoder.encode(nextData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    System.err.println(e);
                }
            } else if (i == 20) {
                startActivity(new Intent(MoreActivity.this, LinkLangActivity.class));
                // animate activity
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (i == 21) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, nextData);
                share.setType("text/plain");
                // This starts the chooser-less ACTION_SEND intent directly, so the system picks or
                // asks for a target app that accepts text/plain.
                startActivity(share);
            }

            // Positions 0, 20 and 21 have already started their own activity. Every other position
            // falls through and opens strWebLink in a Custom Tab.
            if(i == 0 || i == 20 || i == 21) {
                // do nothing...
            } else{
                TypedValue typedValue = new TypedValue();
                // With resolveRefs set to true, a color reference is followed, so typedValue.data
                // holds the resolved ARGB color int used to tint the toolbar.
                getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                builder.setToolbarColor(color);
                // The enter and exit animations mirror the slide pair used by startActivity here
                // and by onBackPressed, so the tab moves like the app's own screens.
                builder.setStartAnimations(this,R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(this,R.anim.slide_in_left, R.anim.slide_out_right);
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
                CustomTabsIntent customTabsIntent = builder.build();
                // Uri.parse does not validate its input, so a URL built from an odd symbol still
                // launches and the browser decides what to show.
                customTabsIntent.launchUrl(this, Uri.parse(strWebLink));
            }
        });
    }

    private void initView() {
        admobBannerMore = findViewById(R.id.admobBannerMore);
        lvStockMore = findViewById(R.id.lvStockMore);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 456 is forwarded. Any other result leaves this
        // activity's result unset when it finishes.
        if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("note", data.getStringExtra("note"));
                // The note is copied into a new intent so that the activity which opened this
                // screen receives it under the same "note" key.
                setResult(RESULT_OK, resultIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadAds() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // admobBannerMore has to be bound by initView before this call.
        admobBannerMore.loadAd(adRequest);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Set action button back
            case android.R.id.home:
                // The toolbar Up button is sent through onBackPressed so it plays the same reverse
                // slide animation.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The animation override is applied after super.onBackPressed finishes the activity, so
        // that it replaces the default exit transition.
        super.onBackPressed();
        // animate activity
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
