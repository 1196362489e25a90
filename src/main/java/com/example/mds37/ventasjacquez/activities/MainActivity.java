/*
 * Runs the pre-sale screen: the user picks a client, browses article families and their articles
 * loaded from a SQL server through stored procedures, collects sale details stored in Realm, sees
 * the totals and sends the pre-ticket. onCreate binds the views, starts a one-second polling loop
 * and restores the client before any data is loaded. The Realm instance is shared by every method
 * and is reopened by loadDetails, which also rebuilds the adapter and totals after each change to
 * the details. The failConnection flag is written by the background thread in checkConnection and
 * read by the UI-side checks. The inChangeOrderItems flag switches the screen between selling and
 * reordering families, both for the menu items and for dragging.
 */
package com.example.mds37.ventasjacquez.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.adapters.AdapterArticles;
import com.example.mds37.ventasjacquez.adapters.AdapterDetails;
import com.example.mds37.ventasjacquez.adapters.AdapterFamilies;
import com.example.mds37.ventasjacquez.application.ConnectionClass;
import com.example.mds37.ventasjacquez.application.DoubleClickListener;
import com.example.mds37.ventasjacquez.application.FunctionsApp;
import com.example.mds37.ventasjacquez.application.SPClass;
import com.example.mds37.ventasjacquez.models.Article;
import com.example.mds37.ventasjacquez.models.Detail;
import com.example.mds37.ventasjacquez.models.Family;
import com.example.mds37.ventasjacquez.models.HistoryDetails;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Registers itself on the details results in loadDetails and removes itself before each requery
 * and in onDestroy, so only the latest results carry this listener.
 */
public class MainActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<Detail>> {

    //Configuración del Sistema de Notificaciones.
    private NotificationManagerCompat notificationManager; //Necesario para que funcionen las Notificaciones Locales (Se necesitan 3 objetos o variab.)

    //Notificaciones Locales.
    //Canal de notificación para dispositivos Android 8.0 (Oreo) y superiores.
    final String NOTIFICATION_CHANNEL_ID = "com.example.mds37.ventasjacquez"; //Necesario para mostrar la notificación (Se necesitan 3 objetos o variab.)

