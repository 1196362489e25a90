/*
 * Gives the Robolectric tests a shared setup and helpers. Before every test it empties the
 * in-memory H2 database and writes the server, database and user preferences, so each test starts
 * logged in against a known connection. The helpers start MainActivity with a saved client, follow
 * started activities, and read and click the latest dialog. They reach RecyclerView rows only
 * after idling the main looper, so pending posts and layout have run.
 */
package com.example.mds37.ventasjacquez;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.application.SPClass;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Properties;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base de las pruebas: servidor de prueba limpio, sesión del usuario 7 y ayudas para diálogos.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SPClass sp = new SPClass(app);

    @Before
    public void resetServer() throws Exception {
        // DROP ALL OBJECTS removes every table, so rows written by an earlier test, such as a
        // folio or a saved order, can't carry over. Try-with-resources closes the connection.
        try (Connection c = new org.h2.Driver().connect("jdbc:h2:mem:Huevo", new Properties())) {
            c.createStatement().execute("DROP ALL OBJECTS");
        }
        sp.strSetSP("server", "127.0.0.1");
        sp.strSetSP("database", "Huevo");
        sp.strSetSP("user", "7");
    }

    // MainActivity con el cliente 305 guardado; connected pasa connection=false y carga las familias.
    protected MainActivity startMain(boolean connected) {
        sp.intSetSP("client", 305);
        sp.strSetSP("client_name", "ABARROTES LUPITA");
        Intent intent = new Intent(app, MainActivity.class);
        if (connected) {
            intent.putExtra("connection", false);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // Crea la actividad que la anterior pidió abrir.
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Reads the intent the activity recorded when it started another one. The target class is
        // not checked against expected, which is only used to build the activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs may be framework or support-library AlertDialogs, which share no getButton type,
        // so the cast follows the dialog's class.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    // Deja que la lista se acomode antes de tomar su renglón.
    protected static View item(RecyclerView recycler, int position) {
        shadowOf(getMainLooper()).idle();
        // Returns null for a position that isn't bound, and reading itemView then throws. A list
        // that was never laid out must be measured and laid out first.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void clickItem(RecyclerView recycler, int position) {
        item(recycler, position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String itemText(RecyclerView recycler, int position, int id) {
        return ((TextView) item(recycler, position).findViewById(id)).getText().toString();
    }

    // Arrastra como el ItemTouchHelper que la lista tiene puesto.
    protected static void drag(RecyclerView recycler, int from, int to) throws Exception {
        // Assumes the ItemTouchHelper is the list's last decoration. The private mCallback is read
        // by reflection and onMove is called directly, with no touch events.
        ItemTouchHelper helper = (ItemTouchHelper) recycler.getItemDecorationAt(recycler.getItemDecorationCount() - 1);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // Idles the looper so the rows are bound and both view holders can be found.
        item(recycler, from);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(recycler,
                recycler.findViewHolderForAdapterPosition(from), recycler.findViewHolderForAdapterPosition(to));
    }
}
