/*
 * Searches clients by name on the server and lets the user pick one. Each search calls
 * Consulta_Clientes_Android with the text and fills two parallel lists, ids and trimmed names,
 * whose shared index maps a tapped row back to its client id. Picking a row opens the main screen
 * for that client in a new task and closes this screen. When the screen starts with a
 * "nombre_cliente" extra, that name is placed in the box and searched at once.
 */
package com.example.mds37.ventasjacquez.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.application.FunctionsApp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Búsqueda de clientes en el servidor. Un nombre recibido se busca al abrir.
 */
public class SearchClientActivity extends AppCompatActivity {

    EditText editTxtClientName;
    ListView listClients;

    /**
     * Parallel to clientNamesList: the two lists are cleared and filled together in getClients, so
     * they always have the same length and order.
     */
    List<Integer> clientsList = new ArrayList<>();
    List<String> clientNamesList = new ArrayList<>();

    FunctionsApp functionsapp = new FunctionsApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_client);

        editTxtClientName = findViewById(R.id.editTxtClientName);
        listClients = findViewById(R.id.listClients);
        Button btnSearch = findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txtClientName = editTxtClientName.getText().toString().trim();

                // Input made only of spaces trims to empty and is rejected without a query.
                if (txtClientName.length() != 0) {
                    getClients(txtClientName);
                } else {
                    functionsapp.showToast("Por favor, escribe un nombre de cliente.");
                }
            }
        });

        listClients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                functionsapp.goMainClientActivity(clientsList.get(position), clientNamesList.get(position));
                finish();
            }
        });

        String txtClientName = getIntent().getStringExtra("nombre_cliente");
        if (txtClientName != null) {
            editTxtClientName.setText(txtClientName);
            getClients(txtClientName);
        }
    }

    public void getClients(String txtClientName) {
        // Clearing first means a failed or empty search shows no rows rather than the previous
        // results.
        clientsList.clear();
        clientNamesList.clear();
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Consulta_Clientes_Android ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Consulta_Clientes_Android");
            return;
        }

        try {
            loComando.setString(1, txtClientName);
            ResultSet Datos = loComando.executeQuery();

            while (Datos.next()) {
                clientsList.add(Datos.getInt("cliente"));
                clientNamesList.add(Datos.getString("nombre_cliente").trim());
            }

            // An empty result only shows a toast; the empty list is still set below.
            if (clientsList.size() == 0) {
                functionsapp.showToast("No se encontraron clientes");
            }
        } catch (Exception ex) {
            functionsapp.showToast("Error en Consulta_Clientes_Android, " + ex);
            Log.e("ERR:", "" + ex);
        }

        // Reached after a successful query or a failed one, so the list shows exactly the names
        // gathered in this call. When the statement is null this step is skipped, and the old
        // adapter stays over the now-cleared lists.
        listClients.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, clientNamesList));
    }
}
