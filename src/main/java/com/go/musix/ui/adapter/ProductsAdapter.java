/*
 * Binds a list of ProductsFragment.Product records to rows inflated from product_info, one row per
 * list entry, and returns the url of the entry at a given position through getItemUrl. The adapter
 * keeps the caller's list itself, not a copy, so the row count and the contents follow that list.
 * After changing the list, its owner must notify the adapter before the RecyclerView rebinds.
 */
package com.go.musix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.ui.fragment.ProductsFragment;

import java.util.List;

/**
 * One row per product: icon, name, description and feature picture.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private List<ProductsFragment.Product> data;

    public ProductsAdapter(List<ProductsFragment.Product> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductsFragment.Product product = data.get(position);
        holder.name.setText(product.name);
        holder.description.setText(product.description);
        holder.icon.setImageResource(product.iconRes);
        holder.image.setImageResource(product.imageRes);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as List.get does.
     */
    public String getItemUrl(int position) {
        return data.get(position).url;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, image;
        public TextView name, description;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            image = (ImageView) itemView.findViewById(R.id.ivImage);
            name = (TextView) itemView.findViewById(R.id.tvName);
            description = (TextView) itemView.findViewById(R.id.tvDescription);
        }
    }
}
