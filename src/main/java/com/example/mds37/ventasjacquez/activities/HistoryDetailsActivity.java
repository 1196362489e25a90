/*
 * Lists every HistoryDetails record in the default Realm, one row each with date, folio, client
 * name and total. Realm is initialised and the default configuration is set before the query,
 * because the query uses the default instance.
 */
package com.example.mds37.ventasjacquez.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.application.FunctionsApp;
import com.example.mds37.ventasjacquez.models.HistoryDetails;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Historial de pre-tickets enviados: fecha, folio, cliente y total.
 */
public class HistoryDetailsActivity extends AppCompatActivity {

    FunctionsApp functionsapp = new FunctionsApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);

        Realm.init(this);
        functionsapp.setUpRealmConfig();

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        List<String> historyList = new ArrayList<>();

        // Rows keep the order that findAll returns, with no sorting applied.
        for (HistoryDetails history : Realm.getDefaultInstance().where(HistoryDetails.class).findAll()) {
            // Each row has two lines. The total is appended as a raw double, so 150.5 shows as
            // "$150.5" with no fixed decimals.
            historyList.add(format.format(history.getFecha()) + "  Folio " + history.getFolio() + "\n"
                    + history.getNombre_cliente() + "  Total $" + history.getTotal());
        }

        ListView listHistory = findViewById(R.id.listHistory);
        listHistory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyList));
    }
}
