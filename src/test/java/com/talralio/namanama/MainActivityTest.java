/*
 * Drives MainActivity under Robolectric with the main looper paused, and uses tunggu to let the
 * delayed, threaded loading finish before each check. The helpers act as a user would: cari types
 * into the SearchView, filter picks an item from the filter button's dialog, and ketuk taps a row
 * and picks from the menu that opens. Robolectric gives each test a fresh application, so
 * bookmarks from one test never reach another.
 */
package com.talralio.namanama;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.talralio.namanama.util.SharedPrefManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The thirteen names in stored order; matching this list means that nothing was filtered out
     * and that the order was kept.
     */
    static final List<String> SEMUA = Arrays.asList("Adi", "Ayu", "Bagus", "Bunga", "Budi", "Citra", "Dewi",
            "Gilang", "Indah", "Joko", "Kartika", "Putra", "Wulan");

    /** Lets the one-second delay pass and the background work come back to the main thread. */
    static void tunggu(MainActivity activity) throws InterruptedException {
        // The loop gives the work up to 500 × 10 ms, about five seconds of real time. It then
        // returns without failing and leaves the checks to catch a load that never ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 500 && activity.loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The text that each row of the list shows in the view with the given id. */
    static List<String> isi(RecyclerView rv, int id) {
        List<String> hasil = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading the
            // laid-out rows, so rows off screen are read too.
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, i);
            hasil.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return hasil;
    }

    static MainActivity mulai() throws InterruptedException {
        // setup runs create, start and resume and makes the window visible, so the list gets a
        // real layout, which ketuk needs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tunggu(activity);
        return activity;
    }

    private static List<String> nama(MainActivity activity) {
        return isi(activity.findViewById(R.id.rv), R.id.tv_nama);
    }

    private static String subtitle(MainActivity activity) {
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    private static void cari(MainActivity activity, String query, boolean submit) throws InterruptedException {
        SearchView searchView = (SearchView) activity.findViewById(androidx.appcompat.R.id.search_bar).getParent();
        // Setting the text fires the query-change callback. With submit set, a non-empty text is
        // also submitted, so "   " is submitted.
        searchView.setQuery(query, submit);
        tunggu(activity);
    }

    private static void pilih(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    private static void filter(MainActivity activity, int item) throws InterruptedException {
        activity.findViewById(R.id.btn_fil).performClick();
        pilih(item);
        tunggu(activity);
    }

    /** Taps the row at the given position, as a finger would, and chooses an item of its menu. */
    private static void ketuk(MainActivity activity, int position, int item) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Finger-up comes 50 ms after finger-down, well under the long-press timeout, so the pair
        // reads as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap opens a menu dialog, and these tests use item 0 to share and item 1 to bookmark.
        pilih(item);
    }

    @Test
    public void startShowsEveryStoredName() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the one-second delay has not passed, so the loading dialog is still
        // up.
        assertTrue(activity.loading.isShowing());
        tunggu(activity);
        assertEquals(SEMUA, nama(activity));
        assertEquals("Laki-laki", isi(activity.findViewById(R.id.rv), R.id.tv_kelamin).get(0));
        assertEquals("74.714", subtitle(activity));
        assertFalse(activity.loading.isShowing());
    }

    @Test
    public void unreadableNamesLeaveTheListEmpty() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before the activity starts, so the constructor finds spTxt present and keeps this
        // text, which is not JSON. The activity must still end loading, with no rows.
        new SharedPrefManager(context).saveSPString("spTxt", "bukan json");
        MainActivity activity = mulai();
        assertEquals(0, nama(activity).size());
        assertFalse(activity.loading.isShowing());
    }

    @Test
    public void searchNarrowsIgnoringCase() throws InterruptedException {
        MainActivity activity = mulai();
        // An all-capitals query still finds the five names whose data hold Sanskerta, as Citra's
        // asal does in the share test.
        cari(activity, "SANSKERTA", true);
        assertEquals(Arrays.asList("Budi", "Citra", "Dewi", "Kartika", "Putra"), nama(activity));
    }

    @Test
    public void blankQueryIsIgnored() throws InterruptedException {
        MainActivity activity = mulai();
        cari(activity, "   ", true);
        assertEquals(SEMUA, nama(activity));
    }

    @Test
    public void clearingTheBoxRestoresAll() throws InterruptedException {
        MainActivity activity = mulai();
        cari(activity, "jawa", true);
        // Clearing the box is not submitted, so the text change alone must bring back every name.
        cari(activity, "", false);
        assertEquals(SEMUA, nama(activity));
    }

    @Test
    public void genderFilterKeepsThatKelamin() throws InterruptedException {
        MainActivity activity = mulai();
        // Item 1 keeps the six names whose kelamin is Laki-laki, in stored order.
        filter(activity, 1);
        assertEquals(Arrays.asList("Adi", "Bagus", "Budi", "Gilang", "Joko", "Putra"), nama(activity));
        assertEquals("Filter: Laki-laki", subtitle(activity));
    }

    @Test
    public void letterFilterKeepsNamesStartingWithIt() throws InterruptedException {
        MainActivity activity = mulai();
        filter(activity, 4);
        // Bunga comes before Budi because the result keeps the stored order instead of sorting.
        assertEquals(Arrays.asList("Bagus", "Bunga", "Budi"), nama(activity));
        assertEquals("Filter: Awalan B", subtitle(activity));
    }

    @Test
    public void filterAfterSearchStartsFromAllNames() throws InterruptedException {
        MainActivity activity = mulai();
        cari(activity, "jawa", true);
        filter(activity, 2);
        // These seven names are drawn from all thirteen, not from the jawa hits. Item 0 then
        // clears the filter and brings back the unfiltered subtitle.
        assertEquals(Arrays.asList("Ayu", "Bunga", "Citra", "Dewi", "Indah", "Kartika", "Wulan"), nama(activity));
        filter(activity, 0);
        assertEquals(SEMUA, nama(activity));
        assertEquals("74.714", subtitle(activity));
    }

    @Test
    public void shareSendsTheTappedRowOfANarrowedList() throws InterruptedException {
        MainActivity activity = mulai();
        cari(activity, "sanskerta", true);
        // After the search, row 1 is Citra, while row 1 of the full list is Ayu. The share text
        // therefore proves that the tapped row is read from the narrowed list.
        ketuk(activity, 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The four fields, one per line, then a blank line and a store link.
        assertEquals("Citra\nPerempuan\nSanskerta\nGambaran, cahaya\n\n"
                + "https://play.google.com/store/apps/details?id=com.example.namanama", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarkAppendsToSpHis() throws Exception {
        MainActivity activity = mulai();
        ketuk(activity, 2, 1);
        // Bookmarking Bagus twice stores two entries: duplicates are kept, and each new one goes
        // at the end.
        ketuk(activity, 2, 1);
        assertEquals("Berhasil dibookmark...", ShadowToast.getTextOfLatestToast());
        JSONArray his = new JSONArray(new SharedPrefManager(activity).getSpHis());
        assertEquals(2, his.length());
        assertEquals("Bagus", his.getJSONObject(1).getString("nama"));
    }

    @Test
    public void bookmarksScreenListsTheBookmarks() throws InterruptedException {
        MainActivity activity = mulai();
        ketuk(activity, 2, 1);
        ketuk(activity, 0, 1);
        activity.findViewById(R.id.btn_bok).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent that btn_bok starts is used to open the bookmarks screen, which reads the
        // same stored bookmarks in the order they were made.
        HistoriActivity histori = Robolectric.buildActivity(HistoriActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Bagus", "Adi"), isi(histori.findViewById(R.id.rv_his), R.id.tv_nama));
    }

    @Test
    public void backFinishesWhileASearchShows() throws InterruptedException {
        MainActivity activity = mulai();
        cari(activity, "jawa", true);
        // Back with a search in place finishes the activity instead of first clearing the search.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w393dp-h800dp-440dpi")
    public void bannerFillsTheWindowWidth() throws InterruptedException {
        FrameLayout container = mulai().findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adView.getAdUnitId());
        // 393 dp at density 2.75 is 1080.75 px. A whole 1080 px divided by 2.75 is 392.7, and
        // cutting that to an int gives 392, which fits a width read in whole pixels.
        assertEquals(392, adView.getAdSize().getWidth());
    }

    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        /**
         * The test sets this before the activity starts, and create hands the same fake to every
         * caller.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        public static AppUpdateManager create(Context context) {
            return fake;
        }
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void availableUpdateOpensTheImmediateFlow() throws InterruptedException {
        ShadowAppUpdateManagerFactory.fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        ShadowAppUpdateManagerFactory.fake.setUpdateAvailable(2);
        mulai();
        // The activity must open the immediate flow by itself during startup, with no user action.
        assertTrue(ShadowAppUpdateManagerFactory.fake.isImmediateFlowVisible());
    }
}
