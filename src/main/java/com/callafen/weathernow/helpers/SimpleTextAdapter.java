/*
 * Binds each string of the given list to a row's location_address TextView and gives the row a
 * click listener that hands back that string. The list is kept by reference, not copied, so
 * changes to it show only after the adapter is notified.
 */
package com.callafen.weathernow.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callafen.weathernow.R;

import java.util.List;

/** Shows a list of texts in locatie_row rows and reports the tapped text. */
public class SimpleTextAdapter extends RecyclerView.Adapter<SimpleTextAdapter.ViewHolder> {
    private final List<String> teksten;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String tekst);
    }

    public SimpleTextAdapter(List<String> teksten, OnItemClickListener listener) {
        this.teksten = teksten;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.locatie_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The text is captured when the row is bound, and a recycled row gets a new listener on
        // every bind, so a tap reports the string of the position last bound to that row.
        String tekst = teksten.get(position);
        holder.tekstView.setText(tekst);
        // Assumes a non-null listener; the constructor does not check it.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(tekst));
    }

    @Override
    public int getItemCount() {
        return teksten.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tekstView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tekstView = itemView.findViewById(R.id.location_address);
        }
    }
}
