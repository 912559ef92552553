/*
 * Covers the industry tab and its category lists, the stock detail screen with its star, chat and
 * more menu, the note and factsheet-language screens reached from more, and the favourites tab.
 * Tests launch the app, tap list rows and menu items, and follow each started intent with next or
 * getNextStartedActivity. They check shown text and intent data, and read the Realm stores through
 * store: the stock data store and the doostockuser store that holds Star and Note rows. Activity
 * results aren't delivered between screens automatically, so tests that need them pass results on
 * by hand with receiveResult.
 */
package com.cysavel.doostock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;


import com.cysavel.doostock.activity.CategoryActivity;
import com.cysavel.doostock.activity.DetailActivity;
import com.cysavel.doostock.activity.chat.ChatSymbolActivity;
import com.cysavel.doostock.activity.data.AddSymbolActivity;
import com.cysavel.doostock.activity.more.LinkLangActivity;
import com.cysavel.doostock.activity.more.NoteActivity;
import com.cysavel.doostock.activity.old.MoreActivity;
import com.cysavel.doostock.app.MainActivity;
import com.cysavel.doostock.model.StockListModel;
import com.cysavel.doostock.realm.NewStock;
import com.cysavel.doostock.realm.Note;
import com.cysavel.doostock.realm.Star;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import io.realm.Realm;

/**
 * Industries and categories, the stock detail screen with its more menu, note and factsheet language, and favourites.
 */
public class DetailTest extends AppHost {

