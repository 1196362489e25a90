/*
 * Shows one family's articles with name, found price, and an image decoded from Base64 text,
 * falling back to a default icon. In normal mode a tap opens a dialog for pieces and agreed price.
 * The adapter then computes quantity, taxes and amount, stores a Detail in the default Realm and
 * asks MainActivity to reload details. When the "inChangeOrderItems" preference is true, taps do
 * nothing and items are dragged instead; each move goes through MainActivity.moveArticle, and then
 * every article is renumbered by position. The context is cast to MainActivity for both reloading
 * and moving.
 */
package com.example.mds37.ventasjacquez.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.application.FunctionsApp;
import com.example.mds37.ventasjacquez.application.SPClass;
import com.example.mds37.ventasjacquez.models.Article;
import com.example.mds37.ventasjacquez.models.Detail;

import io.realm.Realm;

import java.util.List;

/**
 * Artículos de una familia. Un toque agrega el artículo a la pre-venta; ordenando, se arrastran.
 */
public class AdapterArticles extends RecyclerView.Adapter<AdapterArticles.ViewHolder> {

    private final Context context;
    private final List<Article> articlesList;
    private final FunctionsApp functionsapp;
    /**
     * Created only when the adapter is attached in ordering mode, and null otherwise, which
     * onDetachedFromRecyclerView checks.
     */
    private ItemTouchHelper itemTouchHelper;

    public AdapterArticles(Context context, List<Article> articlesList) {
        this.context = context;
        this.articlesList = articlesList;
        this.functionsapp = new FunctionsApp(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The mode is read once, on attach. Numbering here gives every article an order even if
        // none is moved.
        if (new SPClass(context).boolGetSP("inChangeOrderItems")) {
            numberArticles();
            // Drags are allowed in all four directions, which suits items laid out in more than
            // one column. Swipe directions are 0.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder dragged, @NonNull RecyclerView.ViewHolder target) {
                    ((MainActivity) context).moveArticle(dragged.getAdapterPosition(), target.getAdapterPosition());
                    // Renumbering reads articlesList after moveArticle returns, so the order
                    // values follow whatever order that list has after the move.
                    numberArticles();
                    // Returning true tells ItemTouchHelper the move was accepted, so it keeps
                    // tracking the drag from the new position.
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    //Al cambiar de adaptador se retira el arrastre de este.
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
    }

    //El orden de cada artículo es su lugar en la lista, desde 1.
    private void numberArticles() {
        for (int i = 0; i < articlesList.size(); i++) {
            articlesList.get(i).setOrder(i + 1);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Article article = articlesList.get(position);
        holder.txtArticleName.setText(article.getNombre_articulo());
        holder.txtArticlePrice.setText("$" + article.getPrecio_encontrado());

        Bitmap image = null;
        // Null or empty text skips decoding. decodeByteArray returns null for bytes that are not
        // an image, which also leads to the icon.
        if (article.getTexto_Base64() != null && !article.getTexto_Base64().isEmpty()) {
            byte[] bytes = Base64.decode(article.getTexto_Base64(), Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // View holders are recycled, so both branches must set an image; otherwise a row could
        // keep the previous article's bitmap.
        if (image != null) {
            holder.imgArticle.setImageBitmap(image);
        } else {
            holder.imgArticle.setImageResource(R.drawable.ico_egg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, so in ordering mode a tap neither opens the dialog
                // nor adds anything.
                if (!new SPClass(context).boolGetSP("inChangeOrderItems")) {
                    askDetail(article);
                }
            }
        });
    }

    //Diálogo de piezas y precio pactado (se propone el precio encontrado).
    private void askDetail(final Article article) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_article, null);
        final EditText editTxtPieces = view.findViewById(R.id.editTxtPieces);
        final EditText editTxtPrice = view.findViewById(R.id.editTxtPrice);
        // The found price is offered as the starting value, and the user may overwrite it.
        editTxtPrice.setText(String.valueOf(article.getPrecio_encontrado()));

        new AlertDialog.Builder(context)
                .setTitle(article.getNombre_articulo())
                .setView(view)
                .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String pieces = editTxtPieces.getText().toString().trim();
                        String price = editTxtPrice.getText().toString().trim();

                        // Empty or zero pieces only show a toast, and the dialog still closes. An
                        // empty price falls back to the found price.
                        if (pieces.isEmpty() || Integer.parseInt(pieces) == 0) {
                            functionsapp.showToast("Por favor, escribe las piezas.");
                        } else {
                            addDetail(article, Integer.parseInt(pieces), price.isEmpty() ? article.getPrecio_encontrado() : Double.parseDouble(price));
                        }
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Worked example: 3 pieces weighing 1.5 kg each, at an agreed price of 20 with IVA 0.16 and
     * IEPS 0. Cantidad is round(4.5) = 4.5 and base is 90, so IVA is 14.4, IEPS is 0 and importe
     * is 104.4. Base itself is not rounded, while each tax and the total are rounded to two
     * decimals.
     */
    private void addDetail(Article article, int piezas, double precio_pactado) {
        //Cantidad en kilos; por pieza cuando el artículo no tiene peso.
        double cantidad = article.getPeso_kgs() == 0 ? piezas : functionsapp.round(piezas * article.getPeso_kgs());
        double base = cantidad * precio_pactado;
        double IVA = functionsapp.round(base * article.getTasa_IVA());
        double IEPS = functionsapp.round(base * article.getTasa_IEPS());
        double importe = functionsapp.round(base + IVA + IEPS);

        // The transaction is committed before loadDetails, so the reload sees the new row.
        // insertOrUpdate replaces an existing row with the same primary key, if Detail has one,
        // instead of adding a second.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(new Detail(article.getArticulo(), article.getNombre_articulo(), piezas, cantidad,
                article.getTasa_IVA(), article.getTasa_IEPS(), precio_pactado, article.getPrecio_encontrado(), IVA, IEPS, importe));
        realm.commitTransaction();

        ((MainActivity) context).loadDetails();
        functionsapp.showToast("Se agregó " + article.getNombre_articulo());
    }

    @Override
    public int getItemCount() {
        return articlesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgArticle;
        final TextView txtArticleName, txtArticlePrice;

        ViewHolder(View itemView) {
            super(itemView);
            imgArticle = itemView.findViewById(R.id.imgArticle);
            txtArticleName = itemView.findViewById(R.id.txtArticleName);
            txtArticlePrice = itemView.findViewById(R.id.txtArticlePrice);
        }
    }
}
