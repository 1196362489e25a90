/*
 * Binds Detail results from Realm to rows showing article name, pieces and amount. A single click
 * listener, given through setOnClickListener, is attached to each row view when that view is
 * created. It must therefore be set before rows are created, because views that already exist keep
 * the listener they got. Rows are read from the RealmResults on each bind, but this class never
 * calls any notify method, so refreshes must come from outside.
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
import com.example.mds37.ventasjacquez.models.Detail;

import io.realm.RealmResults;

/**
 * Detalles de la pre-venta guardados en Realm.
 */
public class AdapterDetails extends RecyclerView.Adapter<AdapterDetails.ViewHolder> {

    private final Context context;
    private final RealmResults<Detail> details;
    /**
     * Null until setOnClickListener is called; rows created before that have no click handling.
     */
    private View.OnClickListener listener;

    public AdapterDetails(Context context, RealmResults<Detail> details) {
        this.context = context;
        this.details = details;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false);
        // The listener receives the row view, not a position or Detail, so it must map the view
        // back to a row itself.
        view.setOnClickListener(listener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Detail detail = details.get(position);
        holder.txtDetailName.setText(detail.getNombre_articulo());
        holder.txtDetailPieces.setText(detail.getPiezas() + " pzs");
        // The amount is shown as a raw double, so 104.4 appears as "$104.4".
        holder.txtDetailImport.setText("$" + detail.getImporte());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDetailName, txtDetailPieces, txtDetailImport;

        ViewHolder(View itemView) {
            super(itemView);
            txtDetailName = itemView.findViewById(R.id.txtDetailName);
            txtDetailPieces = itemView.findViewById(R.id.txtDetailPieces);
            txtDetailImport = itemView.findViewById(R.id.txtDetailImport);
        }
    }
}