    //Generador de Notificación Local.
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID); //Necesario para mostrar la notificación (Se necesitan 3 objetos o variab.)

    //Declaración de Objetos / Variables Globales.

    //General.
    CardView cardErrorConnection;
    /**
     * Shown only when functionsapp reports a selected client in visibilityObjects. It is set to
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    RelativeLayout layoutMain;
    /**
     * Becomes visible in changeValuesClient once a client has been assigned, together with the
     * Change button.
     */
    LinearLayout layoutType;

    /**
     * Replaced on every loadDetails call. The other methods read this field when they run, so they
     * use the instance that is open at that moment.
     */
    private Realm realm;
    /**
     * Live results from the current realm. The double-click handler in loadDetails looks rows up
     * in it by adapter position.
     */
    private RealmResults<Detail> details;

    //Familias de Artículos.
    RecyclerView recyclerFamilies;
    /**
     * Scratch reference used only while setDefaults builds the placeholder families.
     */
    Family familiesData;

    /**
     * Backs the families adapter. Drag moves swap entries in place, and saveChangeFamilies reads
     * the final order from it, ranking position i as i+1.
     */
    List<Family> familiesList;

    //Artículos de Familia.
    RecyclerView recyclerArticles;
    Article articlesData;
    /**
     * Null until getArticles has built an adapter. changeOrderFamilies checks for null before
     * notifying it.
     */
    AdapterArticles adapterArticles;

    /**
     * Backs the articles grid. moveArticle reorders it and saveChangeArticles turns it into the
     * string sent to the server.
     */
    List<Article> articlesList;

    //Detalles de Pre-Venta.
    RecyclerView recyclerDetails;
    Detail detailsData;

    List<Detail> detailsList;

    //Relación de texto para los totales.
    TextView
            txtDetailSubTotal,
            txtDetailTotalIVA,
            txtDetailTotalIEPS,
            txtDetailTotalImport;

    //Cliente, Objetos relacionadas con SharedPreference en cuanto a este dicho cliente.
    Button
            btnSearch,
            btnGeneralPublic,
            btnChange;

    /**
     * Text read from the name field when Search is pressed. It is passed on only if it is not
     * blank.
     */
    String txtClientName;
    /**
     * Filled from the "cliente" extra in verifyData. It stays 0 when the intent has no such extra,
     * which makes verifyData fall back to the stored preferences.
     */
    int bClient;
    /**
     * Filled from the "nombre_cliente" extra in verifyData, and stored under "client_name".
     */
    String bClientName;
    /**
     * Disabled and filled with the client name by changeValuesClient, so the name cannot be edited
     * while a client is assigned.
     */
    EditText editTxtClientName;
    /**
     * Its state is mirrored into valueTypeSale, which sendSale sends as the third procedure
     * parameter.
     */
    Switch switchTypeSale;

    //Otros Objetos / Variables
    ProgressBar
        progressBarFamilies,
        progressBarArticles;

    String firebaseUrl;
    String firebaseVersion;

    //Boolean - Conexión a la Base de Datos.
    Boolean failConnection = true;
    /**
     * A single dialog reused by checkConnection. Its isShowing check keeps it from being rebuilt
     * and shown again while it is already on screen.
     */
    ProgressDialog progressDialog;
    /**
     * Shown by sendSale while the procedure runs. It is dismissed on the first returned row or in
     * the failure branch.
     */
    ProgressDialog progress;
    Handler handler; //Ciclo de revisión de conexión, se retira en onDestroy.
    /**
     * Detached at the start of each getFamilies call, so turning ordering off removes dragging
     * from the families list.
     */
    ItemTouchHelper helper; //Arrastre de familias, solo al ordenar.

    //Boolean - Otros.
    Boolean
            inChangeOrderItems = false; //Verifica si actualmente se esta ordenando los elementos de la lista o no (Boolean).

    //Función, Identificación.
    int valueTypeSale = 0;

    //Clase (Métodos).
    FunctionsApp functionsapp = new FunctionsApp(this);

    /**
     * Setup order matters: views are bound first, then Realm is opened, the "connection" extra is
     * read and the polling loop starts. After that the client is restored, the layout managers and
     * placeholder families are set, families are loaded if connected, and the details are shown
     * last.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Inicialización de Preferencias Técnicas.
        SPClass spClass = new SPClass(this);
        // Realm must be initialised before getDefaultInstance is called, here and later in
        // loadDetails.
        Realm.init(this); //Inicializa Realm en la clase MainActivity.

        //Generador de Notificación - Obtiene el administrador de notificaciones.
        notificationManager = NotificationManagerCompat.from(this);

        // Every view is looked up before the handlers, listeners and verifyData run, since all of
        // them read or change these views.
        layoutMain = findViewById(R.id.layoutMain);
        layoutType = findViewById(R.id.layoutType);

        cardErrorConnection = findViewById(R.id.cardErrorConnection);
        recyclerFamilies = findViewById(R.id.recyclerFamilies);
        recyclerArticles = findViewById(R.id.recyclerArticles);
        recyclerDetails = findViewById(R.id.recyclerDetails);
        txtDetailSubTotal = findViewById(R.id.txtDetailSubTotal);
        txtDetailTotalIVA = findViewById(R.id.txtDetailTotalIVA);
        txtDetailTotalIEPS = findViewById(R.id.txtDetailTotalIEPS);
        txtDetailTotalImport = findViewById(R.id.txtDetailTotalImport);
        btnSearch = findViewById(R.id.btnSearch);
        btnGeneralPublic = findViewById(R.id.btnGeneralPublic);
        btnChange = findViewById(R.id.btnChange);
        editTxtClientName = findViewById(R.id.editTxtClientName);
        switchTypeSale = findViewById(R.id.switchTypeSale);
        progressDialog = new ProgressDialog(this);

        functionsapp.setUpRealmConfig();
        // Must be open before visibilityObjects runs, because it may delete details through realm.
        realm = Realm.getDefaultInstance();

        //SharedPreference
        spClass.boolSetSP("inChangeOrderItems", false);

        //Parámetros enviados.
        Intent iSearchActivity = getIntent();
        // Extras are null when the activity is started without any. In that case failConnection
        // keeps its default of true.
        Bundle b = iSearchActivity.getExtras();

        // The "connection" extra replaces the default failConnection of true. Families load at the end
        // of onCreate only when the caller passed false.
        if (b != null) {
            if (b.get("connection") != null) {
                failConnection = (Boolean) b.get("connection");
            }
        }

        // Reposts itself every second until onDestroy. Each tick updates the error card from
        // functionsapp.checkConnection() and calls checkConnection().
        handler = new Handler();
        // The first tick runs one second after onCreate, so the error card and the connection
        // dialog cannot appear before then.
        handler.postDelayed(new Runnable(){
            public void run(){
                // Uses functionsapp.checkConnection(), not the method of the same name in this
                // class. The card animates only when its visibility actually changes, so the slide
                // does not replay every second.
                if (!functionsapp.checkConnection()) {

                    if(cardErrorConnection.getVisibility() != View.VISIBLE) {
                        functionsapp.slideUp(cardErrorConnection);
                        cardErrorConnection.setVisibility(View.VISIBLE);
                    }

                    cardErrorConnection.setVisibility(View.VISIBLE);
                }
                else {
                    if (cardErrorConnection.getVisibility() != View.GONE) {
                        functionsapp.slideDown(cardErrorConnection);
                        cardErrorConnection.setVisibility(View.GONE);
                    }

                }

                // Each tick calls this class's checkConnection, which posts a two-second UI check
                // and starts a new server probe thread. A probe is therefore started roughly once
                // a second.
                checkConnection();
                // Reposting the same Runnable keeps the loop going.
                // handler.removeCallbacksAndMessages in onDestroy ends it.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtClientName = editTxtClientName.getText().toString();

                // Trimming makes a name of only spaces count as empty. For example, "   " gives
                // length 0 and shows the toast instead of opening the search.
                if(txtClientName.trim().length() != 0) {
                    functionsapp.goSearchClientActivity(txtClientName); //Actividad Búsqueda de Cliente.
                } else {
                    functionsapp.showToast("Por favor, escribe un nombre de cliente.");
                }
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionsapp.goSearchActivity(); //Actividad Búsqueda de Cliente.
            }
        });

        // A stored name other than the marker "ND" is restored at once. Otherwise the same two
        // calls run one second later on the main looper.
        if (!spClass.strGetSP("client_name").equals("ND") && spClass.strGetSP("client_name") != "ND") {
            verifyData();
            // verifyData runs first, so the client from the extras is saved before
            // visibilityObjects decides whether to show the layout or delete the details and
            // client preferences.
            visibilityObjects();
        } else {
            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verifyData();
                    visibilityObjects();
                }
            }, 1000);
        }

        //Esquema de RecyclerView (Artículos).
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
        // Articles use a two-column grid; families and details use a single column.
        recyclerArticles.setLayoutManager(mGridLayoutManager);

        //Esquema de RecyclerView (Familias).
        GridLayoutManager mGridLayoutManagerFamilies = new GridLayoutManager(this, 1);
        recyclerFamilies.setLayoutManager(mGridLayoutManagerFamilies);

        //Esquema de RecyclerView (Detalles).
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerDetails.setLayoutManager(mGridLayoutManagerDetails);

        // Comes after the layout managers are set, because it installs adapters on
        // recyclerArticles and recyclerFamilies.
        setDefaults();

        switchTypeSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only updates the field. sendSale reads it when it runs, so a toggle
                // made during its one-second delay is still sent.
                if (isChecked)
                {
                    valueTypeSale = 1;
                }
                else
                {
                    valueTypeSale = 0;
                }
            }
        });

        btnGeneralPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses a fixed client id and name through functionsapp instead of the search
                // screen.
                functionsapp.goMainClientActivity(122, "PUBLICO GENERAL");
                functionsapp.showToast("Se ha seleccionado a PUBLICO GENERAL");
            }
        });


        // Runs only when the launching intent passed connection=false. Otherwise the four
        // placeholder families from setDefaults stay on screen.
        if(!failConnection) {
            getFamilies(); //Obtiene las Familias asignadas en el servidor actual, a este usuario (SP en Dicho Servidor).
        }

        // Runs last. It closes the Realm instance opened above, opens a new one and registers the
        // listener that onDestroy removes.
        loadDetails();

    }

    @Override
    protected void onDestroy() {
        // Removes only what was posted on this Handler, which ends the one-second polling loop.
        handler.removeCallbacksAndMessages(null);
        // The listener is removed before the realm is closed, because the results belong to that
        // instance.
        details.removeChangeListener(this);
        // Closes the instance opened by the most recent loadDetails.
        realm.close();
        super.onDestroy();
    }

    /**
     * Saves the "cliente" and "nombre_cliente" extras into the preferences, then applies either
     * the extras or the stored values to the client controls. For example, an intent carrying both
     * extras stores them and locks the name field with that name.
     */
    public void verifyData() {
        Intent iMainClientActivity = getIntent();
        Bundle b = iMainClientActivity.getExtras();

        SPClass spClass = new SPClass(this);

        if (b != null) {
            if (b.get("cliente") != null) {
                bClient = (int) b.get("cliente");
                spClass.intSetSP("client", bClient);
            }

            if (b.get("nombre_cliente") != null) {
                bClientName = (String) b.get("nombre_cliente");
                spClass.strSetSP("client_name", bClientName);
            }
        }

        // Values from the extras take precedence. The stored preferences are used only when the
        // extras did not give both a nonzero client and a name.
        if (bClient != 0 && bClientName.isEmpty() == false) {
            changeValuesClient(bClient, bClientName);
            closeKeyboard();
        }
        else if (spClass.strGetSP("client_name") != "ND" || !spClass.strGetSP("client_name").equals("ND") && spClass.intGetSP("client") != 0) {
            changeValuesClient(spClass.intGetSP("client"), spClass.strGetSP("client_name"));
            closeKeyboard();
        }

    }

    public void changeValuesClient(int client, String clientName) {

        // An empty name or client 0 gives a toast and leaves the controls unchanged. Otherwise
        // Search and General public are replaced by Change, and the name field is locked.
        if (clientName == "" || clientName.equals("") || client == 0) {
            functionsapp.showToast("Ocurrió un error a la hora de asignar el cliente al pedido, vuelve a buscarlo, por favor");
        } else {
            editTxtClientName.setEnabled(false);
            editTxtClientName.setText(clientName);
            btnSearch.setVisibility(View.GONE);
            btnGeneralPublic.setVisibility(View.GONE);
            btnChange.setVisibility(View.VISIBLE);
            layoutType.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When functionsapp reports no selected client, the layout is hidden, every Detail row is
     * deleted and both client preferences are removed. Details are therefore not kept without a
     * selected client.
     */
    public void visibilityObjects() {
        SPClass spClass = new SPClass(this);

        if (functionsapp.clientSelectedVerify()) {
            layoutMain.setVisibility(View.VISIBLE);
        } else {
            layoutMain.setVisibility(View.INVISIBLE);
            realm.beginTransaction();
            realm.delete(Detail.class);
            realm.commitTransaction();
            spClass.deleteSP("client");
            spClass.deleteSP("client_name");

            // The reminder toast appears only when functionsapp.returnSessionVerify() is true.
            if (functionsapp.returnSessionVerify()) {
                functionsapp.showToast("Busca y selecciona un cliente.");
            }
        }
    }

    /**
     * Asks the server for the families assigned to the stored user and installs a new adapter.
     * When ordering mode is on, it also attaches a drag helper that reorders familiesList.
     */
    public void getFamilies() {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        // Parsed before the try block, so a non-numeric "user" value is thrown to the caller
        // instead of becoming a toast.
        int id_user = Integer.valueOf(spClass.strGetSP("user"));

        // A new list is used, so the placeholder adapter from setDefaults keeps showing its own
        // rows until setAdapter below replaces it.
        familiesList = new ArrayList<>();
        familiesList.clear();
        // A null return means functionsapp could not create the statement, and nothing is queried.
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Consulta_Familias_Android ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Consulta_Familias_Android");
        } else {

            try {
                loComando.setInt(1, id_user);

                ResultSet Datos = loComando.executeQuery();

                while (Datos.next()) {
                    Family family = new Family();

                    family.setFamilia(Datos.getInt("familia"));
                    family.setNombre_familia(Datos.getString("nombre_familia").trim());

                    familiesList.add(family);
                }

                // An empty result still installs an adapter, which replaces the placeholder rows
                // with an empty list.
                if (familiesList.size() == 0) {
                    functionsapp.showToast("No se encontraron familias");
                }

                // Declared final so the drag callback below can notify this same adapter.
                final AdapterFamilies adapterFamilies = new AdapterFamilies(this, familiesList);

                // The old helper is detached first, so leaving ordering mode removes dragging and
                // entering it does not stack helpers.
                if (helper != null) {
                    helper.attachToRecyclerView(null);
                }
                if (inChangeOrderItems == true) {
                    // Only up and down drags are allowed, and the swipe flags are 0, so onSwiped
                    // is not triggered.
                    helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder dragged, @NonNull RecyclerView.ViewHolder target) {
                            // Each move step swaps two neighbouring entries. Dragging A from 0 to
                            // 2 in [A,B,C] gives the steps 0→1 and 1→2, which produce [B,A,C] and
                            // then [B,C,A]. saveChangeFamilies sends that order.
                            int position_dragged = dragged.getAdapterPosition();
                            int position_target = target.getAdapterPosition();

                            Collections.swap(familiesList, position_dragged, position_target);
                            adapterFamilies.notifyItemMoved(position_dragged, position_target);

                            // The list and the adapter were already updated above. Returning false
                            // means ItemTouchHelper does not call onMoved.
                            return false;
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                        }
                    });

                    helper.attachToRecyclerView(recyclerFamilies);
                }

                recyclerFamilies.setAdapter(adapterFamilies);

            } catch (Exception ex) {
                functionsapp.showToast("Error en Consulta_Familias_Android, " +
                        "reporta el siguiente error al dpto de Sistemas: " + ex);
                Log.e("ERR:", "" + ex);
            }
        }
    }

    /**
     * Asks the server for the articles of one family for the given client and the stored user, and
     * installs them in the two-column grid. The procedure gets the family, the client, a fixed 1
     * and the user, in that order.
     */
    public void getArticles(int id_familia, int id_cliente) {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        int id_user = Integer.valueOf(spClass.strGetSP("user"));

        articlesList = new ArrayList<>();
        articlesList.clear();
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Consulta_Articulos_Familia_Android ?, ?, ?, ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Consulta_Articulos_Familia_Android");
        } else {

            try {
                loComando.setInt(1, id_familia);
                loComando.setInt(2, id_cliente);
                loComando.setInt(3, 1);
                loComando.setInt(4, id_user);

                ResultSet Datos = loComando.executeQuery();

                while (Datos.next()) {
                    Article article = new Article();
                    // Every article starts with order 0. saveChangeArticles sends this field, not
                    // the list position.
                    int order = 0; //Asigna orden default.

                    article.setClave_articulo(Datos.getInt("clave_articulo"));
                    article.setFamilia(Datos.getInt("familia"));
                    article.setArticulo(Datos.getString("articulo"));
                    article.setNombre_articulo(Datos.getString("nombre_articulo"));
                    article.setArchivo_imagen(Datos.getString("archivo_imagen"));
                    article.setTexto_Base64(Datos.getString("texto_base64"));
                    article.setPrecio_encontrado(Datos.getDouble("precio"));
                    article.setTasa_IVA(Datos.getDouble("tasa_IVA"));
                    article.setPeso_kgs(Datos.getDouble("peso_kgs"));
                    article.setTasa_IEPS(Datos.getDouble("tasa_IEPS"));
                    article.setFecha_precio(Datos.getString("fecha_precio"));
                    article.setTipo_IEPS(Datos.getString("tipo_IEPS"));
                    article.setOrder(order);

                    articlesList.add(article);
                }

                if (articlesList.size() == 0) {
                    functionsapp.showToast("No se encontraron artículos");
                }

                // Replaces the field, so later calls to moveArticle and saveChangeArticles notify
                // this adapter.
                adapterArticles = new AdapterArticles(this, articlesList);
                recyclerArticles.setAdapter(adapterArticles);


            } catch (Exception ex) {
                functionsapp.showToast("Error en Consulta_Articulos_Familia_Android, " + ex);
                Log.e("ERR:", "" + ex);
            }
        }
    }

    /**
     * Leaves articlesList non-null, which changeOrderFamilies relies on when it reads its size.
     * The families grid shows four "Cargando..." rows until getFamilies installs real data.
     */
    public void setDefaults() {
        articlesList= new ArrayList<>();
        articlesList.clear();

        articlesList.add(articlesData);

        if(articlesList.size() > 1)
        {
            AdapterArticles adapterArticles = new AdapterArticles(this, articlesList);
            recyclerArticles.setAdapter(adapterArticles);
        }

        familiesList = new ArrayList<>();

        // Ids 1 to 4 only label the placeholder rows, which are replaced as a whole by
        // getFamilies.
        familiesData= new Family(1, "Cargando...");
        familiesList.add(familiesData);
        familiesData= new Family(2, "Cargando...");
        familiesList.add(familiesData);
        familiesData= new Family(3, "Cargando...");
        familiesList.add(familiesData);
        familiesData= new Family(4, "Cargando...");
        familiesList.add(familiesData);

        AdapterFamilies adapterFamilies = new AdapterFamilies(this, familiesList);
        recyclerFamilies.setAdapter(adapterFamilies);
    }

    /**
     * Each call closes the instance and gets the default one again, requeries all details, moves
     * this activity's listener to the new results and rebuilds the adapter and totals. onChange is
     * empty, so callers run this after every change.
     */
    public void loadDetails() {

        //Detalles de Pre-Venta.
        try {
            // The listener is removed from the old results before their instance is closed.
            if (details != null) {
                details.removeChangeListener(this);
            }
            // Closing before opening keeps one open instance on this thread. The first call closes
            // the instance opened in onCreate.
            realm.close();
            realm = Realm.getDefaultInstance();
            details = realm.where(Detail.class).findAll();
            details.addChangeListener(this);

            AdapterDetails adapterDetails = new AdapterDetails(this, details);

            adapterDetails.setOnClickListener(new DoubleClickListener() {

                @Override
                public void onDoubleClick(View v) {
                    // The position comes from the tapped child view. Only the article code and
                    // name are passed, and deleteDetail removes every detail with that code.
                    deleteDetail(
                            details.get(recyclerDetails.getChildAdapterPosition(v)).getArticulo(),
                            details.get(recyclerDetails.getChildAdapterPosition(v)).getNombre_articulo());
                }
            });

            recyclerDetails.setItemAnimator(new DefaultItemAnimator());
            recyclerDetails.setAdapter(adapterDetails);

            //Relación de Totales.
            txtDetailSubTotal.setText( String.valueOf(getTotal("subTotal")));
            // Each total runs its own query through getTotal. The subtotal shown above is the
            // import minus IVA minus IEPS.
            txtDetailTotalIVA.setText( String.valueOf(getTotal("totalIVA")));
            txtDetailTotalIEPS.setText( String.valueOf(getTotal("totalIEPS")));
            txtDetailTotalImport.setText( String.valueOf(getTotal("totalImport")));

        }
        catch (Exception ex)
        {
            // On failure the adapter and totals from the previous call stay on screen.
            functionsapp.showToast("Ocurrió un error al mostrar los detalles" + ex);
            Log.e("ERR:", "" + ex);
        }
    }

    /**
     * Deletes only after the user confirms. Every detail with a matching articulo is removed, so
     * duplicate rows of one article go together.
     */
    public void deleteDetail(final String article, final String article_name) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("¿Estás seguro que quieres eliminar el detalle del articulo " + article_name + "?")
                .setCancelable(true)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                realm.beginTransaction();
                                RealmResults<Detail> results = realm.where(Detail.class).equalTo("articulo", article).findAll();
                                results.deleteAllFromRealm();
                                realm.commitTransaction();

                                // The list and totals are refreshed only here, because onChange
                                // does nothing.
                                loadDetails();
                                functionsapp.showToast("Se ha eliminado el artículo " + article_name);
                            }
                        })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * After confirmation, deletes every detail and both client preferences, reloads the empty
     * list, then leaves through functionsapp.goMainActivity().
     */
    public void clearDetails() {
        final SPClass spClass = new SPClass(this);

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("¿Estás seguro que quieres eliminar los detalles de la venta?")
                .setCancelable(true)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                realm.beginTransaction();
                                realm.delete(Detail.class);
                                realm.commitTransaction();

                                spClass.deleteSP("client");
                                spClass.deleteSP("client_name");

                                loadDetails();
                                functionsapp.goMainActivity();
                                functionsapp.showToast("Detalles de la venta eliminados");
                            }
                        })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Does the same wipe as clearDetails without a dialog and without navigating. sendSale calls
     * it when a folio other than 0 comes back.
     */
    public void clearForcedDetails() {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        realm.beginTransaction();
        realm.delete(Detail.class);
        realm.commitTransaction();

        spClass.deleteSP("client");
        spClass.deleteSP("client_name");

        loadDetails();
    }

    /**
     * The checks run in order: server reachable, client not 0, at least one detail. Only the first
     * failing check shows its error, so a sale with no client and no details reports only the
     * missing client. When all pass, a confirmation runs sendSale one second after Yes.
     */
    public void askSendSale() {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        String client_name = spClass.strGetSP("client_name");
        int client = spClass.intGetSP("client");

        RealmResults<Detail> details = realm.where(Detail.class).findAll();
        int countDetails = details.size();

        if (!functionsapp.verifyServerConnection()) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("No se puede establecer conexión con el servidor")
                    .setCancelable(true)
                    .setPositiveButton("Cerrar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                           })
                    .show();

        } else if (client == 0) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("No puedes enviar un pre-ticket sin haber seleccionado un cliente")
                    .setCancelable(true)
                    .setPositiveButton("Cerrar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .show();
        } else if (countDetails == 0) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("No puedes enviar un pre-ticket sin detalles")
                    .setCancelable(true)
                    .setPositiveButton("Cerrar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("¿Estás seguro que quieres enviar la venta al cliente " + client_name + "?")
                    .setCancelable(true)
                    .setPositiveButton("Sí",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Pre-Ticket - Envío del Detalle de la Venta al Servidor tras un breve retraso.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendSale(); //Envía el Pre-Ticket al servidor y muestra el folio generado.
                                        }
                                    }, 1000);
                                }
                            })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    // ------------------------------ Operaciones sobre Pre-Ticket - Funciones Adicionales. ---------------------------------------------------------
    public void sendSale() {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        // Parsed before the try block, like in getFamilies.
        int user = Integer.valueOf(spClass.strGetSP("user"));
        int client = spClass.intGetSP("client");

        // Read before sending because clearForcedDetails, run for each returned folio, wipes the
        // details; this total goes into the history record below.
        double totalImport = getTotal("totalImport");

        String client_name = spClass.strGetSP("client_name");
        boolean success = false;  // Inicialización Booleana.
        // Built before the call and sent as the fifth parameter. Each detail becomes nine fields
        // joined by "|" and ends with "Ç".
        String detailsSplit = generateSplitDetails();

        Date currentTime = Calendar.getInstance().getTime();

        // Shown before the query and not cancelable by the user. It is closed either on the first
        // returned row or in the failure branch below.
        progress = ProgressDialog.show(this, "Enviando venta", "Espere por favor un momento...");

        //Pre-Ticket - Notificación local de envío en curso.
        showNotification("Envio de pedido", "Registrando pedido al cliente" + client);

        //Pre-Ticket - Procedimiento a ejecutar en el servidor.
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Huevo.dbo.Guarda_Ticket_Android ?, ?, ?, ?, ?");
        // Sent as the fourth parameter with the value 0. The folio used below comes only from the
        // result set.
        int int_Folio = 0;// numero de folio del Preticket
        // Must equal the id 1 that showNotification posts, so that cancel(notificationId)
        // removes the in-progress notification.
        int notificationId = 1; //Identificador de la Notificación Local

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Guarda_Ticket_Android");
        } else {
            try {
                //Pre-Ticket - Parámetros del Procedimiento.
                loComando.setInt(1, user);
                loComando.setInt(2, client);
                loComando.setInt(3, valueTypeSale);
                loComando.setInt(4, int_Folio);
                loComando.setString(5, detailsSplit); //Codex que puntualiza todos los detalles de la venta.

                //Pre-Ticket - Lectura del Result Set.

                ResultSet Datos = loComando.executeQuery();

                // Every returned row counts as success. Only a folio other than 0 clears the
                // details and the stored client, so an order without folio can be sent again.
                while (Datos.next()) {
                    // Any returned row marks the send as done, whatever its folio, so the failure
                    // branch below is skipped.
                    success = true;
                    progress.dismiss();

                    // A folio of 0 leaves the details and the client in place. The dialog then
                    // sends the user back through goMainActivity.
                    if (Datos.getInt("folio") == 0) {
                        //Pre-Ticket - Notificación local del resultado.
                        notificationBuilder
                                .setAutoCancel(true)
                                .setContentText("No pudo generarse el folio")
                                .setProgress(0, 0, false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setOngoing(false)
                                .setCategory(Notification.CATEGORY_CALL)
                                .setChannelId(NOTIFICATION_CHANNEL_ID);

                        // A random id keeps each result notification separate from the in-progress
                        // one, whose id is 1, and from earlier results.
                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        notificationManager.cancel(notificationId);

                        // Not cancelable, so the only way out is Cerrar, which navigates.
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setTitle("Notificación")
                                .setMessage("No pudo generse el folio")
                                .setCancelable(false)
                                .setPositiveButton("Cerrar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                functionsapp.goMainActivity();
                                            }
                                        })
                                .show();
                    } else {
                        // Wipes the details and the client preferences before the dialog appears.
                        // The total for the history record was read before sending.
                        clearForcedDetails();
                        //Pre-Ticket - Notificación local del resultado.
                        notificationBuilder
                                .setAutoCancel(true)
                                .setContentText("Preticket guardado con el folio " + Datos.getInt("folio"))
                                .setProgress(0, 0, false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setOngoing(false)
                                .setCategory(Notification.CATEGORY_CALL)
                                .setChannelId(NOTIFICATION_CHANNEL_ID);

                        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                        notificationManager.cancel(notificationId);

                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setTitle("Notificación")
                                .setMessage("Preticket guardado con el folio " + Datos.getInt("folio"))
                                .setCancelable(false)
                                .setPositiveButton("Cerrar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                functionsapp.goMainActivity();
                                            }
                                        })
                                .show();
                    }

                    // A history record is written for every returned row, folio 0 included, with
                    // the send time, the folio, the client name and the total read earlier.
                    realm.beginTransaction();
                    int folio = Datos.getInt("folio");
                    HistoryDetails history_detail = new HistoryDetails(currentTime, folio, client_name, totalImport);
                    realm.insertOrUpdate(history_detail);
                    realm.commitTransaction();

                }

            } catch (Exception ex) {
                // An exception thrown before any row leaves success false, so the failure branch
                // below also cancels the notification and closes the progress dialog.
                functionsapp.showToast("#3 Error en SP Guarda_Ticket_Android, " +
                        "reporta el siguiente error al departamento de Sistemas: " + ex);
            }
        }

        // Covers an empty result set, a null statement and an early exception. In each case the
        // in-progress notification and the dialog are removed.
        if (!success) {
            functionsapp.showToast("Error al guardar el Preticket en el servidor.");
            //Retira la notificación local de envío en curso.
            notificationManager.cancel(notificationId);
            progress.dismiss();
        }

    }
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    public void exitAsk() {
        // The activity finishes only on Yes. onBackPressed routes here.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("¿Estás seguro que quieres salir de la aplicación?")
                .setCancelable(true)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Requeries every detail and sums the requested field. "subTotal" is import minus IVA minus
     * IEPS, and any other name gives 0. For two details with importe 116 and 58, IVA 16 and 8 and
     * IEPS 0, the subtotal is 174 − 24 − 0 = 150. With no details every total is 0 before
     * rounding.
     */
    public double getTotal(String operation) {
        double total = 0;
        //Variables de apoyo.
        double totalImport = 0;
        double lnIVA = 0;
        double lnIEPS = 0;

        RealmResults<Detail> details = realm.where(Detail.class).findAll();
        int countDetails = details.size();

        switch (operation) {
            case "subTotal":
                for (int i = 0; i < countDetails; i++) {
                    totalImport = totalImport + details.get(i).getImporte();
                }
                for (int i = 0; i < countDetails; i++) {
                    lnIVA = lnIVA + details.get(i).getIVA();
                }

                for (int i = 0; i < countDetails; i++) {
                    lnIEPS = lnIEPS + details.get(i).getIEPS();
                }

                total = (totalImport - lnIVA - lnIEPS);
                break;
            case "totalIVA":
                for (int i = 0; i < countDetails; i++) {
                    total = total + details.get(i).getIVA();
                }
                break;
            case "totalIEPS":
                for (int i = 0; i < countDetails; i++) {
                    total = total + details.get(i).getIEPS();
                }
                break;
            case "totalImport":
                for (int i = 0; i < countDetails; i++) {
                    total = total + details.get(i).getImporte();
                }
                break;
            default:
                total = 0;
                break;
        }

        return functionsapp.round(total); //Regresa el total redondeado.
    }

    /**
     * Field order per detail: articulo, piezas, cantidad, IVA rate, IEPS rate, agreed price, found
     * price, IVA, IEPS. The doubles are written with Double.toString, so a rate of 0.16 appears as
     * "0.16". With no details the result is "".
     */
    String generateSplitDetails() {
        String stringSplit = "";

        RealmResults<Detail> details = realm.where(Detail.class).findAll();
        int countDetails = details.size();

        for (int i = 0; i < countDetails; i++) {
            stringSplit = stringSplit + details.get(i).getArticulo() + "|";
            stringSplit = stringSplit + details.get(i).getPiezas() + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getCantidad()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getTasa_IVA()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getTasa_IEPS()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getPrecio_pactado()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getPrecio_encontrado()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getIVA()) + "|";
            stringSplit = stringSplit + Double.toString(details.get(i).getIEPS()) + "Ç";
        }

        return stringSplit;

    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard for that view's
     * window.
     */
    private void closeKeyboard() {
        // this will give us the view
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Posts only on API 23 and above, and creates the channel only on API 26 and above. Below API
     * 23 sendSale still runs, but no in-progress notification appears.
     */
    private void showNotification(String title, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Creación de canal de notificación para dispositivos Android 8.0 (Oreo) y superiores, Objetos y Función.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            @SuppressLint("InlinedApi") int importance = NotificationManager.IMPORTANCE_HIGH; //Requerido para versiones superiores a Android 8.0.

            //Notificaciones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance);
                notificationChannel.setDescription("Huevo Jacquez");
                notificationChannel.setLightColor(Color.BLUE);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            //Pre-Ticket - Notificación local en curso con barra de progreso.
            notificationBuilder
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ico_egg)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOnlyAlertOnce(false)
                    .setProgress(100, 0, true)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);
            // The builder is a shared field, so the icon and title set here carry over into the
            // result notifications in sendSale, which change only some of the fields.
            notificationManager.notify(1, notificationBuilder.build());
        }

    }

    /**
     * Empties the article grid, flips ordering mode and its preference, and reloads the families
     * so the drag helper is attached or detached. The menu is then rebuilt through
     * onPrepareOptionsMenu.
     */
    public void changeOrderFamilies()
    {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        if(articlesList.size() > 0)
        {
            articlesList.clear();

            if(adapterArticles != null)
            {
                adapterArticles.notifyDataSetChanged();
            }
        }

        if(inChangeOrderItems == false) {
            inChangeOrderItems = true;
            spClass.boolSetSP("inChangeOrderItems", true);
        } else {
            inChangeOrderItems = false;
            spClass.boolSetSP("inChangeOrderItems", false);
        }

        getFamilies();
        supportInvalidateOptionsMenu();

    }

    /**
     * Sends each family with its 1-based position. For families [7, 3] the string is "7|1Ç3|2Ç".
     * On exito 1 it ends ordering mode and navigates. The "inChangeOrderItems" preference is reset
     * by the next onCreate.
     */
    public void saveChangeFamilies()
    {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        int id_user = Integer.valueOf(spClass.strGetSP("user"));

        String stringSplit = "";
        int position = 1;

        for(int i = 0; i < familiesList.size(); i++)
        {
            stringSplit = stringSplit + familiesList.get(i).getFamilia() + "|";
            stringSplit = stringSplit + position + "Ç";
            ++position;
        }

        //Preferencias de Familias - Procedimiento a ejecutar en el servidor.
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Huevo.dbo.Guarda_Preferencias_Familias_Android ?, ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Guarda_Preferencias_Familias_Android");
        } else {
            try {
                //Preferencias de Familias - Parámetros del Procedimiento.
                loComando.setInt(1, id_user);
                loComando.setString(2, stringSplit);

                //Preferencias de Familias - Lectura del Result Set.
                ResultSet Datos = loComando.executeQuery();

                while (Datos.next()) {

                    // Each returned row is checked on its own, so several rows can each show a
                    // toast.
                    if (Datos.getInt("exito") == 1) {
                        functionsapp.showToast("Preferencias guardadas con éxito");
                        this.inChangeOrderItems = false;
                        supportInvalidateOptionsMenu();
                        functionsapp.goMainActivity();
                    } else {
                        functionsapp.showToast("Ocurrió un error al guardar las preferencias");
                    }
                }

            } catch (Exception ex) {
                functionsapp.showToast("#3 Error en SP Guarda_Preferencias_Familias_Android, " +
                        "reporta el siguiente error al departamento de Sistemas: " + ex);
            }
        }

    }

    /**
     * Sends family, article key and order for each article, plus one family id: that of the last
     * article in the list, or 0 when the list is empty. On exito 1 it resets the "current_family"
     * preference and empties the grid.
     */
    public void saveChangeArticles() {
        //SharedPreference - Lectura.
        SPClass spClass = new SPClass(this);

        int id_user = Integer.valueOf(spClass.strGetSP("user"));
        int current_family = 0;

        String stringSplit = "";

        for(int i = 0; i < articlesList.size(); i++)
        {
            stringSplit = stringSplit + articlesList.get(i).getFamilia() + "|";
            stringSplit = stringSplit + articlesList.get(i).getClave_articulo() + "|";
            stringSplit = stringSplit + articlesList.get(i).getOrder() + "Ç";

            current_family = articlesList.get(i).getFamilia();
        }

        //Preferencias de Artículos - Procedimiento a ejecutar en el servidor.
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Huevo.dbo.Guarda_Preferencias_Articulos_Android ?, ?, ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Guarda_Preferencias_Articulos_Android");
        } else {
            try {
                //Preferencias de Artículos - Parámetros del Procedimiento.
                loComando.setInt(1, id_user);
                loComando.setInt(2, current_family);
                loComando.setString(3, stringSplit);

                //Preferencias de Artículos - Lectura del Result Set.
                ResultSet Datos = loComando.executeQuery();

                while (Datos.next()) {

                    if (Datos.getInt("exito") == 1) {
                        functionsapp.showToast("Preferencias de artículos guardadas con éxito");
                        spClass.intSetSP("current_family", 0);

                        // The list is emptied in place, so the adapter built in getArticles sees
                        // the change after notifyDataSetChanged.
                        articlesList.clear();
                        adapterArticles.notifyDataSetChanged();
                    } else {
                        functionsapp.showToast("Ocurrió un error al guardar las preferencias de artículos");
                    }
                }

            } catch (Exception ex) {
                functionsapp.showToast("#3 Error en SP Guarda_Preferencias_Familias_Android, " +
                        "reporta el siguiente error al departamento de Sistemas: " + ex);
            }
        }
    }

    /**
     * Two parts with different timing. A UI check posted for two seconds later may show the
     * blocking dialog. A worker thread starts at once, tries a server connection and sets
     * failConnection, which the next UI check reads.
     */
    public void checkConnection() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // Check Connection.
                if (failConnection && progressDialog.isShowing() == false) {
                    progressDialog.setTitle("Conexión al Servidor");
                    progressDialog.setMessage("Revisando la conexión a Internet, espera por un momento, por favor.");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cambiar configuración",
                            new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    functionsapp.goChangeConnection();
                                }
                            });
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cerrar aplicación",
                            new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes this activity and those below it in the same task.
                                    finishAffinity();
                                }
                            });
                    progressDialog.setCancelable(false);

                    // Skipped while the activity is finishing, so the dialog is not attached to a
                    // window that is going away.
                    if(!isFinishing()) {
                        // Shown only when functionsapp.checkConnection() is true. Otherwise the
                        // error card from the polling loop signals the problem.
                        if (functionsapp.checkConnection()) {
                            progressDialog.show();
                        }
                    }
                }

            }
        }, 2000);

        new Thread(new Runnable() {
            public void run() {
                // Android requires a looper on a thread before anything running on it creates a
                // Handler.
                Looper.prepare();

                try {
                    ConnectionClass connectionClass = new ConnectionClass(getApplicationContext()); //Clase de conexión, invocada.
                    Connection serverResponse = connectionClass.ConnectionMDS();

                    // With a client selected, the first success after a failure calls
                    // goMainActivityConnection(false) and closes the dialog, and later successes
                    // only keep the flag false. Without a client, a success closes the dialog
                    // without navigating. A failure sets the flag in both cases.
                    if (functionsapp.clientSelectedVerify()) {
                        if (serverResponse != null) {
                            if (failConnection) {
                                failConnection = false;
                                functionsapp.goMainActivityConnection(false);
                                progressDialog.dismiss();
                            }

                            failConnection = false;
                        } else {
                            failConnection = true;
                        }
                    } else {
                        if (serverResponse != null) {
                            failConnection = false;
                            progressDialog.dismiss();
                        } else {
                            failConnection = true;
                        }
                    }

                    // The connection only tests whether the server can be reached, so it is closed
                    // right away.
                    if (serverResponse != null) {
                        serverResponse.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    functionsapp.showToast("Ocurrió el error" + e);
                }
            }
        }).start();

    }

    /**
     * Removes and then inserts. Moving index 0 to 2 in [A,B,C] first gives [B,C] and then [B,C,A].
     * The article's order field is not changed.
     */
    public void moveArticle(int fromPosition, int toPosition) {
        Article item = articlesList.get(fromPosition);
        articlesList.remove(fromPosition);
        articlesList.add(toPosition, item);
        adapterArticles.notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onChange(RealmResults<Detail> details) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }

    /**
     * In ordering mode only Save is shown among the toggled items. Outside it, Save is hidden and
     * the rest are shown. The About item is not changed here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item_menu_option_send = menu.findItem(R.id.menu_option_send);
        MenuItem item_menu_option_change_families = menu.findItem(R.id.menu_option_change_families);
        MenuItem item_menu_option_save = menu.findItem(R.id.menu_option_save);
        MenuItem item_menu_option_history_details = menu.findItem(R.id.menu_option_history_details);
        MenuItem item_menu_option_clear = menu.findItem(R.id.menu_option_clear);
        MenuItem item_menu_option_settings = menu.findItem(R.id.menu_option_settings);
        MenuItem item_menu_option_logout = menu.findItem(R.id.menu_option_logout);

        if(inChangeOrderItems == true)
        {
            item_menu_option_send.setVisible(false);
            item_menu_option_change_families.setVisible(false);
            item_menu_option_history_details.setVisible(false);
            item_menu_option_clear.setVisible(false);
            item_menu_option_settings.setVisible(false);
            item_menu_option_logout.setVisible(false);
            item_menu_option_save.setVisible(true);

        } else
        {
            item_menu_option_send.setVisible(true);
            item_menu_option_change_families.setVisible(true);
            item_menu_option_history_details.setVisible(true);
            item_menu_option_clear.setVisible(true);
            item_menu_option_settings.setVisible(true);
            item_menu_option_logout.setVisible(true);
            item_menu_option_save.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Save runs saveChangeFamilies only. Article order is saved by saveChangeArticles, which is
     * not reached from this menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.menu_option_send:
                askSendSale();
                return true;

            case R.id.menu_option_change_families:
                changeOrderFamilies();
                return true;

            case R.id.menu_option_save:
                saveChangeFamilies();
                return true;

            case R.id.menu_option_history_details:
                functionsapp.goHistoryDetails();
                return true;

            case R.id.menu_option_clear:
                clearDetails();
                return true;

            case R.id.menu_option_settings:
                functionsapp.goChangeConnection();
                return true;

            case R.id.menu_option_logout:
                functionsapp.logout();
                 return true;

            case R.id.menu_option_about:
                functionsapp.goAboutActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Back does not call super, so leaving always goes through the exitAsk confirmation.
     */
    @Override
    public void onBackPressed() {
        exitAsk();
    }
}
