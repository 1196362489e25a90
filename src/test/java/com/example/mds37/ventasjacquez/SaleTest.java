/*
 * Covers the sale screen and its menu. The tests place details and history straight into Realm,
 * start MainActivity with client 305 and no connection extra, then check totals, confirmation
 * dialogs, cleared state and the activity each menu item opens. Settings are checked through
 * ConnectionClass, which yields a connection only while the saved server and database point at a
 * reachable one.
 */
package com.example.mds37.ventasjacquez;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.mds37.ventasjacquez.activities.AboutActivity;
import com.example.mds37.ventasjacquez.activities.ChangeConnectionActivity;
import com.example.mds37.ventasjacquez.activities.HistoryDetailsActivity;
import com.example.mds37.ventasjacquez.activities.LoginActivity;
import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.application.ConnectionClass;
import com.example.mds37.ventasjacquez.models.Detail;
import com.example.mds37.ventasjacquez.models.HistoryDetails;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaleTest extends AppTest {

    /**
     * Adds the object in its own transaction. The double-tap test needs two details with the same
     * article kept as separate rows: three are stored and one is left after the delete.
     */
    private static void store(Object object) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate((io.realm.RealmObject) object);
        realm.commitTransaction();
    }

    @Test
    public void savedSessionGoesStraightToMain() {
        // AppTest already saved user 7, so login forwards to MainActivity and finishes itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void clientChosenShowsLoadingFamiliesAndZeroTotals() {
        MainActivity main = startMain(false);
        RecyclerView families = main.findViewById(R.id.recyclerFamilies);

        assertEquals(4, families.getAdapter().getItemCount());
        // Without the connection extra, the families list holds four rows, and the last is the
        // loading placeholder.
        assertEquals("Cargando...", itemText(families, 3, R.id.txtFamilyName));
        assertEquals("0.0", text(main, R.id.txtDetailTotalImport));
        assertEquals("ABARROTES LUPITA", text(main, R.id.editTxtClientName));
        // With a client saved, the search and general-public buttons are hidden and only change is
        // shown.
        assertEquals(View.GONE, main.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnGeneralPublic).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnChange).getVisibility());
    }

    @Test
    public void doubleTapDeletesEveryDetailOfThatArticle() {
        MainActivity main = startMain(false);
        store(new Detail("HB-CAJA", "HUEVO BLANCO CAJA", 1, 22.5, 0, 0, 40, 40, 0, 0, 900));
        store(new Detail("CART-30", "CARTERA 30 PIEZAS", 10, 10, 0.16, 0, 3.5, 3.5, 5.6, 0, 40.6));
        store(new Detail("HB-CAJA", "HUEVO BLANCO CAJA", 2, 45, 0, 0, 40, 40, 0, 0, 1800));
        main.loadDetails();
        RecyclerView details = main.findViewById(R.id.recyclerDetails);
        // This list is measured and laid out by hand, because otherwise its view holders would not
        // be found.
        details.measure(0, 0);
        details.layout(0, 0, 400, 400);

        // Position 2 is the third stored detail. One tap opens nothing, and a second tap on the
        // same row asks to delete.
        clickItem(details, 2);
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        clickItem(details, 2);
        assertEquals("¿Estás seguro que quieres eliminar el detalle del articulo HUEVO BLANCO CAJA?", dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Both HB-CAJA rows (900 and 1800) are gone, leaving the CART-30 line: total 40.6, and
        // subtotal 35.0 = 40.6 − 5.6 IVA, which is 10 × 3.5.
        assertEquals(1, Realm.getDefaultInstance().where(Detail.class).findAll().size());
        assertEquals("40.6", text(main, R.id.txtDetailTotalImport));
        assertEquals("35.0", text(main, R.id.txtDetailSubTotal));
        assertEquals("5.6", text(main, R.id.txtDetailTotalIVA));
    }

    @Test
    public void clearAsksThenWipesDetailsAndClient() {
        MainActivity main = startMain(false);
        store(new Detail("HB-CAJA", "HUEVO BLANCO CAJA", 1, 22.5, 0, 0, 40, 40, 0, 0, 900));

        shadowOf(main).clickMenuItem(R.id.menu_option_clear);
        assertEquals("¿Estás seguro que quieres eliminar los detalles de la venta?", dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, Realm.getDefaultInstance().where(Detail.class).findAll().size());
        // After clearing, client 0 and name ND mark that no client is chosen, and MainActivity is
        // started again.
        assertEquals(0, sp.intGetSP("client"));
        assertEquals("ND", sp.strGetSP("client_name"));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = startMain(false);

        main.onBackPressed();
        assertEquals("¿Estás seguro que quieres salir de la aplicación?", dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
    }

    @Test
    public void historyListsSentPreTickets() {
        MainActivity main = startMain(false);
        // Stored straight into Realm, as a sent pre-ticket would be.
        store(new HistoryDetails(new Date(), 1001, "ABARROTES LUPITA", 1869.8));

        shadowOf(main).clickMenuItem(R.id.menu_option_history_details);
        ListView list = next(main, HistoryDetailsActivity.class).findViewById(R.id.listHistory);

        String row = list.getAdapter().getItem(0).toString();
        // The row text doubles as the failure message. Only its parts are checked, not how the
        // date is shown.
        assertTrue(row, row.contains("Folio 1001") && row.contains("ABARROTES LUPITA") && row.contains("$1869.8"));
    }

    @Test
    public void settingsAreSavedAndUsedByTheConnection() {
        sp.deleteSP("server");
        MainActivity main = startMain(false);
        // With the server preference deleted, no connection is made.
        assertNull(new ConnectionClass(app).ConnectionMDS());

        shadowOf(main).clickMenuItem(R.id.menu_option_settings);
        ChangeConnectionActivity settings = next(main, ChangeConnectionActivity.class);
        ((EditText) settings.findViewById(R.id.editTxtServer)).setText("localhost");
        ((EditText) settings.findViewById(R.id.editTxtDatabase)).setText("Huevo");
        ((EditText) settings.findViewById(R.id.editTxtUser)).setText("ventas");
        ((EditText) settings.findViewById(R.id.editTxtPassword)).setText("clave");
        settings.findViewById(R.id.btnSave).performClick();

        assertEquals("localhost", sp.strGetSP("server"));
        // The database user and password are stored under db_user and db_password, apart from the
        // login user key.
        assertEquals("ventas", sp.strGetSP("db_user"));
        assertEquals("clave", sp.strGetSP("db_password"));
        assertNotNull(new ConnectionClass(app).ConnectionMDS());
        // Changing only the database name makes the connection fail again, so the connection is
        // built from the database preference as it stands.
        sp.strSetSP("database", "Otra");
        assertNull(new ConnectionClass(app).ConnectionMDS());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = startMain(false);

        shadowOf(main).clickMenuItem(R.id.menu_option_about);

        assertEquals("Ventas Jacquez\nVersión 1.0", text(next(main, AboutActivity.class), R.id.txtAbout));
    }

    @Test
    public void logoutForgetsTheUser() {
        MainActivity main = startMain(false);

        shadowOf(main).clickMenuItem(R.id.menu_option_logout);

        assertEquals("ND", sp.strGetSP("user"));
        // ND marks that no user is logged in, and the login screen is the next activity.
        assertNotNull(next(main, LoginActivity.class).findViewById(R.id.btnLogin));
    }
}
