/*
 * Drives the home tab under Robolectric: the stock list read from the local Realm store, its
 * search box, and the three ways to add stocks, each reached through one button of the add dialog.
 * Each test launches MainActivity, works its views by id and checks the result in up to three
 * places: the list's symbols, rows in the "doostock210707" store, and nodes under the "doostock"
 * database. The update tests call server(...) before launch(), because that call writes the update
 * URL the app will read.
 */
package com.cysavel.doostock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.cysavel.doostock.activity.DetailActivity;
import com.cysavel.doostock.activity.data.AddSymbolActivity;
import com.cysavel.doostock.activity.data.OtherDataActivity;
import com.cysavel.doostock.activity.data.UpdateActivity;
import com.cysavel.doostock.app.MainActivity;
import com.cysavel.doostock.realm.NewStock;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import io.realm.RealmResults;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The home tab: the stock list and its search, and the "+" menu's three ways of adding stocks.
 */
public class HomeTest extends AppHost {

    /**
     * The same view id is also looked up on OtherDataActivity, so this helper is only for the main
     * screen's list.
     */
    private static ListView homeList(MainActivity main) {
        return main.findViewById(R.id.lvStock);
    }

    /**
     * Counts stored rows for one exact symbol, giving 0 when it is absent; tests use it to show
     * that a save happened, was refused, or was dropped by an update.
     */
    private static int rows(String symbol) {
        return store("doostock210707").where(NewStock.class).equalTo("symbol", symbol).findAll().size();
    }

    /**
     * A snapshot exposes its children only as an Iterable, so they are counted by walking it; a
     * missing node has no children and counts 0.
     */
    private static int count(DataSnapshot s) {
        int n = 0;
        for (DataSnapshot ignored : s.getChildren()) n++;
        return n;
    }

    /**
     * The fixture lists seven symbols in store order, not sorted, and search narrows that list by
     * symbol prefix.
     */
    @Test
    public void listShowsTheStoreAndSearchFiltersBySymbolPrefix() {
        MainActivity main = launch();
        ListView list = homeList(main);
        assertEquals(List.of("PTT", "EGCO", "KBANK", "CPALL", "ADVANC", "SCC", "OR"), symbols(list));

        EditText search = main.findViewById(R.id.edtSearch);
        // Lowercase "k" still finds KBANK, so matching ignores case; none of the other six symbols
        // starts with K.
        search.setText("k");
        assertEquals(List.of("KBANK"), symbols(list));
        // A query that matches no symbol gives an empty list rather than falling back to the full
        // one.
        search.setText("ปตท");
        assertEquals(List.of(), symbols(list));
        search.setText("");
        // Clearing the box brings back all seven rows.
        assertEquals(7, list.getAdapter().getCount());

        // With "Cp" only CPALL remains, so row 0 is CPALL; the opened DetailActivity must get the
        // filtered row's symbol, not PTT, which is row 0 of the full list.
        search.setText("Cp");
        tap(list, 0);
        assertEquals("CPALL", ((DetailActivity) next(main)).getIntent().getStringExtra("symbol"));
    }

    @Test
    public void addByHandStoresSharesAndRefreshesTheList() {
        MainActivity main = launch();
        // Counted before the save, so the final check measures exactly one new shared entry
        // whatever the fixture holds.
        int shared = count(read("doostock", "share-stock"));
        add(main, DialogInterface.BUTTON_POSITIVE);
        AddSymbolActivity form = next(main);
        ((EditText) form.findViewById(R.id.edtSymbol)).setText(" ab cd ");
        ((EditText) form.findViewById(R.id.edtCompany)).setText("เอบีซีดี");
        ((EditText) form.findViewById(R.id.edtIndustry)).setText("ทรัพยากร");
        // The typed " ab cd " is looked up below as "ABCD", so saving strips every space, inner
        // ones too, and upper-cases the symbol; the empty category and website are stored as "-".
        form.findViewById(R.id.btnSave).performClick();
        // Runs pending main-thread work so the list refresh and database writes have landed before
        // the checks.
        idle();

        NewStock stored = store("doostock210707").where(NewStock.class).equalTo("symbol", "ABCD").findAll().get(0);
        assertEquals("ทรัพยากร", stored.getIndustry());
        assertEquals("-", stored.getCategory());
        assertEquals("-", stored.getWebsite());
        assertTrue(symbols(homeList(main)).contains("ABCD"));
        // One hand-entered save adds exactly one child under share-stock.
        assertEquals(shared + 1, count(read("doostock", "share-stock")));
        // Under stock/ABCD, the first child holds the saved record, which reads back as
        // NewStockKeyModel with the company as typed.
        DataSnapshot perSymbol = read("doostock", "stock", "ABCD").getChildren().iterator().next();
        assertEquals("เอบีซีดี", perSymbol.getValue(com.cysavel.doostock.model.NewStockKeyModel.class).getCompany());

        // A second save of the symbol replaces the first row.
        ((EditText) form.findViewById(R.id.edtCompany)).setText("ใหม่");
        // No idle follows this click, so the replacing store write must be complete by the time
        // the click returns.
        form.findViewById(R.id.btnSave).performClick();
        RealmResults<NewStock> rows = store("doostock210707").where(NewStock.class).equalTo("symbol", "ABCD").findAll();
        // Still a single row: saving is keyed by symbol and overwrites the company instead of
        // adding a duplicate.
        assertEquals(1, rows.size());
        assertEquals("ใหม่", rows.get(0).getCompany());
    }

