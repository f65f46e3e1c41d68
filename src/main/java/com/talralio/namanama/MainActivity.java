/*
 * Shows a scrollable list of name records (name, gender, origin, meaning) parsed from a JSON array
 * held by SharedPrefManager, and lets the user search it, filter it by gender or first letter, and
 * share or bookmark a record. Loading, searching and filtering all follow one pattern: show the
 * modal "Please wait" dialog, wait one second on the main looper, scan a list on a new worker
 * thread, then replace the adapter contents and dismiss the dialog on the UI thread. The all flag
 * records whether the adapter holds fullData or the subset in cariData, so a tapped row can be
 * mapped back to a fullData index before share or bookmark use it. Startup also places an adaptive
 * banner ad and asks Play for an immediate in-app update.
 */
package com.talralio.namanama;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.namanama.model.Data;
import com.talralio.namanama.model.Respon;
import com.talralio.namanama.util.BahasaAdapter;
import com.talralio.namanama.util.RecyclerTouchListener;
import com.talralio.namanama.util.SharedPrefManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Starts empty and is replaced by the parsed records in loadData; both filters scan this list,
     * so a filter chosen before loading finishes finds nothing.
     */
    private List<Data> tmp = new ArrayList<>();
    /**
     * Null until loadData runs, which first sets it to an empty list, so after a parse failure it
     * stays empty rather than null. Search scans it, and every row tap is turned into an index
     * into it.
     */
    private List<Data> fullData = null;
    private FrameLayout adContainerView;
    Context inContext;

    /**
     * True while the adapter shows every record in fullData order, so a row position equals a
     * fullData index. A search or filter sets it to false, and clearing the search box or choosing
     * "Semua" sets it back.
     */
    boolean all = true;
    /**
     * The fullData index of the last tapped row, handed to showItemMenu.
     */
    private int key;
    private SharedPrefManager sharedPrefManager;
    private String[] filters;
    private String[] itemMenu;
    /**
     * Built in onCreate and reused: it is shown before each load, search or filter and dismissed
     * once the results reach the adapter.
     */
    AlertDialog loading;
    private BahasaAdapter adapter;
    /**
     * Result of the latest search or filter. It is rebuilt as a new list on a worker thread each
     * time, then read on the UI thread to fill the adapter and to map tapped rows.
     */
    private List<Data> cariData;

    /**
     * Receives the outcome of the immediate update flow started at the end of onCreate; nothing
     * here depends on the result code.
     */
    ActivityResultLauncher<IntentSenderRequest>activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            result.getResultCode();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adContainerView = findViewById(R.id.ad_view_container);
        // The same subtitle text is set again whenever the full list is restored, either from the
        // search box or from the "Semua" filter.
        Objects.requireNonNull(getSupportActionBar()).setSubtitle("74.714");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user cannot dismiss the dialog by tapping outside it or pressing
        // Back while a worker thread is filling the list.
        builder.setCancelable(false);
        builder.setMessage("Please wait ...");
        loading = builder.create();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Posting defers the banner setup to a later turn of the main thread, after the container
        // view has been attached, instead of running it inside onCreate.
        adContainerView.post(this::loadBanner);

        inContext = this;

        sharedPrefManager = new SharedPrefManager(this);

        itemMenu = new String[] {
                "Share",
                "Bookmark"
        };
        // The dialog index doubles as the filter key: 0 restores everything, 1 and 2 are compared
        // with a record's gender text, and 3 to 28 are compared with a name's first character. For
        // example, choosing "K" gives i = 13, and filterByInitial keeps the names whose
        // substring(0,1) is "K".
        filters = new String[] {
                "Semua",//0
                "Laki-laki",//1
                "Perempuan",//2
                "A",//3->28
                "B",
                "C",
                "D",
                "E",
                "F",
                "G",
                "H",
                "I",
                "J",
                "K",
                "L",
                "M",
                "N",
                "O",
                "P",
                "Q",
                "R",
                "S",
                "T",
                "U",
                "V",
                "W",
                "X",
                "Y",
                "Z"
        };

        adapter = new BahasaAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView rv = findViewById(R.id.rv);

        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        rv.addOnItemTouchListener(new RecyclerTouchListener(this, rv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // With the full list showing, the row position is already a fullData index.
                // Otherwise indexOf finds the tapped record's first match in fullData; if the only
                // search hit sits at fullData position 42, row 0 gives key = 42.
                if (all){
                    key = position;
                } else{
                    key = fullData.indexOf(cariData.get(position));
                }
                showItemMenu(key);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The dialog appears before the one-second delay, so it covers both the wait and the
        // parsing on the worker thread.
        loading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1000);

        // Back always finishes the activity, even when a search or filter is showing; it does not
        // restore the full list first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(inContext);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // The full-screen flow is launched only when Play reports an available update that
            // allows the IMMEDIATE type. Its result goes to activityResultLauncher.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activityResultLauncher, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
            }
        });
    }

    private void loadBanner() {
        // Each call builds a new AdView. removeAllViews clears the container first, so calling
        // this again replaces the banner instead of stacking a second one.
        final AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // The size is set before loadAd, using the width-based adaptive size from getAdSize.
        adView.setAdSize(getAdSize());

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the window width from pixels to dp, the unit the anchored adaptive size takes. On
     * Android R and later it uses the current window bounds, which follow split-screen. Older
     * versions use the display width. For example, 1080 px at density 2.75 gives 392.7, truncated
     * to 392 dp.
     */
    public AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            widthPixels = windowMetrics.getBounds().width();
        }
        float density = displayMetrics.density;
        float adWidth = widthPixels / density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)adWidth);
    }

    void loadData() {
        Thread threadLoad = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fullData = new ArrayList<>();
                    // The stored text is a bare JSON array. It is wrapped as {"data": [...]} so
                    // Gson can map it onto Respon, whose getData returns the records for both tmp
                    // and fullData.
                    JSONArray arrNama = new JSONArray(sharedPrefManager.getSpTxt());
                    JSONObject obNama = new JSONObject();
                    obNama.put("data",arrNama);
                    Gson gson = new Gson();
                    Respon respon = gson.fromJson(obNama.toString(), Respon.class);
                    tmp = respon.getData();

                    fullData = respon.getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loading.isShowing()){
                        loading.dismiss();
                    }
                }
                // Runs whether or not parsing succeeded. After a failure fullData is the empty
                // list set above, so the adapter gets nothing and only the dialog is dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fullData != null){
                            adapter.addAll(fullData);
                        }
                        if (loading.isShowing()){
                            loading.dismiss();
                        }
                    }
                });
            }
        });
        threadLoad.start();
    }

    /**
     * A record matches when the lowercased query is contained in its lowercased name, origin or
     * meaning, and each record is added at most once. For example, "ar" keeps "Arif" through its
     * name. The subtitle is not changed, but all becomes false, so later taps are mapped through
     * cariData.
     */
    private void searchData(final String query){
        loading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread threadSearch = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cariData = new ArrayList<>();
                        for (Data data : fullData) {
                            if (data.getNama().toLowerCase().contains(query.toLowerCase()) || data.getAsal().toLowerCase().contains(query.toLowerCase()) || data.getArti().toLowerCase().contains(query.toLowerCase())){
                                cariData.add(data);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                all = false;
                                adapter.clear();
                                adapter.addAll(cariData);
                                loading.dismiss();
                            }
                        });
                    }
                });
                threadSearch.start();
            }
        }, 1000);
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Three menu resources are merged into one menu. onPrepareOptionsMenu then looks up the
        // caris, bok and fil items from it.
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        getMenuInflater().inflate(R.menu.menu_fil, menu);
        getMenuInflater().inflate(R.menu.menu_bok, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Listeners are attached again each time the menu is prepared, replacing the ones set on
        // the same views before.
        MenuItem searchItem = menu.findItem(R.id.caris);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Cari: nama/asal/arti");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches run only on submit, never while typing. Blank or whitespace-only
                // queries are ignored, and other queries are trimmed first.
                String q = query.trim();
                if (!q.equals("")){
                    searchData(q);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String qc = newText.trim();
                // Emptying the box restores the full list only when a subset is showing. Because
                // the filters also set all to false, clearing the box undoes a gender or letter
                // filter as well.
                if (qc.equals("") && !all){
                    Objects.requireNonNull(getSupportActionBar()).setSubtitle("74.714");
                    adapter.clear();
                    all = true;
                    // Unlike search and the filters, this restore runs at once on the UI thread,
                    // without the dialog or the delay.
                    adapter.addAll(fullData);
                }

                return true;
            }
        });
        // The bok and fil items use custom action views, so the clicks are handled on their inner
        // buttons. onOptionsItemSelected repeats the same two actions for when the item itself is
        // selected.
        Button bok = menu.findItem(R.id.bok).getActionView().findViewById(R.id.btn_bok);
        bok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shw = new Intent(getApplicationContext(), HistoriActivity.class);
                startActivity(shw);
                // Passing 0 for both animations opens HistoriActivity without a transition.
                overridePendingTransition(0, 0);
            }
        });
        Button fil = menu.findItem(R.id.fil).getActionView().findViewById(R.id.btn_fil);
        fil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bok) {
            Intent shw = new Intent(getApplicationContext(), HistoriActivity.class);
            startActivity(shw);
            overridePendingTransition(0, 0);
        } else if (id == R.id.fil){
            showFilterDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * index is a fullData position. Dialog choice 0 is Share and any other choice is Bookmark,
     * following the order of itemMenu.
     */
    private void showItemMenu(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(itemMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0){
                    Intent shr = new Intent(Intent.ACTION_SEND);
                    shr.setType("text/plain");
                    // Every field comes from fullData at index, which is why the click handler
                    // converts filtered positions first.
                    shr.putExtra(Intent.EXTRA_TEXT, fullData.get(index).getNama() + "\n" + fullData.get(index).getKelamin() + "\n" + fullData.get(index).getAsal() + "\n" + fullData.get(index).getArti() + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.namanama");
                    startActivity(Intent.createChooser(shr, "Share using"));
                } else {
                    try {
                        JSONArray arrDataTxt = new JSONArray(sharedPrefManager.getSpTxt());
                        JSONArray arrDataHis = new JSONArray(sharedPrefManager.getSpHis());
                        // The index points into the raw stored JSON array. This relies on that array
                        // being parsed in the same order as fullData. Every tap appends a copy, so
                        // repeated bookmarks of one name are all kept under "spHis".
                        arrDataHis.put(arrDataTxt.getJSONObject(index));
                        // The grown history array replaces the whole stored "spHis" string. If
                        // either stored text fails to parse, nothing is saved and no toast
                        // appears.
                        sharedPrefManager.saveSPString("spHis", arrDataHis.toString());
                        Toast.makeText(getApplicationContext(), "Berhasil dibookmark...", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.show();
    }

    private void showFilterDialog() {
        AlertDialog.Builder fil = new AlertDialog.Builder(this);
        fil.setTitle("Filter:");
        fil.setIcon(R.drawable.ic_minggu);
        fil.setItems(filters, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // Choice 0 restores the full list at once on the UI thread, without the loading
                // dialog.
                if (i == 0){
                    adapter.clear();
                    all = true;
                    Objects.requireNonNull(getSupportActionBar()).setSubtitle("74.714");
                    adapter.addAll(fullData);
                } else if (i == 1 || i == 2){
                    filterByGender(i);
                } else {
                    filterByInitial(i);
                }
            }
        });
        fil.show();
    }

    /**
     * position is 1 or 2, and a record is kept when its gender text equals that label exactly and
     * with the same case. The subtitle then names the chosen label.
     */
    void filterByGender(final int position){
        loading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread threadFilterGen = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cariData = new ArrayList<>();
                        for (Data data : tmp) {
                            if (data.getKelamin().equals(filters[position])){
                                cariData.add(data);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clear();
                                all = false;
                                Objects.requireNonNull(getSupportActionBar()).setSubtitle("Filter: " + filters[position]);
                                adapter.addAll(cariData);
                                loading.dismiss();
                            }
                        });
                    }
                });
                threadFilterGen.start();
            }
        }, 1000);
    }

    void filterByInitial(final int position){
        loading.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread threadFilterInit = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cariData = new ArrayList<>();
                        for (Data data : tmp) {
                            // Compares the first character of the name with an uppercase letter,
                            // case-sensitively. With position 3 ("A"), "Adi" is kept but "adi" is
                            // not. The subtitle then reads "Filter: Awalan A".
                            if (data.getNama().substring(0,1).equals(filters[position])){
                                cariData.add(data);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clear();
                                all = false;
                                Objects.requireNonNull(getSupportActionBar()).setSubtitle("Filter: Awalan " + filters[position]);
                                adapter.addAll(cariData);
                                loading.dismiss();
                            }
                        });
                    }
                });
                threadFilterInit.start();
            }
        }, 1000);
    }
}
