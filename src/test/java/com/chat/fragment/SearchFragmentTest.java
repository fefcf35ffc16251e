/*
 * Robolectric tests of the chat tab's search pane, covering three lists: the film-fans list,
 * roster search by nickname or phone number, and matches between the device phone book and
 * registered users. The nested PhoneBook provider is registered under the contacts authority and
 * returns whatever rows the test stored. A registration under the authority icc makes the same
 * class throw SecurityException. search() sets up the provider and login, opens the pane and waits
 * for its contact list; users() reads nicknames off a list; find() types a key and presses the
 * search button.
 */
package com.chat.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.chat.ChatStubTest;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.cinema.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchFragmentTest extends ChatStubTest {

    /** The phone book: rows {name, number} of the contacts provider; a SIM card (icc) that cannot be read. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The field is static so that the provider instance Robolectric creates can read rows set
         * by the test; it must be assigned before the pane queries contacts.
         */
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One class serves both authorities, and only queries to the icc authority are
            // refused.
            if ("icc".equals(uri.getAuthority())) throw new SecurityException("no SIM access");
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID});
            // Each row's array index becomes its CONTACT_ID, so ids run 0, 1, 2 in the order the
            // rows were given.
            for (int i = 0; i < rows.length; i++) c.addRow(new Object[]{rows[i][0], rows[i][1], i});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The seed user 13800000001 (two paid orders, one film shared with 电影达人) on the chat tab's search pane. */
    private MainActivity search(String[]... phoneBook) {
        // The rows are stored and the provider registered before login and startMain, so they are
        // in place when the activity starts.
        PhoneBook.rows = phoneBook;
        Robolectric.setupContentProvider(PhoneBook.class, Phone.CONTENT_URI.getAuthority());
        login(StubServer.db().getJSONArray("users").getJSONObject(0));
        MainActivity m = startMain();
        chatTab(m);
        ((ViewGroup) ((ViewGroup) m.findViewById(R.id.top_indicator)).getChildAt(0)).getChildAt(2).performClick();
        layout(m.getWindow().getDecorView());
        until(() -> m.findViewById(R.id.search_contact_list) != null);
        return m;
    }

    private static List<String> users(MainActivity m, int listId) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = ((ListView) m.findViewById(listId)).getAdapter();
        // Items that are not UserFriendModel are skipped, so only user nicknames are returned.
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof UserFriendModel) out.add(((UserFriendModel) ad.getItem(i)).NickName);
        return out;
    }

    private static void find(MainActivity m, String key) {
        ((EditText) m.findViewById(R.id.search_key)).setText(key);
        m.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void filmFansTelOrNickAndPhoneBookSearches() {
        MainActivity m = search(new String[]{"Lucy", "13900000003"}, new String[]{"Nobody", "13700000000"});
        until(() -> users(m, R.id.search_filmfans_list).equals(List.of("电影达人")));
        // The children with view ids 1 and 0 of film_filmfans_imagemenu switch the film-fans list:
        // id 1 empties it for this user and id 0 brings back the single fan.
        m.findViewById(R.id.film_filmfans_imagemenu).findViewById(1).performClick();
        until(() -> users(m, R.id.search_filmfans_list).isEmpty());
        m.findViewById(R.id.film_filmfans_imagemenu).findViewById(0).performClick();
        until(() -> users(m, R.id.search_filmfans_list).equals(List.of("电影达人")));

        // The lowercase key luc finds Lucy. The number search finds the other seed user, and the
        // contact list shows Lucy, whose phone book number 13900000003 belongs to a user, while
        // 13700000000 matches nobody.
        find(m, "luc");
        until(() -> users(m, R.id.search_roster_list).equals(List.of("Lucy")));
        find(m, "13800000002");
        until(() -> users(m, R.id.search_roster_list).equals(List.of("电影达人")));
        until(() -> users(m, R.id.search_contact_list).equals(List.of("Lucy")));

        // With the stub server's sessions expired, a search ends in the login_not toast and leaves
        // the roster list empty.
        StubServer.expireSessions(null);
        find(m, "Lucy");
        until(() -> m.getString(R.string.login_not).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), users(m, R.id.search_roster_list));
    }

    @Test
    public void phoneNumbersWithPlus86AndDashesStillMatchWhenTheSimCannotBeRead() {
        // Registering icc first makes the SIM read throw, yet Lucy is still matched from the phone
        // book number +86 139-0000-0003. A key written with +86 and dashes in different places
        // also finds her.
        Robolectric.setupContentProvider(PhoneBook.class, "icc");
        MainActivity m = search(new String[]{"Lucy", "+86 139-0000-0003"});
        until(() -> users(m, R.id.search_contact_list).equals(List.of("Lucy")));
        find(m, "+86-139-0000-0003");
        until(() -> users(m, R.id.search_roster_list).equals(List.of("Lucy")));
    }
}