    @Test
    public void addByHandNeedsSymbolAndCompany() {
        MainActivity main = launch();
        add(main, DialogInterface.BUTTON_POSITIVE);
        AddSymbolActivity form = next(main);
        ((EditText) form.findViewById(R.id.edtSymbol)).setText("NOCO");
        // The company is left empty, so the save must be refused.
        form.findViewById(R.id.btnSave).performClick();
        // The exact toast text is asserted, so changing that message string breaks this test.
        assertEquals("ตรวจสอบข้อมูลอีกครั้ง", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("NOCO"));
    }

    @Test
    public void stockSharedByOthersIsStoredLocallyOnly() {
        MainActivity main = launch();
        // The negative button opens the list of symbols shared by others; the fixture's first
        // entry is DEMO.
        add(main, DialogInterface.BUTTON_NEGATIVE);
        OtherDataActivity other = next(main);
        ListView list = other.findViewById(R.id.lvStock);
        assertEquals("DEMO", list.getAdapter().getItem(0));
        int shared = count(read("doostock", "share-stock"));

        // Tapping a shared symbol opens the same form as adding by hand, with the symbol already
        // filled in.
        tap(list, 0);
        AddSymbolActivity form = next(other);
        assertEquals("DEMO", ((EditText) form.findViewById(R.id.edtSymbol)).getText().toString());
        form.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(1, rows("DEMO"));
        assertTrue(symbols(homeList(main)).contains("DEMO"));
        // The save reaches the local store and the home list but writes nothing back: the
        // share-stock count is unchanged and stock/DEMO stays absent, which reads as a null value.
        assertEquals(shared, count(read("doostock", "share-stock")));
        assertEquals(null, read("doostock", "stock", "DEMO").getValue(Object.class));
    }

    /** A refused read of the shared list closes the dialog and toasts. */
    @Test
    public void refusedSharedListClosesTheDialog() {
        // The refusal is set before launch so the very first read of the shared list fails.
        FirebaseDatabase.getInstance().refuseReads("doostock/share-stock");
        MainActivity main = launch();
        add(main, DialogInterface.BUTTON_NEGATIVE);
        OtherDataActivity other = next(main);
        // On the refused read the loading dialog closes and the list stays empty, instead of
        // waiting forever.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("โหลดข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) other.findViewById(R.id.lvStock)).getCount());
    }

    /** Serves stubs/update-server as the update server, with time.json and stock.json replaced when given. */
    private static MockWebServer server(MockResponse time, MockResponse stock) throws IOException {
        // For time.json and stock.json the given canned response wins when it is non-null; every
        // other path, and those two when null, is served from the file with the same path under
        // stubs/update-server, and a missing file's IOException becomes a 404.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (time != null && path.endsWith("time.json")) return time;
                    if (stock != null && path.endsWith("stock.json")) return stock;
                    return new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/update-server" + path)), "UTF-8"));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // url() needs the port, so the server is started first; commit() writes synchronously, so
        // a launch right after reads this base URL.
        prefs().edit().putString("updateUrl", server.url("/doostock/update/").toString()).commit();
        return server;
    }

