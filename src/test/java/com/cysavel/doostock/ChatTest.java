/*
 * Exercises the chat tab's sign-in, the global chat room, per-stock rooms and the forum by driving
 * real activities and checking list rows, toasts, the spinner dialog and what ends up in the
 * database under "doostock". Most tests start from chatTab or signIn, follow the started intent
 * with next, act through send, addTopic or open, then compare the adapter rows (via comments or
 * titles) with the stored node (via stored). Messages carry a nanoTime suffix so a contains check
 * on shared stored data matches only the text this test wrote.
 */
package com.cysavel.doostock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cysavel.doostock.activity.chat.ChatActivity;
import com.cysavel.doostock.activity.chat.ChatSymbolActivity;
import com.cysavel.doostock.activity.chat.ForumAddActivity;
import com.cysavel.doostock.activity.chat.ForumMainActivity;
import com.cysavel.doostock.activity.chat.ForumNodeActivity;
import com.cysavel.doostock.activity.data.AddSymbolActivity;
import com.cysavel.doostock.app.MainActivity;
import com.cysavel.doostock.model.ChatListModel;
import com.cysavel.doostock.model.ForumListModel;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The chat tab's sign-in, the global and per-stock chat rooms, and the forum.
 */
public class ChatTest extends AppHost {

    /**
     * The suffix makes each call distinct, so contains checks on stored chat text can't be
     * satisfied by text left by an earlier run or test.
     */
    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Launches the app and switches to the chat tab, where the name field and the login and forum
     * buttons live.
     */
    private MainActivity chatTab() {
        MainActivity main = launch();
        tab(main, R.id.navigation_chat);
        return main;
    }

    /** Types the name on the chat tab and presses the button. */
    private MainActivity signIn(String name, int button) {
        // The button id picks the target: R.id.btnLogin leads to ChatActivity, R.id.btnForum to
        // ForumMainActivity. idle runs the queued work so the spinner and the started intent are
        // settled before the caller checks them.
        MainActivity main = chatTab();
        ((EditText) main.findViewById(R.id.edtLoginUser)).setText(name);
        main.findViewById(button).performClick();
        idle();
        return main;
    }

    /**
     * Maps each chat row to its comment text, so tests can compare what the list shows without
     * touching views.
     */
    private static List<String> comments(ListView list) {
        return AppHost.<ChatListModel>rows(list).stream().map(ChatListModel::getComment).toList();
    }

    /**
     * Forum rows' titles in list order; open uses indexOf on this list to find the row to tap.
     */
    private static List<String> titles(ListView list) {
        return AppHost.<ForumListModel>rows(list).stream().map(ForumListModel::getTitle).toList();
    }

    /**
     * The field id differs by screen: chat rooms use edtComment, a forum topic uses edtChat. idle
     * after the click lets the write and the list refresh finish before asserting.
     */
    private static void send(Activity room, int field, String text) {
        ((EditText) room.findViewById(field)).setText(text);
        room.findViewById(R.id.btnSend).performClick();
        idle();
    }

    /**
     * Reads the node at the given path and turns the whole value, map or null, into a string, so a
     * check can use contains on it or compare two snapshots for equality.
     */
    private static String stored(String... path) {
        return String.valueOf(read(path).getValue(Object.class));
    }