    /**
     * Industry rows reuse StockListModel, with the industry name in the symbol text and the
     * category in the company text. Both must match; if no row does, AssertionError names the
     * pair.
     */
    private static CategoryActivity category(MainActivity main, String industry, String category) {
        tab(main, R.id.navigation_industry);
        ListView list = main.findViewById(R.id.lvIndustry);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StockListModel row = (StockListModel) list.getAdapter().getItem(i);
            if (row.getStrTvSymbol().equals(industry) && row.getStrTvCompany().equals(category)) {
                tap(list, i);
                return next(main);
            }
        }
        throw new AssertionError("no row " + industry + "/" + category);
    }

    /**
     * Opens the detail screen for a row of the main stock list. In these tests, positions 0 to 4
     * are PTT, EGCO, KBANK, CPALL and ADVANC, as the assertions below show.
     */
    private static DetailActivity detail(MainActivity main, int position) {
        tap(main.findViewById(R.id.lvStock), position);
        return next(main);
    }

    private static MoreActivity more(DetailActivity detail) {
        menu(detail, R.id.action_more);
        return next(detail);
    }

    /**
     * Taps a row of the more list and returns the intent it started, or null if none was started.
     */
    private static Intent row(MoreActivity more, int position) {
        tap(more.findViewById(R.id.lvStockMore), position);
        return shadowOf(more).getNextStartedActivity();
    }

    /**
     * Queries the user store for every Star row of the symbol, so a count above one would show
     * duplicates.
     */
    private static List<Star> stars(String symbol) {
        return store("doostockuser").where(Star.class).equalTo("symbol", symbol).findAll();
    }

    /** The fixed pairs, a pair's stocks, the search box and a tap on a filtered row. */
    @Test
    public void industryRowListsItsStocksSearchableAndOpensDetail() {
        MainActivity main = launch();
        CategoryActivity cat = category(main, "ทรัพยากร", "พลังงานและสาธารณูปโภค");
        // The industry list has a fixed count of 37 rows, asserted after the category was opened.
        assertEquals(37, ((ListView) main.findViewById(R.id.lvIndustry)).getAdapter().getCount());
        assertEquals("พลังงานและสาธารณูปโภค", cat.getTitle().toString());
        ListView list = cat.findViewById(R.id.lvStockCategory);
        assertEquals(List.of("PTT", "EGCO"), symbols(list));

        EditText search = cat.findViewById(R.id.edtSearchCategory);
        search.setText("x");
        // The filter matches on the symbol and ignores case. "x" matches neither stock, while
        // lowercase "e" keeps EGCO and drops PTT. Tapping position 0 of the filtered list opens
        // EGCO, not PTT.
        assertEquals(List.of(), symbols(list));
        search.setText("e");
        assertEquals(List.of("EGCO"), symbols(list));
        tap(list, 0);
        DetailActivity detail = next(cat);
        assertEquals("EGCO", detail.getTitle().toString());
        assertTrue(text(detail, R.id.tvDetail).contains("บริษัท ผลิตไฟฟ้า จำกัด (มหาชน)"));
    }

    /** An "อื่นๆ" category row lists the stocks stored with category "-". */
    @Test
    public void otherCategoryRowListsStocksStoredWithoutCategory() {
        MainActivity main = launch();
        // An industry is entered but no category, which the app stores as "-". The "อื่นๆ" row
        // under that industry must list it.
        add(main, DialogInterface.BUTTON_POSITIVE);
        AddSymbolActivity form = next(main);
        ((EditText) form.findViewById(R.id.edtSymbol)).setText("NOCAT");
        ((EditText) form.findViewById(R.id.edtCompany)).setText("ไม่มีหมวด");
        ((EditText) form.findViewById(R.id.edtIndustry)).setText("ทรัพยากร");
        form.findViewById(R.id.btnSave).performClick();
        idle();

        CategoryActivity cat = category(main, "ทรัพยากร", "อื่นๆ");
        assertEquals("อื่นๆ", cat.getTitle().toString());
        assertEquals(List.of("NOCAT"), symbols(cat.findViewById(R.id.lvStockCategory)));
    }

    /** The stored fields, star and unstar, and the note saved through more and note coming back. */
    @Test
    public void detailShowsFieldsStarsAndTheNoteReturnedThroughMore() {
        MainActivity main = launch();
        DetailActivity detail = detail(main, 0);
        String shown = text(detail, R.id.tvDetail);
        // The detail text begins with symbol, company and market lines and ends with the website
        // line, which has no trailing newline.
        assertTrue(shown.startsWith("PTT\nบริษัท ปตท. จำกัด (มหาชน)\nตลาด: SET\n"));
        assertTrue(shown.contains("โทรศัพท์: 0-2537-2000\n"));
        assertTrue(shown.endsWith("เว็บไซต์: www.pttplc.com"));

        // The star item toggles: the first press stores one Star with the company name, and the
        // second removes it.
        menu(detail, R.id.action_star);
        assertEquals("บริษัท ปตท. จำกัด (มหาชน)", stars("PTT").get(0).getCompany());
        assertEquals(1, stars("PTT").size());
        menu(detail, R.id.action_star);
        assertEquals(0, stars("PTT").size());

        MoreActivity more = more(detail);
        assertEquals("PTT", more.getIntent().getStringExtra("symbol"));
        tap(more.findViewById(R.id.lvStockMore), 0);
        NoteActivity note = next(more);
        ((EditText) note.findViewById(R.id.edtNote)).setText("ถือยาว");
        menu(note, R.id.action_save);
        assertTrue(note.isFinishing());
        // The note result is handed to more by hand. More is then finished and its result passed
        // to detail, which must show the note in tvNote.
        shadowOf(more).receiveResult(note.getIntent(), shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        more.finish();
        shadowOf(detail).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        assertEquals("ถือยาว", text(detail, R.id.tvNote));
    }

    /** Chat with nobody signed in signs in anonymously, then opens the stock's room. */
    @Test
    public void chatSignsInAnonymouslyFirst() throws Exception {
        // Clearing the currentUser field through reflection leaves nobody signed in. Opening chat
        // must then sign in and still pass the symbol as the "stock" extra.
        java.lang.reflect.Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        DetailActivity detail = detail(launch(), 2);
        menu(detail, R.id.action_chat);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatSymbolActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("KBANK", chat.getStringExtra("stock"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Starring with the tab open refreshes it; tap opens detail; long press unstars; empty toasts. */
    @Test
    public void starredStockShowsInOpenFavouriteTab() {
        MainActivity main = launch();
        tab(main, R.id.navigation_favorite);
        assertEquals("ไม่มีข้อมูลที่บันทึกไว้", ShadowToast.getTextOfLatestToast());
        ListView list = main.findViewById(R.id.lvStockUser);
        assertEquals(0, list.getAdapter().getCount());

        // Starring from a detail screen while the favourite tab is open must refresh its list
        // without switching tabs.
        menu(detail(main, 1), R.id.action_star);
        assertEquals(List.of("EGCO"), symbols(list));
        tap(list, 0);
        assertEquals("EGCO", ((DetailActivity) next(main)).getTitle().toString());

        ShadowToast.reset();
        // The long-click listener is called directly with position 0 and no view.
        // ShadowToast.reset beforehand means the empty-list toast checked next comes from this
        // removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals(List.of(), symbols(list));
        assertEquals(0, stars("EGCO").size());
        assertEquals("ไม่มีข้อมูลที่บันทึกไว้", ShadowToast.getTextOfLatestToast());
    }

    /** A long press removes every Star row of that symbol and keeps the others. */
    @Test
    public void longPressRemovesEveryStarOfTheSymbol() {
        Realm realm = store("doostockuser");
        realm.beginTransaction();
        // Two Star rows share the symbol DUP. A long press on position 1 must delete both, not
        // only the pressed row, and keep KBANK.
        for (String s : new String[] {"DUP", "DUP", "KBANK"}) realm.createObject(Star.class).setSymbol(s);
        realm.commitTransaction();
        MainActivity main = launch();
        tab(main, R.id.navigation_favorite);
        ListView list = main.findViewById(R.id.lvStockUser);
        assertEquals(List.of("DUP", "DUP", "KBANK"), symbols(list));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        assertEquals(List.of("KBANK"), symbols(list));
        assertEquals(0, stars("DUP").size());
        assertEquals(1, stars("KBANK").size());
    }

    /** 22 rows; links in a custom tab, website given "http://", translate encoded, share the data. */
    @Test
    public void moreMenuOpensLinksTranslatesAndShares() throws Exception {
        Realm realm = store("doostock210707");
        NewStock egco = realm.where(NewStock.class).equalTo("symbol", "EGCO").findAll().get(0);
        realm.beginTransaction();
        egco.setWebsite("https://www.egco.com");
        realm.commitTransaction();
        MainActivity main = launch();
        DetailActivity detail = detail(main, 0);
        String data = text(detail, R.id.tvDetail);
        MoreActivity more = more(detail);
        assertEquals(22, ((ListView) more.findViewById(R.id.lvStockMore)).getAdapter().getCount());

        assertEquals("http://www.pttplc.com", row(more, 1).getDataString());
        Intent tab = row(more, 2);
        assertEquals("https://www.tradingview.com/symbols/SET-PTT/", tab.getDataString());
        // The session extra marks the intent as a Custom Tabs launch rather than a plain view
        // intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // Row 19 sends the whole detail text to the translator, encoded with URLEncoder as UTF-8,
        // so spaces become '+' and the Thai text becomes percent escapes.
        assertEquals("https://translate.google.com/#view=home&op=translate&sl=th&tl=en&text="
                + URLEncoder.encode(data, "UTF-8"), row(more, 19).getDataString());
        // Row 21 shares the same detail text as plain EXTRA_TEXT in an ACTION_SEND intent.
        Intent share = row(more, 21);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(data, share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("https://www.egco.com", row(more(detail(main, 1)), 1).getDataString());
    }

    /** The note is loaded when reopened; saving again keeps one row, the preference and the result. */
    @Test
    public void noteIsReloadedAndSavedOncePerSymbol() {
        MainActivity main = launch();
        // Position 3 is CPALL. The second save must update the existing Note row rather than add
        // one, and also update the "note-CPALL" preference and the result.
        MoreActivity more = more(detail(main, 3));
        tap(more.findViewById(R.id.lvStockMore), 0);
        NoteActivity note = next(more);
        ((EditText) note.findViewById(R.id.edtNote)).setText("แรก");
        menu(note, R.id.action_save);

        tap(more.findViewById(R.id.lvStockMore), 0);
        NoteActivity again = next(more);
        EditText edit = again.findViewById(R.id.edtNote);
        assertEquals("แรก", edit.getText().toString());
        edit.setText("สอง");
        menu(again, R.id.action_save);

        List<Note> rows = store("doostockuser").where(Note.class).equalTo("symbol", "CPALL").findAll();
        assertEquals(1, rows.size());
        assertEquals("สอง", rows.get(0).getNote());
        assertEquals("สอง", prefs().getString("note-CPALL", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("สอง", shadowOf(again).getResultIntent().getStringExtra("note"));
        // A new detail screen for the same row must load the saved note without going through
        // more.
        assertEquals("สอง", text(detail(main, 3), R.id.tvNote));
    }

    /** English and Thai stored in "stockLang" and used by the factsheet row. */
    @Test
    public void factsheetLinkFollowsTheChosenLanguage() {
        MoreActivity more = more(detail(launch(), 4));
        String factsheet = "http://www.set.or.th/set/factsheet.do?symbol=ADVANC&language=";
        // Without a saved choice the factsheet row uses th and TH. After English it uses en and
        // US, stored as linkLocation in the stockLang preferences.
        assertEquals(factsheet + "th&country=TH", row(more, 9).getDataString());
        tap(more.findViewById(R.id.lvStockMore), 20);
        LinkLangActivity lang = next(more);
        lang.findViewById(R.id.btnEnglish).performClick();
        assertEquals("Factsheet: English", text(lang, R.id.tvFactsheet));
        assertEquals("US", more.getSharedPreferences("stockLang", 0).getString("linkLocation", ""));
        assertEquals(factsheet + "en&country=US", row(more, 9).getDataString());

        tap(more.findViewById(R.id.lvStockMore), 20);
        lang = next(more);
        // Reopening the language screen must show the saved English choice before Thai is chosen
        // again.
        assertEquals("Factsheet: English", text(lang, R.id.tvFactsheet));
        lang.findViewById(R.id.btnThai).performClick();
        assertEquals("TH", more.getSharedPreferences("stockLang", 0).getString("linkLocation", ""));
        assertEquals(factsheet + "th&country=TH", row(more, 9).getDataString());
    }
}
