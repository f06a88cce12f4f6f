/*
 * Robolectric tests of MainActivity's film and series grids, the Active_Series_List episode list,
 * and search and category filtering, with catalogue servers on 8091 and 8092 started before each
 * test. The helpers read the adapter titles, click a grid item and return the Intent it started,
 * press dialog buttons, and fire toolbar menu items. carrega comes from MainActivityTest and waits
 * for the grid's adapter. Several tests stop the servers with para, or change the served JSON with
 * grava, to check that the app keeps or restores its saved list rather than showing the new or
 * failed data.
 */
package com.garvizo.filmesonline;

import static com.garvizo.filmesonline.MainActivityTest.carrega;
import static com.garvizo.filmesonline.MainActivityTest.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListasTest {
    @Rule
    public Catalogo catalogo = new Catalogo();
    MainActivity activity;

    @Before
    public void abre() throws Exception {
        // Registers Picasso's content provider, which Picasso uses to get its context, so that the
        // grid rows can load their logos.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both servers are up before setup runs onCreate, which makes the start-up version check.
        catalogo.sobe(8091, 8092);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<String> titulos(ListAdapter adapter) {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item must be a ListaUrl, otherwise the cast throws.
            titulos.add(((ListaUrl) adapter.getItem(i)).getTitulo());
        }
        return titulos;
    }

    static Intent toca(Context context, GridView grid, int posicao) {
        // No row view is passed, and the click listener gets posicao as both the position and the
        // id.
        grid.performItemClick(null, posicao, posicao);
        // Pops the next started intent. The result is null if the click started nothing.
        return shadowOf((android.app.Activity) context).getNextStartedActivity();
    }

    void clica(AlertDialog dialog, int botao) {
        dialog.getButton(botao).performClick();
        // Idling runs whatever the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the toolbar menu action for id as if the user selected it.
     */
    void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void filmsLoadSortedAndPlayFromTheSavedCopy() throws Exception {
        GridView grid = carrega(activity, R.id.nav_filmes);
        // Titles come back in alphabetical order.
        assertEquals(List.of("Amor no Mar", "Cidade Alta", "Mar Bravo", "Zorro"), titulos(grid.getAdapter()));
        // Position 3 is Zorro, the last title in sorted order.
        Intent play = toca(activity, grid, 3);
        assertEquals(Activity_EscPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8091/videos/zorro.mp4", play.getStringExtra("Url"));
        assertEquals("Zorro", play.getStringExtra("titulo"));
        assertEquals("f", play.getStringExtra("tipo"));

        // within the window the list comes from filmes.txt, not from the server's new list
        catalogo.grava("filmes.json", "[{\"Titulo\":\"Novo\",\"Subtitulo\":\"Drama\",\"Logo\":\"\",\"Url\":\"x\"}]");
        // Clearing the adapter makes carrega wait for the reload. Otherwise the old adapter would
        // end the wait at once.
        grid.setAdapter(null);
        // The count is still 4, not the single item the server now returns.
        assertEquals(4, carrega(activity, R.id.nav_filmes).getCount());
    }

    @Test
    public void outdatedCopyIsRestoredWhenTheServersFail() throws Exception {
        carrega(activity, R.id.nav_filmes);
        // An old timestamp means the next choice fetches the list again instead of reusing the
        // saved copy.
        activity.getSharedPreferences("atualiza", Context.MODE_PRIVATE).edit().putString("atualiza", "2000-01-01 10:00").commit();
        catalogo.para();
        GridView grid = activity.findViewById(R.id.gridview);
        grid.setAdapter(null);
        // With no server, the 4 saved titles come back and the timestamp is set to an empty
        // string.
        assertEquals(4, carrega(activity, R.id.nav_filmes).getCount());
        assertEquals("", activity.getSharedPreferences("atualiza", Context.MODE_PRIVATE).getString("atualiza", "?"));
    }

    /** Chooses a list in the drawer and waits for its fetch to end, whatever it brings. */
    void escolhe(int id) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The progress dialog is captured right after the click. Waiting for it to close works
        // even when the fetch fails and the adapter never changes.
        Dialog progresso = ShadowDialog.getLatestDialog();
        Catalogo.espera(() -> !progresso.isShowing());
    }

    @Test
    public void aBrokenOrFailedLoadLeavesTheGridAndWhatItsItemsOpen() throws Exception {
        GridView grid = carrega(activity, R.id.nav_filmes);
        // a new list whose second item has no Url, then no server at all
        catalogo.grava("filmes.json", "[{\"Titulo\":\"Novo\",\"Subtitulo\":\"Drama\",\"Logo\":\"\",\"Url\":\"x\"},"
                + "{\"Titulo\":\"Sem Url\",\"Subtitulo\":\"Drama\",\"Logo\":\"\"}]");
        // Makes the next choice of films fetch the new two-item list.
        activity.getSharedPreferences("atualiza", Context.MODE_PRIVATE).edit().putString("atualiza", "2000-01-01 10:00").commit();
        escolhe(R.id.nav_filmes);
        catalogo.para();
        // Series are fetched with no server running, so this load fails.
        escolhe(R.id.nav_series);

        // Neither the broken list nor the failed load replaced the film grid.
        assertEquals(List.of("Amor no Mar", "Cidade Alta", "Mar Bravo", "Zorro"), titulos(grid.getAdapter()));
        Intent play = toca(activity, grid, 3);
        assertEquals(Activity_EscPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("Zorro", play.getStringExtra("titulo"));
    }

    @Test
    public void seriesOpenTheirEpisodes() throws Exception {
        GridView grid = carrega(activity, R.id.nav_series);
        assertEquals(List.of("Serie Alfa", "Serie Beta"), titulos(grid.getAdapter()));
        // A series click opens its episode list, not the player chooser, and passes the series
        // name.
        Intent lista = toca(activity, grid, 0);
        assertEquals(Active_Series_List.class.getName(), lista.getComponent().getClassName());
        assertEquals("Serie Alfa", lista.getStringExtra("NomeSerie"));
    }

    Active_Series_List episodios() throws Exception {
        Intent intent = new Intent().putExtra("NomeSerie", "Serie Alfa");
        Active_Series_List lista = Robolectric.buildActivity(Active_Series_List.class, intent).setup().get();
        GridView grid = lista.findViewById(R.id.gridview);
        // The episodes load in the background, so the grid's adapter is set later.
        Catalogo.espera(() -> grid.getAdapter() != null);
        return lista;
    }

    static int corDoTitulo(GridView grid, int posicao) {
        // Builds a fresh row with no convertView, so the colour reflects the current played mark.
        View linha = grid.getAdapter().getView(posicao, null, grid);
        return ((TextView) linha.findViewById(R.id.txt)).getCurrentTextColor();
    }

    @Test
    public void episodesLoadInServerOrderMarkPlayedAndFallBackToTheSavedCopy() throws Exception {
        Active_Series_List lista = episodios();
        GridView grid = lista.findViewById(R.id.gridview);
        // Server order is kept: E2 comes before E1.
        assertEquals(List.of("T1 E2", "T1 E1", "T1 E3"), titulos(grid.getAdapter()));

        Intent play = toca(lista, grid, 0);
        assertEquals(Activity_EscPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8091/videos/alfa-t1e2.mp4", play.getStringExtra("Url"));
        assertEquals("s", play.getStringExtra("tipo"));
        // The played row turns black and the others stay white.
        assertEquals(Color.BLACK, corDoTitulo(grid, 0));
        assertEquals(Color.WHITE, corDoTitulo(grid, 1));
        // Playing position 2 moves the mark, so position 0 goes back to white.
        toca(lista, grid, 2);
        assertEquals(Color.WHITE, corDoTitulo(grid, 0));

        catalogo.para();
        // Clearing the static episode cache forces a new fetch. With the servers stopped, the
        // saved copy loads in its own order and a toast reports 3 items.
        Util.ListaArraytempSeries.clear();
        grid = episodios().findViewById(R.id.gridview);
        assertEquals(List.of("T1 E1", "T1 E2", "T1 E3"), titulos(grid.getAdapter()));
        assertEquals("Itens carregados: 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodeTitlesWithASlashShowAndMarkTheirRow() throws Exception {
        // Episode titles that contain a slash must still show, and the played row must still be
        // marked.
        catalogo.grava("temporadas/Serie Alfa.json", "[{\"Titulo\":\"T1/E1\",\"Logo\":\"\",\"Url\":\"http://127.0.0.1:8091/videos/alfa-t1e1.mp4\"},"
                + "{\"Titulo\":\"T1/E2\",\"Logo\":\"\",\"Url\":\"http://127.0.0.1:8091/videos/alfa-t1e2.mp4\"}]");
        Active_Series_List lista = episodios();
        GridView grid = lista.findViewById(R.id.gridview);
        toca(lista, grid, 0);
        assertEquals(Color.BLACK, corDoTitulo(grid, 0));
        assertEquals(Color.WHITE, corDoTitulo(grid, 1));
    }

    AlertDialog pesquisa(String texto) {
        // Opens the search dialog, types the text and confirms.
        menu(R.id.action_pesquisa);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editPesq)).setText(texto);
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void searchMatchesTitlesThenWordsWithoutRepeats() throws Exception {
        GridView grid = carrega(activity, R.id.nav_filmes);
        pesquisa("mar");
        // Lowercase "mar" matches both titles that contain Mar.
        assertEquals(List.of("Amor no Mar", "Mar Bravo"), titulos(grid.getAdapter()));
        pesquisa("no zorro zorro");
        // Zorro is listed once, though the query names it twice.
        assertEquals(List.of("Zorro"), titulos(grid.getAdapter()));
        // Position 0 in the filtered grid plays the filtered item's Url.
        assertEquals("http://127.0.0.1:8091/videos/zorro.mp4", toca(activity, grid, 0).getStringExtra("Url"));
    }

    @Test
    public void searchAndCategoriesWarnWithNoList() throws Exception {
        // With no list loaded, the search action shows a warning instead of the search dialog.
        menu(R.id.action_pesquisa);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso!", titulo(aviso));
        assertTrue(shadowOf(aviso).getMessage().toString().startsWith("Carregue a lista"));
        menu(R.id.action_categoria);
        AlertDialog categorias = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atenção", titulo(categorias));
        assertEquals("Carregue a lista de filmes antes.", shadowOf(categorias).getMessage().toString());
    }

    @Test
    public void categoriesListEachSubtitleOnceAndFilter() throws Exception {
        GridView grid = carrega(activity, R.id.nav_filmes);
        menu(R.id.action_categoria);
        AlertDialog categorias = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] itens = shadowOf(categorias).getItems();
        // The three categories of the loaded films, each listed once.
        assertEquals(List.of("DRAMA/ROMANCE", "DRAMA", "AVENTURA"), List.of(itens[0].toString(), itens[1].toString(), itens[2].toString()));
        assertEquals(3, itens.length);
        // Choosing DRAMA opens a second dialog, and its positive button applies the filter.
        shadowOf(categorias).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Amor no Mar", "Cidade Alta"), titulos(grid.getAdapter()));
    }

    @Test
    public void gridRowsShowTitleAndLogo() throws Exception {
        GridView grid = carrega(activity, R.id.nav_filmes);
        View zorro = grid.getAdapter().getView(3, null, grid);
        assertEquals("Zorro", ((TextView) zorro.findViewById(R.id.txt)).getText().toString());
        ImageView logo = zorro.findViewById(R.id.img);
        // Picasso loads the logo asynchronously, so the test waits until a bitmap replaces the
        // placeholder.
        Catalogo.espera(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.mipmap.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());

        ImageView semLogo = grid.getAdapter().getView(2, null, grid).findViewById(R.id.img);
        // Mar Bravo, at position 2, has no logo, so the launcher icon stays.
        assertEquals(R.mipmap.ic_launcher, shadowOf(semLogo.getDrawable()).getCreatedFromResId());
    }
}
