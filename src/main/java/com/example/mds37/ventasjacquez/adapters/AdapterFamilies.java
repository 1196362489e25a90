/*
 * Lists article families. Tapping one asks MainActivity to load that family's articles for the
 * client saved under the "client" preference. In ordering mode it also records the family being
 * ordered in "current_family". Before switching to a different family, it asks MainActivity to
 * save the order of the articles being left. The context is cast to MainActivity in the click
 * handler.
 */
package com.example.mds37.ventasjacquez.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.application.SPClass;
import com.example.mds37.ventasjacquez.models.Family;

import java.util.List;

/**
 * Familias de artículos. Un toque carga los artículos de la familia en MainActivity.
 */
public class AdapterFamilies extends RecyclerView.Adapter<AdapterFamilies.ViewHolder> {

    private final Context context;
    private final List<Family> familiesList;

    public AdapterFamilies(Context context, List<Family> familiesList) {
        this.context = context;
        this.familiesList = familiesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Family family = familiesList.get(position);
        holder.txtFamilyName.setText(family.getNombre_familia());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPClass spClass = new SPClass(context);
                MainActivity mainActivity = (MainActivity) context;

                //Ordenando: guarda el orden de los artículos de la familia anterior.
                if (spClass.boolGetSP("inChangeOrderItems")) {
                    int current_family = spClass.intGetSP("current_family");

                    // 0 is the default when no family has been saved yet, so the first tap saves
                    // nothing. Tapping the family already shown also skips the save.
                    if (current_family != 0 && current_family != family.getFamilia()) {
                        mainActivity.saveChangeArticles();
                    }
                    // Saved before getArticles, so the next tap compares against the family now
                    // being loaded.
                    spClass.intSetSP("current_family", family.getFamilia());
                }

                // Without a selected client the preference reads 0, and that value is passed
                // unchanged.
                mainActivity.getArticles(family.getFamilia(), spClass.intGetSP("client"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return familiesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtFamilyName;

        ViewHolder(View itemView) {
            super(itemView);
            txtFamilyName = itemView.findViewById(R.id.txtFamilyName);
        }
    }
}
