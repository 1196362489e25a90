/*
 * Checks that family order and article order, changed by dragging in the edit mode opened from the
 * menu, are saved and come back when MainActivity starts again. Each test works in one activity,
 * then starts a fresh one and reads its rows.
 */
package com.example.mds37.ventasjacquez;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.example.mds37.ventasjacquez.activities.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReorderTest extends AppTest {

    /**
     * Builds a fresh menu and runs both callbacks, so item visibility reflects the activity's
     * current mode.
     */
    private static Menu menu(MainActivity main) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void familiesSavedInANewOrderComeBackInIt() throws Exception {
        MainActivity main = startMain(true);
        shadowOf(main).clickMenuItem(R.id.menu_option_change_families);
        assertTrue(menu(main).findItem(R.id.menu_option_save).isVisible());

        drag(main.findViewById(R.id.recyclerFamilies), 0, 2);
        shadowOf(main).clickMenuItem(R.id.menu_option_save);
        assertEquals("Preferencias guardadas con éxito", ShadowToast.getTextOfLatestToast());

        MainActivity reloaded = startMain(true);
        RecyclerView families = reloaded.findViewById(R.id.recyclerFamilies);
        assertEquals("CARTERAS", itemText(families, 0, R.id.txtFamilyName));
        assertEquals("HUEVO BLANCO", itemText(families, 2, R.id.txtFamilyName));
        Menu menu = menu(reloaded);
        // A freshly started activity is out of edit mode: save is hidden and send is shown again.
        assertFalse(menu.findItem(R.id.menu_option_save).isVisible());
        assertTrue(menu.findItem(R.id.menu_option_send).isVisible());
    }

    @Test
    public void articlesDraggedAndSavedComeBackInTheNewOrder() throws Exception {
        MainActivity main = startMain(true);
        shadowOf(main).clickMenuItem(R.id.menu_option_change_families);
        RecyclerView families = main.findViewById(R.id.recyclerFamilies);
        RecyclerView articles = main.findViewById(R.id.recyclerArticles);

        clickItem(families, 0);
        drag(articles, 0, 1);
        // In edit mode, tapping an article opens no dialog, which the null latest dialog below
        // confirms.
        clickItem(articles, 0);
        // Moving to another family is what saves the dragged article order, as the toast shows.
        clickItem(families, 1);
        assertEquals("Preferencias de artículos guardadas con éxito", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity reloaded = startMain(true);
        RecyclerView reloadedArticles = reloaded.findViewById(R.id.recyclerArticles);
        clickItem(reloaded.findViewById(R.id.recyclerFamilies), 0);
        assertEquals("HUEVO BLANCO KILO", itemText(reloadedArticles, 0, R.id.txtArticleName));
        assertEquals("HUEVO BLANCO CAJA", itemText(reloadedArticles, 1, R.id.txtArticleName));
    }
}
