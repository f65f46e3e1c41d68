/*
 * Reads the bookmarks JSON array once in onCreate, turns it into Data objects with Gson and hands
 * them to a BahasaAdapter in a vertical list. Bookmarks added while this screen is open are
 * therefore not shown.
 */
package com.talralio.namanama;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.namanama.model.Data;
import com.talralio.namanama.util.BahasaAdapter;
import com.talralio.namanama.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The bookmarks screen: the names saved under "spHis", in the order they were bookmarked.
 */
public class HistoriActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori);

        BahasaAdapter adapter = new BahasaAdapter(this);
        RecyclerView rv = findViewById(R.id.rv_his);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
        // With nothing bookmarked, getSpHis gives "[]", which parses to an empty array and leaves
        // the list with no rows.
        adapter.addAll(Arrays.asList(new Gson().fromJson(new SharedPrefManager(this).getSpHis(), Data[].class)));
    }
}
