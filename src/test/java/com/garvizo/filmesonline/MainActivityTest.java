/*
 * Robolectric tests of MainActivity start-up and its drawer: the notice dialog and menu items, the
 * version check against versao.txt on the catalogue servers, list loading from server2 when
 * server1 is down, and the share, update, close and back-press actions. carrega and titulo are
 * static so that ListasTest can reuse them. Each test starts its servers before building the
 * activity, because setup already contacts them.
 */
package com.garvizo.filmesonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store page that both the share text and the update action must point to.
     */
    static final String LOJA = "https://play.google.com/store/apps/details?id=com.garvizo.filmesonline";

    @Rule
    public Catalogo catalogo = new Catalogo();

    MainActivity abre(int... portas) throws Exception {
        catalogo.sobe(portas);
        // setup takes the activity through create, start and resume, and the first layout.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses a list in the drawer and waits until the grid shows it. */
    static GridView carrega(MainActivity activity, int item) throws Exception {
        GridView grid = activity.findViewById(R.id.gridview);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Any adapter ends the wait, so a caller that waits for a reload must clear the old
        // adapter first.
        Catalogo.espera(() -> grid.getAdapter() != null);
        return grid;
    }

    static String titulo(AlertDialog dialog) {
        // Returns null for a missing dialog so espera can poll before one exists. A dialog with no
        // title gives the text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void startShowsNoticeDrawerAndEmptyGrid() throws Exception {
        MainActivity activity = abre(8091, 8092);
        // The start-up notice appears even when both servers answer.
        assertEquals("Aviso!", titulo(ShadowAlertDialog.getLatestAlertDialog()));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[] {R.id.nav_filmes, R.id.nav_series, R.id.nav_Pesquisa, R.id.nav_share, R.id.nav_atualizar, R.id.nav_close}) {
            assertNotNull(menu.findItem(id));
        }
        assertEquals("Filmes", menu.findItem(R.id.nav_filmes).getTitle());
        // No list is loaded until the user picks one.
        assertEquals(null, ((GridView) activity.findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void versionCheckWithNoServerWarns() throws Exception {
        // With no server on any port, the version check shows a connection dialog and a toast.
        abre();
        Catalogo.espera(() -> "Conexão..!".equals(titulo(ShadowAlertDialog.getLatestAlertDialog())));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não foi possível conectar"));
    }

    @Test
    public void versionCheckWithAnotherVersionOffersUpdate() throws Exception {
        // Written before the server and the activity start, so that the first check reads this
        // version with the S flag.
        catalogo.grava("versao.txt", "filmesonline@2.0@S");
        catalogo.sobe(8091);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Catalogo.espera(() -> titulo(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Existe uma versão"));
        assertEquals("S", MainActivity.hide);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page.
        assertEquals(LOJA, shadowOf(activity).getNextStartedActivity().getDataString());

        carrega(activity, R.id.nav_series);
        // The outdated flag adds a Vers.Desatualizada suffix to the action bar title.
        assertEquals("Series - Vers.Desatualizada", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void versionCheckWithTheSameVersionSaysNothing() throws Exception {
        MainActivity activity = abre(8091);
        // The same version sets hide to "0" and shows no further dialog after the notice.
        Catalogo.espera(() -> MainActivity.hide.equals("0"));
        assertEquals("Aviso!", titulo(ShadowAlertDialog.getLatestAlertDialog()));
        carrega(activity, R.id.nav_filmes);
        assertEquals("Menu Filmes", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void listsLoadFromServer2WhenServer1IsDown() throws Exception {
        // Only server2 runs, and both the lists and the version check still succeed through it.
        MainActivity activity = abre(8092);
        assertEquals(4, carrega(activity, R.id.nav_filmes).getCount());
        assertEquals("0", MainActivity.hide);
    }

    @Test
    public void drawerSharesUpdatesClosesAndBackClosesItFirst() throws Exception {
        MainActivity activity = abre(8091);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LOJA));

        menu.performIdentifierAction(R.id.nav_atualizar, 0);
        Intent loja = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals(LOJA, loja.getDataString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        // An array, so that the anonymous listener can record the latest state.
        int[] estado = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int novo) {
                estado[0] = novo;
            }
        });
        // Back with the drawer open starts closing it, shown as the SETTLING state, and does not
        // finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(DrawerLayout.STATE_SETTLING, estado[0]);

        // Close finishes the activity.
        menu.performIdentifierAction(R.id.nav_close, 0);
        assertTrue(activity.isFinishing());
    }
}
