/*
 * RecyclerView adapter that shows geocoder addresses, one row per address, with all address lines
 * joined by ", ". Tapping a row passes that row's Address to the listener. It keeps the caller's
 * list reference rather than a copy, so the caller must notify the adapter after changing the list
 * for rows to update.
 */
package com.callafen.weathernow.helpers;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callafen.weathernow.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private final List<Address> addresses;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onAddressClick(Address address);
    }

    public LocationAdapter(List<Address> addresses, OnItemClickListener listener) {
        this.addresses = addresses;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.locatie_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Passes the listener on each bind, because recycled holders are rebound to different
        // positions.
        holder.bind(addresses.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView addressText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.location_address);
        }

        public void bind(final Address address, final OnItemClickListener listener) {
            StringBuilder addressBuilder = new StringBuilder();
            // Lines "Dorpsstraat 1" and "Utrecht" produce "Dorpsstraat 1, Utrecht". An address
            // with no lines has a max index of -1, so the text is empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressBuilder.append(address.getAddressLine(i));
                if (i < address.getMaxAddressLineIndex()) {
                    addressBuilder.append(", ");
                }
            }
            addressText.setText(addressBuilder.toString());

            // The click handler is replaced on every bind, so a recycled row never reports the
            // address it showed before.
            itemView.setOnClickListener(v -> listener.onAddressClick(address));
        }
    }
}
