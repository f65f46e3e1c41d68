/*
 * Reuses MainActivityTest's mulai and isi to start the app and wait for loading, then prints the
 * subtitle and one "nama - kelamin" line per row. It asserts nothing, so it passes whenever
 * startup throws no exception.
 */
package com.talralio.namanama;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app as a phone would, under Robolectric, and prints what the names list shows.
 * Run it with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Mulai {

    @Test
    public void mulai() throws InterruptedException {
        MainActivity activity = MainActivityTest.mulai();
        RecyclerView rv = activity.findViewById(R.id.rv);
        List<String> nama = MainActivityTest.isi(rv, R.id.tv_nama);
        List<String> kelamin = MainActivityTest.isi(rv, R.id.tv_kelamin);
        System.out.println(activity.getSupportActionBar().getSubtitle());
        // Both lists were read from the same adapter in the same order, so index i names the same
        // row in each.
        for (int i = 0; i < nama.size(); i++) {
            System.out.println(nama.get(i) + " - " + kelamin.get(i));
        }
    }
}