    private static UpdateActivity openUpdate(MainActivity main) {
        // The neutral button opens the update screen.
        add(main, DialogInterface.BUTTON_NEUTRAL);
        return next(main);
    }

    @Test
    public void updateReplacesEveryStockWithTheServersList() throws Exception {
        MockWebServer server = server(null, null);
        MainActivity main = launch();
        UpdateActivity update = openUpdate(main);
        TextView tvNew = update.findViewById(R.id.tvNew);
        // The update button stays disabled until a check finds a different version.
        assertFalse(update.findViewById(R.id.btnUpdateView).isEnabled());

        update.findViewById(R.id.btnCheckView).performClick();
        // The check answers after the click, so the test polls until the new-version text is no
        // longer empty.
        idleUntil(() -> tvNew.getText().length() > 0);
        // The served version differs from the stored 640707, so updating is offered.
        assertEquals("640801", tvNew.getText().toString());
        assertTrue(update.findViewById(R.id.btnUpdateView).isEnabled());

        update.findViewById(R.id.btnUpdateView).performClick();
        // Waits until the stored version becomes the downloaded one, which marks the update as
        // applied.
        idleUntil(() -> "640801".equals(prefs().getString("stockVersion", "")));
        // The list now follows the server file and its order: TTB and BDMS are added and EGCO is
        // gone, so the old rows are replaced rather than merged.
        assertEquals(List.of("PTT", "ADVANC", "KBANK", "TTB", "CPALL", "BDMS", "SCC"), symbols(homeList(main)));
        assertEquals(0, rows("EGCO"));
        server.shutdown();
    }

    @Test
    public void updateOffersNothingForTheSameVersionAndSurvivesAFailedRequest() throws Exception {
        // The check returns the version already stored, as a quoted JSON string.
        MockWebServer server = server(new MockResponse().setBody("\"640707\""), null);
        MainActivity main = launch();
        UpdateActivity update = openUpdate(main);
        TextView tvUpdate = update.findViewById(R.id.tvUpdate);
        update.findViewById(R.id.btnCheckView).performClick();
        idleUntil(() -> tvUpdate.getText().length() > 0);
        assertEquals("ไม่มีข้อมูลอัพเดท", tvUpdate.getText().toString());
        assertFalse(update.findViewById(R.id.btnUpdateView).isEnabled());
        // Shutting down here makes the next check's request fail.
        server.shutdown();

        UpdateActivity again = openUpdate(main);
        again.findViewById(R.id.btnCheckView).performClick();
        // A failed request closes the dialog, leaves the check button usable for a retry, and
        // keeps the stored version.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(again.findViewById(R.id.btnCheckView).isEnabled());
        assertEquals("640707", prefs().getString("stockVersion", ""));
    }

    /** A version with a line break still counts; an error page, for the download or the check, only closes the dialog. */
    @Test
    public void updateTakesAVersionWithALineBreakAndSurvivesErrorPages() throws Exception {
        // The version arrives with a trailing newline and must still be read as 640801, while the
        // download returns a 500 HTML page.
        MockWebServer server = server(new MockResponse().setBody("\"640801\"\n"),
                new MockResponse().setResponseCode(500).setBody("<html>Internal Server Error</html>"));
        MainActivity main = launch();
        UpdateActivity update = openUpdate(main);
        TextView tvNew = update.findViewById(R.id.tvNew);
        update.findViewById(R.id.btnCheckView).performClick();
        idleUntil(() -> tvNew.getText().length() > 0);
        assertEquals("640801", tvNew.getText().toString());
        update.findViewById(R.id.btnUpdateView).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failed download only closes the dialog: the message still says an update exists, and
        // the version and the old rows, EGCO among them, stay as before.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("มีข้อมูลอัพเดท", text(update, R.id.tvUpdate));
        assertEquals("640707", prefs().getString("stockVersion", ""));
        assertEquals(1, rows("EGCO"));
        server.shutdown();

        // A new server on a new port rewrites updateUrl; this time the check itself returns 503.
        server = server(new MockResponse().setResponseCode(503).setBody("Service Unavailable"), null);
        UpdateActivity again = openUpdate(main);
        again.findViewById(R.id.btnCheckView).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The error page is not taken as a version, so no new version is shown.
        assertEquals("", text(again, R.id.tvNew));
        assertTrue(again.findViewById(R.id.btnCheckView).isEnabled());
        server.shutdown();
    }
}
