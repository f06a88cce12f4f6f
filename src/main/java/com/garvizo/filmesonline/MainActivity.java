/*
 * Runs the app's main screen. A navigation drawer loads a movie or series catalog from WebServices
 * in the background, parses its JSON into ListaUrl items and shows them, sorted by title, in an
 * image grid. listaFilm holds the full loaded catalog, and listaFilmAux holds the subset made by
 * the category or search dialogs; each time the grid is rebound, its click listener is rebuilt
 * against the list that adapter shows. tipo records which kind of catalog is loaded and decides
 * whether a tap opens the player or the series season list. A startup task compares the installed
 * version name with the server's and sets desatualizado and hide, which later drawer choices read.
 */
package com.garvizo.filmesonline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.PinkiePie;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity holding the drawer, toolbar and grid; it is also its own drawer item listener,
 * registered at the end of onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static String ID_vungle = "VUNGLE_APP_ID";
    Context ctx = this;
    GridView lvOpcoes;
    /**
     * Filled from the third "@"-separated field of the version response; keeps its previous value
     * when the response has fewer than three fields.
     */
    public static String hide="";
    /**
     * Full catalog from the last successful load. It is created empty in onCreate and replaced by
     * a new list, never appended to, on each load, so the menu checks of its size depend on
     * onCreate having run.
     */
    List<ListaUrl> listaFilm = null;
    /**
     * Results of the category and search filters; cleared and refilled in place, and while a
     * filter is shown the grid's adapter and click listener both index this list.
     */
    List<ListaUrl> listaFilmAux = null;
    ListAdapterImagem listFilmsAdapter;
    /**
     * F for movies, S for series, and empty until the first catalog parses; grid taps and the
     * search dialog branch on it.
     */
    private String tipo = "";
    /**
     * Installed versionName, read in onCreate and compared with the server's value by
     * AsyncCallWS_GET_VERSAO.
     */
    private String version = "";
    /**
     * Shown by a drawer load and dismissed by that load's task.
     */
    private ProgressDialog progressWebServices;
    /**
     * Scratch reference used by the filters; each match gets a fresh instance assigned here before
     * it is added, so added items are never shared.
     */
    private ListaUrl listaUrl = null;
    /**
     * Set by the version check and read when a drawer load picks the toolbar title.
     */
    private boolean desatualizado=false;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * widthTela is set only in portrait in onCreate, and entrouTela is reset to 0 on every
     * onCreate; being static, both outlive a single activity instance.
     */
    static int widthTela=0,entrouTela=0;


    /**
     * Returns true when the permission is already held or the device is below API 23, where
     * manifest permissions are granted at install. Otherwise it starts the runtime request with
     * requestCode and returns false at once, without waiting for the user's answer.
     */
    private boolean askPermission(int requestCode, String permission){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Solicitar permissões se já não foi concedida!
                requestPermissions(new String[]{permission},requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Both wrappers ignore askPermission's result and use the same request code, 100.
     */
    private void askPermissionAndREADFile() {
        askPermission(100 /*Código da Solicitação*/, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    private void askPermissionAndWriteFile() {
        askPermission(100 /*Código da Solicitação*/, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a single-choice dialog of the distinct subtitles (categories) in the loaded catalog.
     * Picking one asks for confirmation, then fills listaFilmAux with every item whose subtitle
     * contains the pick and rebinds the grid to it.
     */
    public void CreateAlertDialogListCategoria() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Selecione uma categoria");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        try {
            List<ListaUrl> unique = new ArrayList<ListaUrl>();
            // An empty catalog or a series catalog only changes the title and message; the rest of
            // the dialog is still built below.
            if (listaFilm.size() == 0) {
                builder.setTitle("Atenção");
                builder.setMessage("Carregue a lista de filmes antes.");
            }
            if (tipo == "S") {
                builder.setTitle("Atenção");
                builder.setMessage("Somente para filmes as categorias.");
            }

            // Works on copies, so the duplicate removal below leaves listaFilm untouched.
            for (int h = 0; h < listaFilm.size(); h++) {
                ListaUrl e = new ListaUrl();
                e.setTitulo(listaFilm.get(h).getTitulo());
                e.setLogo(listaFilm.get(h).getLogo());
                e.setUrl(listaFilm.get(h).getUrl());
                e.setSubTitulo(listaFilm.get(h).getSubTitulo());

                unique.add(e);
            }
            // remove categorias repetidas
            for (int i = 0; i < unique.size(); i++) {
                String name = unique.get(i).getSubTitulo();
                // Keeps the first item for each subtitle. An equal later item is removed and j
                // steps back, so the element shifted into slot j is checked too. Subtitles [Ação,
                // Drama, Ação, Ação] end as [Ação, Drama].
                for (int j = i + 1; j < unique.size(); j++) {
                    if (name.equals(unique.get(j).getSubTitulo())) {
                        name = unique.remove(j).getSubTitulo();
                        j--;
                    }

                }
            }
            for (int t = 0; t < unique.size(); t++) {
                // Labels are trimmed and uppercased; the confirm step trims and uppercases the
                // stored subtitles the same way before comparing.
                String strName1 = unique.get(t).getSubTitulo().trim();
                arrayAdapter.add(strName1.toUpperCase());
            }

        } catch (Exception e) {
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label is shown back for confirmation and then used as the filter text.
                final String strName = arrayAdapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(MainActivity.this);
                builderInner.setMessage(strName);
                builderInner.setTitle("Você selecionou esse item");
                builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refilled from scratch, so results of an earlier search or category pick
                        // do not mix in.
                        listaFilmAux.clear();
                        if (listaFilm.size() > 0) {
                            for (int i = 0; i < listaFilm.size(); i++) {
                                String tituloDB = listaFilm.get(i).getSubTitulo().toString().trim().toUpperCase();
                                String procuraDB = strName.trim().toUpperCase();

                                // Substring match, not equality: picking AÇÃO also keeps items
                                // whose subtitle is "Ação e Aventura", since both sides are
                                // trimmed and uppercased. The subSequence spans the whole string.
                                if (tituloDB.contains(procuraDB.subSequence(0, procuraDB.length()))) {
                                    listaUrl = new ListaUrl();
                                    listaUrl.setUrl(listaFilm.get(i).getUrl());
                                    listaUrl.setTitulo(listaFilm.get(i).getTitulo());
                                    listaUrl.setLogo(listaFilm.get(i).getLogo());
                                    listaUrl.setSubTitulo(listaFilm.get(i).getSubTitulo());
                                    listaFilmAux.add(listaUrl);
                                }
                            }
                            // The adapter and the listener both use listaFilmAux, so a tapped
                            // position indexes the filtered list, not listaFilm.
                            listFilmsAdapter = new ListAdapterImagem(MainActivity.this, listaFilmAux);
                            lvOpcoes.setAdapter(listFilmsAdapter);
                            PinkiePie.DianePieNull();
                            lvOpcoes.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (tipo == "F") {
                                        PlayFilm(listaFilmAux.get(position).getUrl(), listaFilmAux.get(position).getTitulo());
                                    } else {
                                        ListaTemporadasSeries(listaFilmAux.get(position).getTitulo());
                                    }
                                }
                            });
                        }

                        dialog.dismiss();
                    }
                });

                builderInner.show();
            }
        });
        builder.show();
    }

    /**
     * Opens the season list for a series, passing only its title under NomeSerie.
     */
    public void ListaTemporadasSeries(String NomeSerie) {

        Intent i = new Intent(this, Active_Series_List.class);
        i.putExtra("NomeSerie", NomeSerie);
        startActivity(i);
    }

    /**
     * Starts the player screen with the item's URL and title. The tipo extra is fixed to lowercase
     * f; in this class only movie taps call this method.
     */
    public void PlayFilm(String Url, String FilmeName) {

        Intent i = new Intent(this, Activity_EscPlay.class);
        i.putExtra("Url", Url);
        i.putExtra("titulo",FilmeName);
        i.putExtra("tipo","f");
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity is left only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before setContentView inflates the layout that holds the
        // banner.
        StartAppSDK.init(this, "STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        lvOpcoes = (GridView) findViewById(R.id.gridview);
        // Both lists are created here, before any menu or drawer handler can call size() on them.
        listaFilm = new ArrayList<ListaUrl>();
        listaFilmAux = new ArrayList<ListaUrl>();
        // Column sizing is best effort; if reading the display metrics fails, the layout's own
        // column width stays.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if(height>width){
                // Portrait only: each column is a third of the screen width plus 20 px. On a 1080
                // px wide screen that is 380 px, and widthTela becomes 1100. Landscape keeps the
                // layout's column width and leaves widthTela unchanged.
                lvOpcoes.setColumnWidth(20 + (width/3));
                widthTela=20 + (width);
            }
        }catch (Exception e){}
        // Reset on each creation, because the static value survives the activity being recreated
        // in the same process.
        entrouTela=0;
        listaUrl = new ListaUrl();
        Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
        PinkiePie.DianePie();
        // Both permission requests are sent at startup without waiting for a reply, and the
        // activity carries on either way.
        askPermissionAndWriteFile();
        askPermissionAndREADFile();


        // Notice shown each time the activity is created; its OK button only runs the single call
        // below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("Aviso!");
        builder.setMessage("Leia Isso:\nAtenção! não temos nenhum vinculo com companhia de filmes, \n" +
                "apenas reproduzimos uma lista de IPTV já pré selecionadas e testadas, \n" +
                "ajude a manter nosso projeto nos dando uma boa classificação\n" +
                "divulgando nosso trabalho\n" +
                "Estamos sempre tentando melhorar\n" +
                "colocando novos conteudos. Se não gostou do App simplesmente desinstale.");
        builder.setPositiveButton("OK Entendi.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PinkiePie.DianePieNull();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


        try {
            // versionName feeds the comparison in AsyncCallWS_GET_VERSAO's onPostExecute.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version task is started from a worker thread; its onPostExecute shows dialogs and
        // sets desatualizado and hide.
        Thread t = new Thread() {

            public void run() {
                try {
                    new AsyncCallWS_GET_VERSAO().execute("");
                } catch (Exception e) {
                }

            }
        };
        t.start();



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState draws the
        // indicator for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search opens only with a loaded catalog. Otherwise a non-cancelable notice is shown;
        // since this branch does not return, control falls through to the category check and then
        // to super.
        if (id == R.id.action_pesquisa) {
            if (listaFilm.size() > 0) {
                showPesquisaDialog();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Aviso!");
            builder.setMessage("Carregue a lista de filmes ou serie antes, no menu lateral.");
            builder.setPositiveButton("OK Entendi.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // Categories open even with an empty catalog, because that dialog shows its own notice.
        if (id == R.id.action_categoria) {
            CreateAlertDialogListCategoria();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();



        if (id == R.id.nav_filmes) {
            // The fetch takes the list type as its parameter. tipo, which clicks branch on, takes
            // it only when the grid is bound to the new list, so it tells what the grid shows.
            try {

                // The title marks an outdated install using the version check's flag; if that
                // check has not finished yet, the plain title is shown.
                ActionBar actionBar = getSupportActionBar();
                if(desatualizado==true) {
                    actionBar.setTitle("Filmes - vers.Desatualizada");
                }else {
                    actionBar.setTitle("Menu Filmes");
                }
            }catch (Exception e){}

            // Kept in the field so AsyncCallWS_GET_FILM can dismiss it when the load ends.
            progressWebServices= ProgressDialog.show(ctx,ctx.getString(R.string.buscando_dados), "..");
            new Thread() {
                public void run() {
                    try {
                        // F selects the movie catalog in doInBackground; items are parsed with
                        // their subtitles.
                        new AsyncCallWS_GET_FILM().execute("F");
                    } catch (Exception e) {
                    }

                }
            }.start();

        }


        if (id == R.id.nav_series) {
            try {
                 ActionBar actionBar = getSupportActionBar();
                if(desatualizado==true) {
                   actionBar.setTitle("Series - Vers.Desatualizada");
                }else {
                    actionBar.setTitle("Menu Series");
                }
            }catch (Exception e){
            }
            progressWebServices= ProgressDialog.show(ctx,ctx.getString(R.string.buscando_dados_s), "..");

            new Thread() {
                public void run() {
                    try {
                        // S selects the series catalog; series items are parsed without subtitles.
                        new AsyncCallWS_GET_FILM().execute("S");

                    } catch (Exception e) {
                    }

                }
            }.start();

        }
        // Same guard as the toolbar search item: the dialog needs a loaded catalog.
        if (id == R.id.nav_Pesquisa) {
            if (listaFilm.size() > 0) {

                try {
                    showPesquisaDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Aviso!");
                builder.setMessage("Carregue a lista de filmes ou serie antes, no menu lateral.");
                builder.setPositiveButton("OK Entendi.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();

            }

        }

        // These branches do not depend on the load and search ifs above. Whichever item matched,
        // the drawer is closed and true is returned, so the item counts as handled.
        if (id == R.id.nav_close) {
            finish();

        } else if (id == R.id.nav_share) {

            // Plain-text share of the store listing, sent through the system chooser.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "BAIXE NA GOOGLE PLAY\n"+"https://play.google.com/store/apps/details?id=com.garvizo.filmesonline");
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

        } else if (id == R.id.nav_atualizar) {

            // Opens the Google Play listing; if no app can handle the link, the exception is
            // swallowed and nothing happens.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.garvizo.filmesonline")));
            } catch (android.content.ActivityNotFoundException anfe) {
            }


        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the server's version string in the background and reacts on the UI thread. A
     * response with no content gives a connection error toast and dialog; otherwise the versions
     * are compared and hide is set.
     */
    private class AsyncCallWS_GET_VERSAO extends AsyncTask<String, String, Void> {
        private String Content;

        @Override
        protected Void doInBackground(String... params) {

            // Kept in a field so onPostExecute, which runs on the UI thread, can read it.
            Content = WebServices.GetVersaoApp(ctx);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            if (Content.equals("")) {
                Toast.makeText(MainActivity.this, "Não foi possível conectar ao servidor  tente mais tarde.", Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ico_sem_net);
                builder.setTitle("Conexão..!");
                builder.setMessage("Ops!! Não foi possível conectar ao servidor \nDesculpe-nos pelo transtornos estamos em manutenção,tente mais tarde.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // resposta separada por "@": [1] = versão atual, [2] = valor de hide
                String partes[] = Content.split("@");

                if (partes.length >= 2) {
                    if(partes.length>=3) {
                        hide=partes[2].trim();
                    }
                    // Compared as trimmed strings, not as numbers, so any difference, including a
                    // server version older than the installed one, counts as outdated.
                    if (!version.trim().equals(partes[1].trim())) {
                        desatualizado=true;


                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("Existe uma versão atualizada do App no \nGoogle Play.");
                        builder.setMessage("Deseja Atualizar?");
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.garvizo.filmesonline")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                }
                            }
                        });
                        // Declining only closes the dialog; desatualizado stays true for later
                        // toolbar titles.
                        builder.setNegativeButton("Não", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {

                        desatualizado=false;
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    /**
     * Downloads the catalog for the type passed to execute, then on the UI thread parses the JSON,
     * sorts it by title and binds the grid. fileTipo carries the type from doInBackground to
     * onPostExecute.
     */
    private class AsyncCallWS_GET_FILM extends AsyncTask<String,String,Void> {
        private String Content;
        private String Json = "";
        private String fileTipo = "";




        // Carrega a lista salva localmente no arquivo "lista.txt" + tipo
        private void CarregaListView() throws IOException {
            // listaFilm is replaced at the start, so if the read or parse fails below, the catalog
            // is left empty rather than keeping the previous one.
            listaFilm = new ArrayList<ListaUrl>();

            String Json = null;
            FileInputStream fis = null;
            ObjectInputStream is = null;
            // The name is lista.txt followed by the type, e.g. lista.txtF for movies, in the app's
            // private files directory as resolved by getFileStreamPath.
            String nomeArquivo="lista.txt"+fileTipo;
            File file = getFileStreamPath(nomeArquivo);

            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                is = new ObjectInputStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The file holds one serialized String of JSON, parsed below with the same keys as
                // a download, except that Subtitulo is read for both types.
                Json = (String) is.readObject();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is.close();

            try {
                JSONArray response = new JSONArray(Json);
                for (int i = 0; i < response.length(); i++) {
                    ListaUrl c = new ListaUrl();

                    c.setTitulo(response.getJSONObject(i).getString("Titulo"));
                    c.setSubTitulo(response.getJSONObject(i).getString("Subtitulo"));
                    c.setLogo(response.getJSONObject(i).getString("Logo"));
                    c.setUrl(response.getJSONObject(i).getString("Url"));
                    listaFilm.add(c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                Toast.makeText(MainActivity.this, "Itens carregados: " + listaFilm.size(), Toast.LENGTH_LONG).show();
                // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive:
                // Zorro sorts before avatar, and titles starting with an accented letter come
                // after all plain ASCII letters.
                Collections.sort(listaFilm, new Comparator<ListaUrl>() {
                    @Override
                    public int compare(ListaUrl lhs, ListaUrl rhs) {
                        return lhs.getTitulo().compareTo(rhs.getTitulo());
                    }

                });
                listFilmsAdapter = new ListAdapterImagem(MainActivity.this, listaFilm);
                lvOpcoes.setAdapter(listFilmsAdapter);
                lvOpcoes.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (tipo == "F") {
                            // Movie taps in the full list are recorded in Util.AssistidoList
                            // before playing.
                            Util.AssistidoList.add(listaFilm.get(position).getUrl().toString());
                            PlayFilm(listaFilm.get(position).getUrl(), listaFilm.get(position).getTitulo());
                        } else {
                            ListaTemporadasSeries(listaFilm.get(position).getTitulo());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        /**
         * Clears every key in the "listaFilmesEseries" preferences. commit writes synchronously.
         */
        public void deletarSharedPreferences(){
            SharedPreferences settings = getSharedPreferences("listaFilmesEseries", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = settings.edit();
            settingsEditor.clear();
            settingsEditor.commit();

        }


        @Override
        protected Void doInBackground(String... params) {

            // The type arrives as the single execute argument, F or S, and WebServices gets it
            // unchanged.
            if(params[0]=="F"){
                Content = WebServices.GetFilms(ctx, params[0]);
            }
            if(params[0]=="S") {
                Content = WebServices.GetFilms(ctx, params[0]);
            }
            // fileTipo is read later in onPostExecute to decide whether subtitles are parsed, and
            // becomes tipo once the whole list has parsed.
            fileTipo=params[0];

            // The dialog is dismissed here and again in onPostExecute; dismissing a dialog that is
            // already closed has no further effect.
            progressWebServices.dismiss();
            return null;
        }

        @Override
        protected void onPreExecute() {

        }



        @Override
        protected void onPostExecute(Void result) {
            progressWebServices.dismiss();

                // A response with no content leaves the grid, lists and tipo as they were; only
                // the progress dialog closes.
                if (!Content.equals("")) {
                    Json = Content;
                    try {
                        // listaFilm and tipo are replaced only once every item has parsed. A
                        // JSONException partway leaves them as they were, with the grid's
                        // previous adapter.
                        List<ListaUrl> listaNova = new ArrayList<ListaUrl>();
                        JSONArray response = new JSONArray(Json);
                        for (int i = 0; i < response.length(); i++) {
                            ListaUrl c = new ListaUrl();
                            c.setTitulo(response.getJSONObject(i).getString("Titulo"));
                            // Subtitles are read only for movies, so series items are stored
                            // without one; search reads them only when tipo is F.
                            if (fileTipo.equals("F")) {
                                c.setSubTitulo(response.getJSONObject(i).getString("Subtitulo"));
                            }
                            c.setLogo(response.getJSONObject(i).getString("Logo"));
                            c.setUrl(response.getJSONObject(i).getString("Url"));
                            listaNova.add(c);
                        }
                        listaFilm = listaNova;
                        tipo = fileTipo;
                        Toast.makeText(MainActivity.this, "Itens carregados: " + listaFilm.size(), Toast.LENGTH_LONG).show();
                        // The sort runs after the swap, so the same sorted list backs both the
                        // adapter and the positions the click listener reads.
                        Collections.sort(listaFilm, new Comparator<ListaUrl>() {
                            @Override
                            public int compare(ListaUrl lhs, ListaUrl rhs) {
                                return lhs.getTitulo().compareTo(rhs.getTitulo());
                            }

                        });
                        listFilmsAdapter = new ListAdapterImagem(MainActivity.this, listaFilm);
                        lvOpcoes.setAdapter(listFilmsAdapter);
                        lvOpcoes.setOnItemClickListener(new OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (tipo == "F") {
                                    Util.AssistidoList.add(listaFilm.get(position).getUrl().toString());
                                    PlayFilm(listaFilm.get(position).getUrl(), listaFilm.get(position).getTitulo());
                                } else {
                                    ListaTemporadasSeries(listaFilm.get(position).getTitulo());
                                }
                            }
                        });

                        PinkiePie.DianePieNull();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    /**
     * Shows a text-entry dialog. Pesquisar filters listaFilm by title into listaFilmAux, first by
     * the whole text and then word by word, drops repeated titles and rebinds the grid.
     */
    public void showPesquisaDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);


        final EditText edt = (EditText) dialogView.findViewById(R.id.editPesq);

        dialogBuilder.setTitle("Pequisa");
        dialogBuilder.setMessage("Digite seu Filme ou Serie.\nUsando somente parte do nome.");
        dialogBuilder.setPositiveButton("Pesquisar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listaFilmAux.clear();
                if (listaFilm.size() > 0) {
                    String procura = "";
                    for (int i = 0; i < listaFilm.size(); i++) {
                        String tituloDB = listaFilm.get(i).getTitulo().toString().trim().toUpperCase();
                         // The query is read again on each pass; it is the same every time, and
                         // its last value is reused by the word fallback below.
                         procura = edt.getText().toString().trim().toUpperCase();

                        // Whole-text substring match on trimmed, uppercased titles.
                        if (tituloDB.contains(procura.subSequence(0, procura.length()))) {
                            listaUrl = new ListaUrl();
                            listaUrl.setUrl(listaFilm.get(i).getUrl());
                            listaUrl.setTitulo(listaFilm.get(i).getTitulo());
                            listaUrl.setLogo(listaFilm.get(i).getLogo());
                            if (tipo.equals("F")){
                                listaUrl.setSubTitulo(listaFilm.get(i).getSubTitulo());
                            }
                            listaFilmAux.add(listaUrl);
                        }
                    }


                    // sem resultado: procura por cada palavra com mais de 2 letras
                    if (listaFilmAux.size() == 0) {
                        procura=procura.trim().toUpperCase();

                        // Example: HOMEM DE FERRO with no whole-text match splits into HOMEM, DE
                        // and FERRO. DE is skipped for having only two letters, and a title
                        // containing both HOMEM and FERRO is added once per word, so it appears
                        // twice until the pass below.
                        String[] words = procura.split(" ");
                        for (int a = 0; a < words.length; a++) {
                            for (int n = 0; n < listaFilm.size(); n++) {
                                String tituloDB = listaFilm.get(n).getTitulo().toString().trim().toUpperCase();
                                if (tituloDB.contains(words[a].trim().toUpperCase().subSequence(0, words[a].trim().length()))) {
                                    // The length test comes after the contains test, so short
                                    // words are still compared but their matches are never added.
                                    if(words[a].trim().length()>2) {
                                        listaUrl = new ListaUrl();
                                        listaUrl.setUrl(listaFilm.get(n).getUrl());
                                        listaUrl.setTitulo(listaFilm.get(n).getTitulo());
                                        listaUrl.setLogo(listaFilm.get(n).getLogo());
                                        if (tipo.equals("F")){
                                            listaUrl.setSubTitulo(listaFilm.get(n).getSubTitulo());
                                        }
                                        listaFilmAux.add(listaUrl);
                                    }
                                }

                            }
                        }
                    }

                    // remove titulos repetidos
                    for (int i = 0; i < listaFilmAux.size(); i++) {
                        String a=listaFilmAux.get(i).getTitulo();

                        // Keeps the first item for each exact title; j steps back after a removal,
                        // so the element that shifted into slot j is not skipped.
                        for (int j = i + 1; j < listaFilmAux.size(); j++) {
                            if (a.equals(listaFilmAux.get(j).getTitulo())) {
                                listaFilmAux.remove(j);
                                j--;
                            }
                        }
                    }

                    // The grid shows the filtered list, even when no item matched.
                    listFilmsAdapter = new ListAdapterImagem(MainActivity.this, listaFilmAux);
                    lvOpcoes.setAdapter(listFilmsAdapter);
                    PinkiePie.DianePieNull();
                    lvOpcoes.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Search taps play a movie or open its seasons directly, without
                            // recording in Util.AssistidoList.
                            if (tipo == "F") {
                                PlayFilm(listaFilmAux.get(position).getUrl(), listaFilmAux.get(position).getTitulo());
                            } else {
                                ListaTemporadasSeries(listaFilmAux.get(position).getTitulo());
                            }
                        }
                    });
                } else {

                    // Reached when listaFilm is empty at the moment Pesquisar is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Aviso!");
                    builder.setMessage("Carregue a lista de filmes ou serie antes");
                    builder.setPositiveButton("OK Entendi.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }


            }
        });
        dialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }


}
