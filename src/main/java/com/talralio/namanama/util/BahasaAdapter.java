/*
 * onCreateViewHolder inflates item_nama, and a Holder looks up the row's four TextViews once.
 * onBindViewHolder then copies the Data at a position into them. addAll and clear change the
 * adapter's private list and call notifyDataSetChanged, so every visible row is bound again.
 */
package com.talralio.namanama.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.namanama.R;
import com.talralio.namanama.model.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows names, one row each with nama, kelamin, asal and arti. It keeps its own list, so clear
 * never empties the list that addAll was given.
 */
public class BahasaAdapter extends RecyclerView.Adapter<BahasaAdapter.Holder> {

    private final Context context;
    private final List<Data> list = new ArrayList<>();

    public BahasaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends after the current rows instead of replacing them; to replace the rows, call clear
     * first.
     */
    public void addAll(List<Data> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_nama, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so list.get needs no bounds
        // check here.
        Data data = list.get(position);
        holder.nama.setText(data.getNama());
        holder.kelamin.setText(data.getKelamin());
        holder.asal.setText(data.getAsal());
        holder.arti.setText(data.getArti());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nama, kelamin, asal, arti;

        /**
         * The four lookups run once per inflated row, so binding a recycled row only sets text.
         */
        Holder(View view) {
            super(view);
            nama = view.findViewById(R.id.tv_nama);
            kelamin = view.findViewById(R.id.tv_kelamin);
            asal = view.findViewById(R.id.tv_asal);
            arti = view.findViewById(R.id.tv_arti);
        }
    }
}
