/*
 * Shows a grid of episodes for the series whose name arrives in the "NomeSerie" intent extra, with
 * an offline fallback. onCreate shows a progress dialog and starts AsyncCallWS_GET_TEMPORADAS with
 * that name; its background step fetches a JSON string through WebServices.GetSeries. On a
 * non-empty reply, onPostExecute saves the string to a per-series cache file, parses it into
 * ListaUrl items and binds them to the grid. On an empty reply, CarregaListView reads the last
 * cached string back instead, then parses it, sorts it by title and binds it. Tapping an item
 * calls Play, which opens Activity_EscPlay.
 */
package com.garvizo.filmesonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.PinkiePie;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Active_Series_List extends Activity {
	GridView lvOpcoes;
	Context ctx = this;
	ListAdapterImagem listFilms;
	List<ListaUrl> listaFilm = null;
	String NomeSerie;
    private ProgressDialog progressWebServices;

	/**
	 * Sends the URL under "Url" and fixes "tipo" to "s" for series; an exception while starting
	 * the activity is shown as a long toast rather than thrown.
	 */
	public void Play(String URL) {

		try {
			Intent intent = new Intent(this, Activity_EscPlay.class);
			intent.putExtra("Url", URL);
			intent.putExtra("tipo", "s");

			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(Active_Series_List.this, ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_active_play);
try {
	PinkiePie.DianePieNull();
}catch(Exception e){}
		// Read before the task starts, because both the web request and the cache file name depend
		// on it.
		NomeSerie = getIntent().getStringExtra("NomeSerie");
		lvOpcoes = (GridView) findViewById(R.id.gridview);

		try {
			//banner
			Banner banner ;
			banner = (Banner) findViewById(R.id.startAppBanner2);
			PinkiePie.DianePie();
		}catch (Exception e){

		}

        progressWebServices = ProgressDialog.show(ctx, ctx.getString(R.string.buscando_dados_s), "..");

        new Thread() {
            public void run() {
                try {
                    // The series name is the task's only parameter and is read back as params[0].
                    new AsyncCallWS_GET_TEMPORADAS().execute(NomeSerie);
                } catch(Exception e) {}
            }
        }.start();
	}

	private class AsyncCallWS_GET_TEMPORADAS extends AsyncTask<String, String, Void> {
		private String Json = "";
		private String Content;


		@Override
		protected Void doInBackground(String... params) {
			// The raw reply is kept as is; onPostExecute treats an empty string as "no network
			// data" and switches to the cache.
			Content = WebServices.GetSeries(ctx, params[0]);

            progressWebServices.dismiss();

			return null;
		}

		@Override

		protected void onPreExecute() {

		}

		@Override

		protected void onProgressUpdate(String... text) {

		}

		@Override

		protected void onPostExecute(Void result) {
            progressWebServices.dismiss();

			// An empty reply means the last cached copy is shown instead of fresh data.
			if (Content.equals("")) {
				try {
					CarregaListView();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Json = Content;

				//salvando serialized ----------------------------------------------------
				String objSerializado = Json.toString();
                try{
                    // The cache file is one per series: for NomeSerie "X" the name is
                    // "listaSeries.txtX", with "/" as "_". CarregaListView builds the same name,
                    // so both must change together.
                    String nomeObjeto = "listaSeries.txt" + NomeSerie.replace("/", "_");
                    File f = getFileStreamPath(nomeObjeto);
                    FileOutputStream fs = new FileOutputStream (f);

                    ObjectOutputStream os = new ObjectOutputStream (fs);
                    os.writeObject(objSerializado);

                    os.close();
                    fs.close();
                }catch (Exception e){

                }

				// A failed cache write is ignored, so the grid is still built from the fresh
				// reply.
				try {
					listaFilm = new ArrayList<ListaUrl>();

					// Each element needs string fields "Titulo", "Logo" and "Url"; a missing key
					// throws JSONException, which skips the adapter and listener setup below.
					// Unlike the cache path, this list is not sorted.
					JSONArray jsonArray = new JSONArray(Json);
					for (int i = 0; i < jsonArray.length(); i++) {

						ListaUrl fl = new ListaUrl();
						fl.setTitulo(jsonArray.getJSONObject(i).getString("Titulo"));
						fl.setLogo(jsonArray.getJSONObject(i).getString("Logo"));
						fl.setUrl(jsonArray.getJSONObject(i).getString("Url"));
						listaFilm.add(fl);


					}

					listFilms = new ListAdapterImagem(Active_Series_List.this, listaFilm);
					lvOpcoes.setAdapter(listFilms);


					lvOpcoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

							// stores the clicked item; clicking the last item clears all stored items
							SharedPreferences prefFundo = ctx.getSharedPreferences(listaFilm.get(position).getTitulo().replace("/", "_"), Context.MODE_PRIVATE);

							// Each title has its own preferences file, named after the title with
							// "/" as "_", holding one key equal to the title. With 5 items,
							// tapping item 2 stores its Url, while tapping item 5 writes "" into
							// all 5 files.
							try {
								// position + 1 equals the size only for the last item in the grid.
								if (listaFilm.size() == position + 1) {
									for (int i = 0; i < listaFilm.size(); i++) {
										SharedPreferences preferences = getSharedPreferences(listaFilm.get(i).getTitulo().replace("/", "_"), Context.MODE_PRIVATE);
										preferences.edit().putString(listaFilm.get(i).getTitulo(), "").commit();
									}

								} else {
									prefFundo.edit().putString(listaFilm.get(position).getTitulo(), listaFilm.get(position).getUrl()).commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Playback starts whichever branch ran, and the grid is then redrawn.
							Play(listaFilm.get(position).getUrl());

							lvOpcoes.invalidateViews();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Rebuilds the list from the cache file written by onPostExecute, using the same name
		 * rule. Each step catches and prints its own exceptions.
		 */
		private void CarregaListView() {
			listaFilm = new ArrayList<ListaUrl>();


			//recuperando obj serializado
			String objAtualizado = null;

			String nomeObjeto = "listaSeries.txt" + NomeSerie.replace("/", "_");
			File f = getFileStreamPath(nomeObjeto);

			FileInputStream fls = null;
			try {
				fls = new FileInputStream (f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream (fls);
			} catch (IOException e) {
				e.printStackTrace();
			}
			//recuperando a string
			try {
				objAtualizado = (String) ois.readObject(); //return trata-se da string json
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			try {
				fls.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}


			try {
				// Parsed with the same three keys as the network path.
				JSONArray jsonArray = new JSONArray(objAtualizado);
				for (int i = 0; i < jsonArray.length(); i++) {

					ListaUrl fl = new ListaUrl();
					fl.setTitulo(jsonArray.getJSONObject(i).getString("Titulo"));
					fl.setLogo(jsonArray.getJSONObject(i).getString("Logo"));
					fl.setUrl(jsonArray.getJSONObject(i).getString("Url"));
					listaFilm.add(fl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				if (listaFilm.size() > 0) {
					Toast.makeText(Active_Series_List.this, "Itens carregados: " + listaFilm.size(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Active_Series_List.this, "Nenhum item carregado verifique sua conexão com a internet,  ou tente mais tarde." + listaFilm.size(), Toast.LENGTH_LONG).show();

				}
				// Sorted in natural String order, which is case-sensitive: "Zeta" comes before
				// "alpha".
				Collections.sort(listaFilm, new Comparator<ListaUrl>() {
					@Override
					public int compare(ListaUrl o1, ListaUrl o2) {
			            return o1.getTitulo().compareTo(o2.getTitulo());
					}
				});

				listFilms = new ListAdapterImagem(Active_Series_List.this, listaFilm);
				lvOpcoes.setAdapter(listFilms);

				// This listener only plays the item; unlike the network path, it writes no
				// preferences.
				lvOpcoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Play(listaFilm.get(position).getUrl());
					}
				});
			} catch (Exception ed) {
				ed.printStackTrace();
			}
		}

		/**
		 * Clears every key in that file in a single commit.
		 */
		public void deletarSharedPreferences(){
			// This file is named after the series, not the per-title files written by the click
			// handler, so those are left untouched.
			SharedPreferences settings = getSharedPreferences(NomeSerie.replace("/", "_"), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.clear();
			editor.commit();
		}
	}
}