    /**
     * Formats the current time as the app's message stamp: day/month/year hour:minute in GMT+7,
     * with 543 added to the year. Calendar.MONTH is zero-based, so index 2 prints as 03.
     */
    private static String date() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        return String.format("%02d/%02d/%d %02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR) + 543, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** The name is prefilled, the button and the keyboard's Go open chat, the forum button opens the forum. */
    @Test
    public void signInOpensChatByButtonOrGoAndForumByItsButton() {
        // The committed name must be in the field when the tab opens. The colour is not preset
        // here, so the check below shows the screen chose one from R.array.randomcolor.
        prefs().edit().putString("loginUser", "สมชาย").commit();
        MainActivity main = chatTab();
        EditText name = main.findViewById(R.id.edtLoginUser);
        assertEquals("สมชาย", name.getText().toString());
        String color = prefs().getString("loginColor", "");
        assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.randomcolor)).contains(color));

        main.findViewById(R.id.btnLogin).performClick();
        idle();
        // getNextStartedActivity takes the intent out of the queue, so each later call sees only
        // what the following action started.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("สมชาย", chat.getStringExtra("user"));
        assertEquals(color, chat.getStringExtra("color"));

        name.setText("Nok");
        // Sends the keyboard's Go action straight to the field, so the room opens without a click,
        // and the new name is saved to loginUser.
        name.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        Intent go = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("Nok", go.getStringExtra("user"));
        assertEquals("Nok", prefs().getString("loginUser", ""));

        main.findViewById(R.id.btnForum).performClick();
        idle();
        assertEquals(ForumMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The spinner shown while opening a screen must be dismissed afterwards, and this holds
        // for the forum path as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A sign-in that ends while the app is in the background still closes the spinner and opens the room. */
    @Test
    public void signInEndingInTheBackgroundStillOpensTheRoom() {
        MainActivity main = chatTab();
        ((EditText) main.findViewById(R.id.edtLoginUser)).setText("Ploy");
        main.findViewById(R.id.btnLogin).performClick();
        // Pausing and stopping before idle lets the sign-in finish while the activity is stopped.
        // The resume afterwards checks that the dialog was still closed and the room still
        // started.
        controller(main).pause().stop();
        idle();
        controller(main).start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty name toasts and opens nothing, by either button. */
    @Test
    public void emptyNameToastsAndOpensNothing() {
        MainActivity main = signIn("", R.id.btnLogin);
        // An empty name shows the toast once for the login button. The forum button then adds a
        // second toast, which is why the count is 2 and no intent is queued.
        assertEquals("ป้อนชื่อของคุณ", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnForum).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The room shows the existing messages; a sent one appears with name, colour and Buddhist-year GMT+7 date. */
    @Test
    public void chatRoomShowsHistoryAndSendsAStampedMessage() {
        MainActivity main = signIn("Ploy", R.id.btnLogin);
        // The room is filled from the stored chat; the welcome line is checked for that reason.
        ChatActivity room = next(main);
        ListView list = room.findViewById(R.id.listViewChat);
        assertTrue(comments(list).contains("สวัสดีครับ ยินดีต้อนรับสู่ห้องแชท DooStock"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The row count is taken before sending, so the new message is expected at exactly index
        // before.
        int before = list.getAdapter().getCount();
        String msg = unique("hello ");
        // The stamp is taken before and after sending because the minute can change in between.
        // Either value is accepted, and the assert message shows the actual date if neither
        // matches.
        String early = date();
        send(room, R.id.edtComment, msg);
        assertEquals(before + 1, list.getAdapter().getCount());
        ChatListModel last = AppHost.<ChatListModel>rows(list).get(before);
        assertEquals(msg, last.getComment());
        assertEquals("Ploy", last.getName());
        assertEquals(prefs().getString("loginColor", ""), last.getColor());
        assertTrue(last.getDate(), List.of(early, date()).contains(last.getDate()));
        // The field is cleared after a successful send, and the message is also written to the
        // global chat node.
        assertEquals("", text(room, R.id.edtComment));
        assertTrue(stored("doostock", "chat").contains(msg));
    }

    /** Empty text is not sent; tapping a message appends a mention of its author. */
    @Test
    public void emptyTextIsNotSentAndTappingMentionsTheAuthor() {
        ChatActivity room = next(signIn("Ploy", R.id.btnLogin));
        ListView list = room.findViewById(R.id.listViewChat);
        int before = list.getAdapter().getCount();
        String all = stored("doostock", "chat");
        // Sending an empty string must change neither the list nor the stored chat snapshot.
        send(room, R.id.edtComment, "");
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(all, stored("doostock", "chat"));

        ((EditText) room.findViewById(R.id.edtComment)).setText("hi");
        // Tapping row 0 appends "@author " to the existing text "hi " rather than replacing it.
        tap(list, 0);
        assertEquals("hi @" + AppHost.<ChatListModel>rows(list).get(0).getName() + " ", text(room, R.id.edtComment));
    }

    /**
     * Goes from the stock list row to its detail screen, then through the chat menu item to the
     * stock's own room. The row index depends on the order of lvStock, so callers also assert the
     * title.
     */
    private static ChatSymbolActivity stockRoom(MainActivity main, int row) {
        tap(main.findViewById(R.id.lvStock), row);
        Activity detail = next(main);
        menu(detail, R.id.action_chat);
        return next(detail);
    }

    /** A stock's room (from its detail screen) keeps its messages under its own symbol. */
    @Test
    public void stockRoomKeepsMessagesUnderItsSymbol() {
        // Preset name and colour mean no sign-in screen is used. The room must still stamp the
        // message with these stored values.
        prefs().edit().putString("loginUser", "Mint").putString("loginColor", "#43A047").commit();
        MainActivity main = launch();
        ChatSymbolActivity scc = stockRoom(main, 5);
        assertEquals("SCC", scc.getTitle().toString());
        ListView list = scc.findViewById(R.id.listViewChat);
        String msg = unique("scc ");
        send(scc, R.id.edtComment, msg);
        ChatListModel last = AppHost.<ChatListModel>rows(list).get(list.getAdapter().getCount() - 1);
        assertEquals(msg, last.getComment());
        assertEquals("Mint", last.getName());
        assertEquals("#43A047", last.getColor());
        assertEquals("", text(scc, R.id.edtComment));
        // The message goes only under chat-symbol/SCC, not the global chat, and the OR room opened
        // next must not show it.
        assertTrue(stored("doostock", "chat-symbol", "SCC").contains(msg));
        assertFalse(stored("doostock", "chat").contains(msg));

        ChatSymbolActivity or = stockRoom(main, 6);
        assertEquals("OR", or.getTitle().toString());
        assertFalse(comments(or.findViewById(R.id.listViewChat)).contains(msg));
    }

    /** Jobs 6 and 16 rule: a symbol holding a dot is shared, and has its room, under a key with '_' for the dot. */
    @Test
    public void symbolWithADotIsSharedAndTalkedAboutUnderASafeKey() {
        MainActivity main = launch();
        // The lowercase "ab.c" is saved as symbol AB.C but keyed AB_C, because Firebase keys can't
        // contain '.'.
        add(main, DialogInterface.BUTTON_POSITIVE);
        AddSymbolActivity form = next(main);
        ((EditText) form.findViewById(R.id.edtSymbol)).setText("ab.c");
        ((EditText) form.findViewById(R.id.edtCompany)).setText("AB dot C");
        form.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(stored("doostock", "stock", "AB_C").contains("symbol=AB.C"));

        // The row is found by symbol, since the added stock's position in the list isn't fixed.
        ChatSymbolActivity room = stockRoom(main, symbols(main.findViewById(R.id.lvStock)).indexOf("AB.C"));
        assertEquals("AB.C", room.getTitle().toString());
        String msg = unique("dot ");
        send(room, R.id.edtComment, msg);
        // The room's messages use the same '_' key under chat-symbol, while the title keeps the
        // dot.
        assertTrue(stored("doostock", "chat-symbol", "AB_C").contains(msg));
    }

    /**
     * Saves a topic through the forum's add menu. The form must finish even when a field is empty;
     * topicNeedsTitleAndContent relies on this.
     */
    private static void addTopic(ForumMainActivity forum, String title, String content) {
        menu(forum, R.id.action_add);
        ForumAddActivity add = next(forum);
        ((EditText) add.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) add.findViewById(R.id.edtContent)).setText(content);
        menu(add, R.id.action_save);
        assertTrue(add.isFinishing());
    }

    /**
     * Finds the row by title and taps it. If the title is missing, indexOf gives -1 and the tap
     * gets that index.
     */
    private static ForumNodeActivity open(ForumMainActivity forum, String title) {
        ListView list = forum.findViewById(R.id.listViewForum);
        tap(list, titles(list).indexOf(title));
        return next(forum);
    }

    /** Topics newest first; a new topic is listed first, opens with its text and takes comments under its own key. */
    @Test
    public void forumAddsTopicsFirstAndKeepsCommentsPerTopic() {
        ForumMainActivity forum = next(signIn("Dao", R.id.btnForum));
        ListView list = forum.findViewById(R.id.listViewForum);
        String seedTitle = "เริ่มต้นลงทุนหุ้นปันผลอย่างไรดี";
        assertTrue(titles(list).contains(seedTitle));

        String title = unique("topic ");
        addTopic(forum, title, "body");
        // New topics are listed first. The row's getForum value is the key under which both the
        // topic content and its comments are stored.
        assertEquals(title, titles(list).get(0));
        String key = ((ForumListModel) list.getAdapter().getItem(0)).getForum();
        assertTrue(stored("doostock", "forum-content", key).contains("name=Dao"));

        ForumNodeActivity node = open(forum, title);
        // The topic screen shows the title and the body joined by a newline. A new topic starts
        // with zero comments.
        assertEquals(title + "\nbody", text(node, R.id.edtContent));
        ListView comments = node.findViewById(R.id.listViewChat);
        assertEquals(0, comments.getAdapter().getCount());
        String msg = unique("reply ");
        send(node, R.id.edtChat, msg);
        assertEquals(List.of(msg), comments(comments));
        assertEquals("Dao", AppHost.<ChatListModel>rows(comments).get(0).getName());
        assertEquals("", text(node, R.id.edtChat));
        assertTrue(stored("doostock", "forum-comment", key).contains(msg));

        // The seed topic's own comments must not include the reply just sent, which shows comments
        // are kept per topic key.
        ForumNodeActivity seed = open(forum, seedTitle);
        assertEquals(seedTitle + "\nอยากเริ่มลงทุนหุ้นปันผลระยะยาว ควรดูอะไรบ้างครับ", text(seed, R.id.edtContent));
        List<String> seedComments = comments(seed.findViewById(R.id.listViewChat));
        assertTrue(seedComments.contains("ดูอัตราเงินปันผลย้อนหลังและกระแสเงินสดของบริษัทก่อนครับ"));
        assertFalse(seedComments.contains(msg));
    }

    /** A topic without title or without content is not added, and the form still closes. */
    @Test
    public void topicNeedsTitleAndContent() {
        ForumMainActivity forum = next(signIn("Dao", R.id.btnForum));
        ListView list = forum.findViewById(R.id.listViewForum);
        int before = list.getAdapter().getCount();
        String all = stored("doostock", "forum-content");
        // One topic lacks content and one lacks a title. Neither may add a row or change the
        // stored forum-content snapshot.
        addTopic(forum, unique("only title "), "");
        addTopic(forum, "", unique("only content "));
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(all, stored("doostock", "forum-content"));
    }

    /** Jobs 16 and 17 rules: the spinner closes when the chat or the forum is empty, and when its read is refused, which toasts. */
    @Test
    public void spinnerClosesForAnEmptyOrRefusedRoom() {
        // A null value in updateChildren deletes that node, so both the global chat and the forum
        // start empty.
        Map<String, Object> empty = new HashMap<>();
        empty.put("/doostock/chat", null);
        empty.put("/doostock/forum-content", null);
        FirebaseDatabase.getInstance().getReference().updateChildren(empty);
        MainActivity main = chatTab();
        ((EditText) main.findViewById(R.id.edtLoginUser)).setText("Ploy");
        // The first round uses empty data and the second uses refused reads. Each round presses
        // both buttons, and the spinner must close every time.
        for (boolean refused : new boolean[]{false, true}) {
            // From this point, reads under doostock fail, so the listeners take their error path
            // instead of receiving data.
            if (refused) FirebaseDatabase.getInstance().refuseReads("doostock");
            for (int button : new int[]{R.id.btnLogin, R.id.btnForum}) {
                main.findViewById(button).performClick();
                idle();
                // Each click must still open its screen; next takes it so the following click is
                // checked on its own.
                next(main);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // Only the two refused loads toast, one per button. Empty data closes the spinner
        // silently.
        assertEquals("โหลดข้อมูลไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Jobs 16 and 17 rule: the chat room, a stock's room, the forum and a topic that the user left take no more updates. */
    @Test
    public void leftScreensTakeNoMoreUpdates() {
        MainActivity main = signIn("Ploy", R.id.btnLogin);
        Activity chat = next(main);
        main.findViewById(R.id.btnForum).performClick();
        idle();
        ForumMainActivity forum = next(main);
        Activity topic = open(forum, "เริ่มต้นลงทุนหุ้นปันผลอย่างไรดี");
        Activity scc = stockRoom(main, 5);
        // Each screen's row count is recorded, and then the screen is taken through pause, stop
        // and destroy before any new data arrives.
        Activity[] screens = {chat, forum, topic, scc};
        int[] rows = new int[screens.length];
        for (int i = 0; i < screens.length; i++) {
            rows[i] = list(screens[i]).getAdapter().getCount();
            controller(screens[i]).pause().stop().destroy();
        }

        // One map carries both chat fields and forum fields, so it would form a valid row in any
        // of the four lists if a listener were still attached.
        Map<String, Object> message = Map.of("uid", "u", "color", "#000000", "date", "d", "name", "n",
                "comment", "c", "forum", "zzz", "title", "t", "content", "x");
        Map<String, Object> update = new HashMap<>();
        // A child "zzz" is written under each path the destroyed screens were reading: global
        // chat, forum topics, one forum topic's comments and SCC's room.
        for (String path : new String[]{"chat", "forum-content", "forum-comment/-MdV3-BVp7TAq6ER6m5R", "chat-symbol/SCC"}) {
            update.put("/doostock/" + path + "/zzz", message);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
        for (int i = 0; i < screens.length; i++) assertEquals(rows[i], list(screens[i]).getAdapter().getCount());
    }

    /**
     * Chat rooms and forum topics use listViewChat. Only the forum's main screen lacks it, so the
     * method falls back to listViewForum.
     */
    private static ListView list(Activity screen) {
        ListView chat = screen.findViewById(R.id.listViewChat);
        return chat != null ? chat : screen.findViewById(R.id.listViewForum);
    }
}
