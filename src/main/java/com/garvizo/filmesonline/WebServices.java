/*
 * Fetches film lists, series season lists and the app version from SOAP web services, trying each
 * configured server twice with a pause after a failed call. GetFilms caches its lists in private
 * files and decides when they are stale from a timestamp kept in shared preferences. GetSeries
 * caches seasons in the in-memory map Util.ListaArraytempSeries. The file helpers gravar and ler
 * open files through ctxL, which only GetFilms sets, so GetFilms must run before either helper is
 * used.
 */
package com.garvizo.filmesonline;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServices {
	/**
	 * Receives the refresh timestamp that GetFilms read from preferences before it updated it.
	 */
	static String dataHora = "";
	/**
	 * Context used by gravar and ler to reach private files; it stays null until GetFilms has been
	 * called.
	 */
	static Context ctxL;
	/**
	 * Cached list text picked by GetFilms; when the stored timestamp is empty, it is not
	 * reassigned and keeps its earlier value.
	 */
	static String Txt="";
	/**
	 * A tipo of "S" selects the series list and any other value selects the film list; a non-blank
	 * cache is returned without contacting a server.
	 */
	public static String GetFilms(Context ctx, String tipo) {
		String Saida = "";
		String SaidaLida = "";
		String SaidaLida2 = "";
		ArrayList<String> Servidores = new ArrayList<String>();
		Servidores.add(ctx.getString(R.string.server1));
		Servidores.add(ctx.getString(R.string.server2));
		ctxL = ctx;
		SoapObject requestGetListaFilms = new SoapObject(
				"http://filmes.example/", "GetListaFilms");

		requestGetListaFilms.addProperty("tipo", tipo.trim());
		requestGetListaFilms.addProperty("key", "YOUR_API_KEY");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String DataAgora = ft.format(new Date());

		SharedPreferences prefs = ctxL.getSharedPreferences("atualiza",
				Context.MODE_PRIVATE);

		String Df = prefs.getString("atualiza", "");
		Date agora = new Date();
		Date dataFilme = new Date();
		try {
			// Both caches are read before the staleness check may empty them, so they can still be
			// restored if every server fails.
			SaidaLida = ler("filmes.txt");
			SaidaLida2 = ler("series.txt");
		} catch (Exception err) {
			err.printStackTrace();
		}

		// Cached lists are discarded when older than two hours
		if (Df.trim().equals("") || Df.trim().length() < 11) {
			// A missing or too-short timestamp counts as a first run: only the timestamp is
			// written and the files are kept.
			prefs.edit().putString("atualiza", DataAgora).commit();
			
		} else {
			// Hours are truncated, so a stored 10:05 checked at 13:04 gives 2 and the cache stays,
			// while 13:05 gives 3 and both files are emptied. A negative value, including the -1
			// returned on a parse error, also forces a refresh.
			long Df2 = diferencaEmHoras(Df);
			if (Df2 > 2 || Df2 < 0) {
				prefs.edit().putString("atualiza", DataAgora).commit();

				gravar("", "series.txt");
				gravar("", "filmes.txt");
			}
		}

		dataHora = Df;

		try {
			if (!Df.equals("")) {

				if (tipo.equals("S")) {
					Txt= ler("series.txt");
				} else {
					Txt=ler("filmes.txt");
				}
			}
		} catch (Exception err) {
			Txt= "";
		}
	
		if(Txt.trim().equals(""))
		{
		envelope.setOutputSoapObject(requestGetListaFilms);
		for (int d2 = 0; d2 < Servidores.size(); d2++) {
			HttpTransportSE transport = new HttpTransportSE(
					Servidores.get(d2));

			// Two attempts per server. A response longer than two characters ends the retries. A
			// shorter one retries at once through continue, while a thrown exception is swallowed
			// and followed by a 700 ms sleep.
			for (int d = 0; d < 2; d++) {
				try {

					System.setProperty("http.keepAlive", "false");

					transport.call("http://filmes.example/GetListaFilms",
							envelope);
					SoapPrimitive response = (SoapPrimitive) envelope
							.getResponse();

					Saida = response.toString();
					if (Saida.trim().length() > 2) {
						break;
					}
					continue;
				} catch (IOException e) {
				} catch (XmlPullParserException e) {
				} catch (Exception erro) {
				}
				try {
					Thread.sleep(700);
				} catch (InterruptedException ex) {
				}
			}

			// Any non-blank response, even a short one, is saved to the matching file and
			// returned; otherwise the next server is tried.
			if (!Saida.trim().equals("")) {
				if (tipo.equals("S")) {
					gravar(Saida, "series.txt");
					return Saida;
				} else {
					gravar(Saida, "filmes.txt");
					return Saida;
				}

			} else {
				// Writes back the contents read at the start, which undoes the emptying done by
				// the staleness check and makes them the fallback result.
				gravar(SaidaLida2, "series.txt");
				gravar(SaidaLida, "filmes.txt");
				if (tipo.equals("S")) {
					Saida = SaidaLida2;
				} else {
					Saida = SaidaLida;
				}
				// Clearing the timestamp makes the next call skip the cache read and go to the
				// network.
				if(SaidaLida.trim().equals("")||SaidaLida2.trim().equals("")){
					prefs.edit().putString("atualiza", "").commit();
					}
			}
		}

		// Reached only when every server returned nothing; the result is the earlier file contents
		// and may be empty.
		return Saida;}
		else
		{
			return Txt;
		}
	}

	/**
	 * Seasons are cached by trimmed series name. Only a blank or absent entry leads to a network
	 * request.
	 */
	public static String GetSeries(Context ctx, String nomeSerie) {
		String Saida = "";

		ArrayList<String> Servidores = new ArrayList<String>();
		Servidores.add(ctx.getString(R.string.server1));
		Servidores.add(ctx.getString(R.string.server2));

		SoapObject requestGetTemporadas = new SoapObject(
				"http://filmes.example/", "ListaTemporadas");

		requestGetTemporadas.addProperty("serieNome", nomeSerie.trim());
		requestGetTemporadas.addProperty("key", "YOUR_API_KEY");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		String Series1 = "";
		try {
			for (String y : Util.ListaArraytempSeries.keySet()) {
				if (y.equals(nomeSerie.trim())) {
					String encontrada = Util.ListaArraytempSeries.get(nomeSerie.trim());
					if (!encontrada.trim().equals("")) {
						Series1 = encontrada;
						break;
					}
				}
			}

		} catch (Exception erro) {
			erro.printStackTrace();
		}

		if (Series1.equals("")) {
			envelope.setOutputSoapObject(requestGetTemporadas);
			for (int d2 = 0; d2 < Servidores.size(); d2++) {
				HttpTransportSE transport = new HttpTransportSE(
						Servidores.get(d2));

				for (int d = 0; d < 2; d++) {
					try {

						System.setProperty("http.keepAlive", "false");
						transport.call("http://filmes.example/ListaTemporadas",
								envelope);
						SoapPrimitive response = (SoapPrimitive) envelope
								.getResponse();

						Saida = response.toString();
						// Only responses longer than two characters are stored in the map and
						// returned at once. A shorter non-blank reply is returned after the
						// retries without being cached.
						if (Saida.trim().length() > 2) {
								try {
									Util.ListaArraytempSeries.put(nomeSerie.trim(), Saida);
								} catch (Exception err) {
									err.printStackTrace();
								}
								return Saida;

						}
						continue;
					} catch (IOException e) {
					} catch (XmlPullParserException e) {
					} catch (Exception erro) {
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
					}
				}

				if (!Saida.trim().equals("")) {

					return Saida;
				}
			}

			return Saida;
		} else {
			Saida = Series1;

			return Saida;
		}
	}

	/**
	 * Uses the same two-attempt-per-server pattern with a 700 ms pause, but accepts any response
	 * longer than one character and caches nothing.
	 */
	public static String GetVersaoApp(Context ctx) {
		String Saida = "";

		ArrayList<String> Servidores = new ArrayList<String>();
		Servidores.add(ctx.getString(R.string.server1));
		Servidores.add(ctx.getString(R.string.server2));

		SoapObject requestGetVersion = new SoapObject(
				"http://filmes.example/", "VersaoApp");

		requestGetVersion.addProperty("key", "YOUR_API_KEY");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(requestGetVersion);

		for (int d2 = 0; d2 < Servidores.size(); d2++) {

			HttpTransportSE transport = new HttpTransportSE(Servidores.get(d2));

			for (int d = 0; d < 2; d++) {
				try {
					System.setProperty("http.keepAlive", "false");
					transport.call("http://filmes.example/VersaoApp", envelope);
					SoapPrimitive response = (SoapPrimitive) envelope
							.getResponse();

					Saida = response.toString();
					if (Saida.trim().length() > 1) {
						break;
					}
					continue;
				} catch (IOException e) {
				} catch (XmlPullParserException e) {
				} catch (Exception erro) {
				}
				try {
					Thread.sleep(700);
				} catch (InterruptedException ex) {
				}
			}
			if (!Saida.trim().equals("")) {
				break;
			}
		}

		return Saida;
	}

	/**
	 * Clears minutes and seconds but not milliseconds, so 14:37:12.345 becomes 14:00:00.345. A
	 * null argument is returned unchanged.
	 */
	public static Date definirDatePrimeiroMinuto(Date dataParametro) {
		if (dataParametro != null) {
			GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
			cal.setTime(dataParametro);

			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			dataParametro = new Date(cal.getTimeInMillis());
		}
		return dataParametro;
	}

	public static long diferencaEmHoras(String Df) {
		long days = -1;
		try {

			Calendar dfu = Calendar.getInstance();

			Calendar dah = Calendar.getInstance();

			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The current time is formatted and parsed again so that both values drop their
			// seconds before the subtraction.
			String DataAgora = ft.format(new Date());

			dfu.setTime(ft.parse(Df));

			dah.setTime(ft.parse(DataAgora));

			long diff = dah.getTimeInMillis() - dfu.getTimeInMillis();

			// Integer division truncates toward zero, so a difference of 179 minutes yields 2.
			long hours = diff / (60 * 1000) / 60;

			return hours;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	/**
	 * Replaces the whole file. Failures, including a null ctxL, are printed and not thrown, and an
	 * empty msg leaves an empty file.
	 */
	public static void gravar(String msg, String nome) {
		try {
			FileOutputStream fOut = ctxL.openFileOutput(nome,
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(msg);
			osw.flush();
			osw.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Lines are concatenated without separators, so line breaks are lost. A missing file is an
	 * IOException, so the method then returns "".
	 */
	public static String ler(String nome) {

		FileInputStream fis;
		StringBuffer fileContent = new StringBuffer("");

		try {
			fis = ctxL.openFileInput(nome);

			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader buffreader = new BufferedReader(isr);

			String readString = buffreader.readLine();
			while (readString != null) {
				fileContent.append(readString);
				readString = buffreader.readLine();
			}
			// Closing the reader also closes the underlying stream.
			isr.close();

			System.out.println("ok");
		} catch (IOException e) {

			System.out.println("Deu erro");
			e.printStackTrace();
		}

		return fileContent.toString();

	}
}
