/*
 * Runs the app against the local test database server. It covers login, the connection monitor,
 * client search and the general public client, adding articles with their taxes, and sending a
 * pre-ticket that the server numbers with a folio. Each test starts from AppTest's emptied
 * database and saved user 7. Several tests point the server preference at an address that doesn't
 * answer to reach the error paths, then switch back to 127.0.0.1. Background work is awaited by
 * advancing the main looper, and in the monitor test also by real sleeps.
 */
package com.example.mds37.ventasjacquez;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mds37.ventasjacquez.activities.ChangeConnectionActivity;
import com.example.mds37.ventasjacquez.activities.LoginActivity;
import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.activities.SearchClientActivity;
import com.example.mds37.ventasjacquez.models.Detail;
import com.example.mds37.ventasjacquez.models.HistoryDetails;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerTest extends AppTest {

    /**
     * Opens the article dialog by tapping the row and fills in pieces. When price is not null it
     * overrides the prefilled price, and then it confirms.
     */
    private static void addArticle(RecyclerView articles, int position, String pieces, String price) {
        clickItem(articles, position);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTxtPieces)).setText(pieces);
        if (price != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTxtPrice)).setText(price);
        }
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Types both fields and taps login. The outcome shows up either as a toast or as a saved user
     * and a started activity.
     */
    private void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTxtUser)).setText(user);
        ((EditText) login.findViewById(R.id.editTxtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginStoresTheUserOnlyWithTheRightPassword() {
        // Deleted first, since AppTest saves user 7 and a saved user would send login straight on.
        sp.deleteSP("user");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login(login, "vendedor", "");
        assertEquals("Por favor, escribe tu usuario y contraseña.", ShadowToast.getTextOfLatestToast());
        login(login, "vendedor", "otra");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A rejected login leaves the user unset, which reads back as ND.
        assertEquals("ND", sp.strGetSP("user"));

        login(login, "vendedor", "huevo2026");
        // A good login stores 7, not the typed name, so the saved user is an id that comes from
        // the server.
        assertEquals("7", sp.strGetSP("user"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monitorAsksForSettingsThenRestartsMainWhenTheServerAnswers() throws Exception {
        // An address that does not answer, so once the network is back the monitor finds the
        // server unreachable.
        sp.strSetSP("server", "10.20.30.40");
        MainActivity main = startMain(false);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Dropping the active network for one second of looper time is enough for the error card
        // to show.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardErrorConnection).getVisibility());
        shadowOf(network).setActiveNetworkInfo(connected);

        // Three more seconds let the monitor see the network again and hide the card. Because it
        // still can't reach the server, it then offers the connection settings.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.cardErrorConnection).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Conexión al Servidor", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChangeConnectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Points back at the working server; from here the monitor restarts MainActivity by
        // itself.
        sp.strSetSP("server", "127.0.0.1");
        Intent restart = null;
        // Polls up to 50 rounds until a started activity is recorded. Each round moves looper time
        // one second and sleeps 100 ms of real time, so work on other threads can finish.
        for (int i = 0; i < 50 && restart == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            restart = shadowOf(main).getNextStartedActivity();
        }
        // The restart carries connection=false, the extra that makes MainActivity load the
        // families, three of them here.
        assertEquals(false, restart.getExtras().get("connection"));

        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, restart).setup();
        RecyclerView families = restarted.get().findViewById(R.id.recyclerFamilies);
        assertEquals(3, families.getAdapter().getItemCount());
        assertEquals("HUEVO BLANCO", itemText(families, 0, R.id.txtFamilyName));

        // Cada revisión cierra su conexión, y al destruirse la actividad el ciclo se detiene.
        try (Connection server = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1/Huevo")) {
            // Counts open sessions on the database server. After three more seconds of checks the
            // count must not have grown.
            String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
            // Real sleeps give the checks running off the main thread time to finish before
            // counting.
            Thread.sleep(500);
            ResultSet before = server.createStatement().executeQuery(sessions);
            before.next();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(500);
            ResultSet after = server.createStatement().executeQuery(sessions);
            after.next();
            assertTrue(after.getInt(1) <= before.getInt(1));
        }
        restarted.destroy();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, restarted.get().findViewById(R.id.cardErrorConnection).getVisibility());
    }

    @Test
    public void searchedClientIsChosen() {
        // No client is saved, so the search and general-public buttons are shown.
        sp.deleteSP("client");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnSearch).performClick();
        assertEquals("Por favor, escribe un nombre de cliente.", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.editTxtClientName)).setText("lupita");
        main.findViewById(R.id.btnSearch).performClick();
        SearchClientActivity search = next(main, SearchClientActivity.class);
        ListView clients = search.findViewById(R.id.listClients);
        // Two clients match, and the first is the one the tests use everywhere, id 305.
        assertEquals(2, clients.getAdapter().getCount());
        assertEquals("ABARROTES LUPITA", clients.getAdapter().getItem(0));

        // Choosing a client starts MainActivity again, and one second of idling lets it show the
        // saved name.
        shadowOf(clients).performItemClick(0);
        MainActivity withClient = next(search, MainActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ABARROTES LUPITA", text(withClient, R.id.editTxtClientName));
        assertEquals(305, sp.intGetSP("client"));

        withClient.findViewById(R.id.btnChange).performClick();
        // Changing the client opens the next activity without a client name extra.
        assertNull(shadowOf(withClient).getNextStartedActivity().getStringExtra("nombre_cliente"));
    }

    @Test
    public void generalPublicIsClient122() {
        sp.deleteSP("client");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnGeneralPublic).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        // The button passes client 122 and its fixed name as extras instead of searching.
        assertEquals(122, intent.getIntExtra("cliente", 0));
        assertEquals("PUBLICO GENERAL", intent.getStringExtra("nombre_cliente"));
    }

    @Test
    public void articlesOfAFamilyAreAddedToTheSale() {
        MainActivity main = startMain(true);
        RecyclerView families = main.findViewById(R.id.recyclerFamilies);
        RecyclerView articles = main.findViewById(R.id.recyclerArticles);

        clickItem(families, 0);
        // Family 0 has three articles, and the first shows its price with a dollar sign.
        assertEquals(3, articles.getAdapter().getItemCount());
        assertEquals("$40.0", itemText(articles, 0, R.id.txtArticlePrice));
        // The first article's image is loaded as a bitmap, while the second shows the ico_egg
        // resource.
        assertTrue(((ImageView) articles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgArticle)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.ico_egg, shadowOf(((ImageView) articles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgArticle)).getDrawable()).getCreatedFromResId());

        clickItem(articles, 0);
        // The dialog is prefilled with the article's price, and cancelling adds nothing.
        assertEquals("40.0", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTxtPrice)).getText().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Empty pieces are refused with a toast, and no detail is saved.
        addArticle(articles, 0, "", null);
        assertEquals("Por favor, escribe las piezas.", ShadowToast.getTextOfLatestToast());
        // Two pieces at price 41: the quantity becomes 45, twice the 22.5 per piece the other
        // tests store, and the amount is 45 × 41 = 1845.
        addArticle(articles, 0, "2", "41");
        clickItem(families, 2);
        // The second article is ten pieces taken at the prefilled price.
        addArticle(articles, 1, "10", null);

        Detail caja = Realm.getDefaultInstance().where(Detail.class).equalTo("articulo", "HB-CAJA").findAll().get(0);
        assertEquals(45.0, caja.getCantidad(), 0);
        assertEquals(1845.0, caja.getImporte(), 0);
        assertEquals(2, Realm.getDefaultInstance().where(Detail.class).findAll().size());
        // Subtotal 1865 = 1845 + 20 from the second article. Its IVA 3.2 and IEPS 1.6 give the
        // total 1865 + 3.2 + 1.6 = 1869.8.
        assertEquals("1865.0", text(main, R.id.txtDetailSubTotal));
        assertEquals("3.2", text(main, R.id.txtDetailTotalIVA));
        assertEquals("1.6", text(main, R.id.txtDetailTotalIEPS));
        assertEquals("1869.8", text(main, R.id.txtDetailTotalImport));
    }

    @Test
    public void sendChecksThenStoresTheTicketAndItsFolio() throws Exception {
        sp.strSetSP("server", "10.20.30.40");
        MainActivity main = startMain(false);
        // The send checks run in order: server reachable, client chosen, details present. Each
        // failure shows its own dialog.
        shadowOf(main).clickMenuItem(R.id.menu_option_send);
        assertEquals("No se puede establecer conexión con el servidor", dialogText());
        sp.strSetSP("server", "127.0.0.1");
        // With no client saved, sending stops at the second check.
        sp.deleteSP("client");
        shadowOf(main).clickMenuItem(R.id.menu_option_send);
        assertEquals("No puedes enviar un pre-ticket sin haber seleccionado un cliente", dialogText());
        sp.intSetSP("client", 305);
        shadowOf(main).clickMenuItem(R.id.menu_option_send);
        assertEquals("No puedes enviar un pre-ticket sin detalles", dialogText());

        // startMain saves client 305 again and loads the families.
        main = startMain(true);
        clickItem(main.findViewById(R.id.recyclerFamilies), 2);
        addArticle(main.findViewById(R.id.recyclerArticles), 1, "10", null);
        // Toggling the sale type is stored in the ticket as tipo 1.
        main.findViewById(R.id.switchTypeSale).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_option_send);
        assertEquals("¿Estás seguro que quieres enviar la venta al cliente ABARROTES LUPITA?", dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // One second of looper time lets the send finish and show the folio.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Preticket guardado con el folio 1001", dialogText());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Preticket guardado con el folio 1001", shadowOf(notification).getContentText());
        HistoryDetails history = Realm.getDefaultInstance().where(HistoryDetails.class).findAll().get(0);
        assertEquals(1001, history.getFolio());
        // 24.8 = the article's 20 + IVA 3.2 + IEPS 1.6. After sending, the details are cleared and
        // the client is reset to 0.
        assertEquals(24.8, history.getTotal(), 0);
        assertEquals(0, Realm.getDefaultInstance().where(Detail.class).findAll().size());
        assertEquals(0, sp.intGetSP("client"));

        Connection server = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1/Huevo");
        // The ticket header and its detail rows are joined by folio to check what reached the
        // server.
        ResultSet ticket = server.createStatement().executeQuery("SELECT t.cliente, t.tipo, d.articulo, d.piezas, d.IEPS "
                + "FROM tickets t JOIN ticket_detalles d ON d.folio = t.folio WHERE t.folio = 1001");
        assertTrue(ticket.next());
        assertEquals(305, ticket.getInt("cliente"));
        assertEquals(1, ticket.getInt("tipo"));
        assertEquals("CART-12", ticket.getString("articulo"));
        assertEquals(10, ticket.getInt("piezas"));
        assertEquals(1.6, ticket.getDouble("IEPS"), 0);

        // Sin folio la venta y el cliente se conservan.
        server.createStatement().execute("UPDATE articulos SET articulo = '' WHERE clave_articulo = 302");
        main = startMain(true);
        clickItem(main.findViewById(R.id.recyclerFamilies), 2);
        addArticle(main.findViewById(R.id.recyclerArticles), 1, "10", null);
        shadowOf(main).clickMenuItem(R.id.menu_option_send);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No pudo generse el folio", dialogText());
        assertEquals(1, Realm.getDefaultInstance().where(Detail.class).findAll().size());
        assertEquals(305, sp.intGetSP("client"));
    }
}
