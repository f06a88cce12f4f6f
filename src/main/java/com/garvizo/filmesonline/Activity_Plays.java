/*
 * Plays a video URL passed in the launching intent, either in the embedded VideoView or by handing
 * it to an external app picked by the "item" extra. onCreate reads the extras; for URLs containing
 * "youtubex" or "youtu.bex" it first runs HTTPReqTask to turn the page into a direct mp4 link and
 * dispatches through PlayerEsc when that returns, otherwise it dispatches at once but only on the
 * first entry counted in MainActivity.entrouTela. iPlayer records the chosen route and lets
 * onResume restart native playback. playFunction prepares the VideoView, retries up to three times
 * on error, and resumes from the position onPause saved in stopPosition.
 */
package com.garvizo.filmesonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import pl.droidsonroids.casty.Casty;

public class Activity_Plays extends AppCompatActivity {
    VideoView mVideoView;
    private Button playButton;
    AlertDialog alertDialog1;
    /**
     * Set from the "Url" extra in onCreate; in the page-reading branch it is replaced by the
     * extracted link, which may be null or empty.
     */
    String url = "";
    Button button;
    ProgressBar progressBar = null;
    Context ctx = this;
    int duration = 0;
    int currentPosition = 0;
    boolean isPlay = true;
    String tipo = "";
    String item = "";
    int endMovie = 0;
    int firstPOsi = 0;
    /**
     * Route code set by PlayerEsc: 0 native, 1 first external player, 2 cast app, 3 any video app;
     * it is 10 before a choice and -1 after the back dialog is confirmed. onResume replays
     * natively only while it is 0 and then sets it to 1, so that replay happens once.
     */
    int iPlayer=10;
    String downloadUrl = "";
    /**
     * Error retry counter, reset only in onCreate: errors one to three call playFunction again,
     * and the fourth shows the give-up dialog.
     */
    private int tentativas = 0;

    protected Casty casty;

    private void LocalCast() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            intent.setPackage("cast.video.screenmirroring.casttotv");
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            new AlertDialog.Builder(Activity_Plays.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso!")
                    .setMessage("Download\nTransmitir para TV - transmita vídeos para TV instalado no seu dispositivel Android, \ndeseja fazer o download no Google Play?\nTransmitir para TV  é a solução número um em transmissão para Android.")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // A missing handler for the store link is ignored, leaving the
                                // dialog closed and this activity open.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cast.video.screenmirroring.casttotv")));
                            } catch (android.content.ActivityNotFoundException ex) {

                            }
                        }
                    })
                    .setNegativeButton("Não",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void Outros() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nenhum player instalado para este video", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Tries the free package of an external player first, with request code 1 and this activity
     * left open. If it is missing it tries the pro package with request code 0 and finishes this
     * activity right after launching; if both are missing a dialog offers the store page.
     */
    private void PlayerMXPlayes() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent1.setDataAndType(Uri.parse(url), "video/mp4");
                intent1.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ad.ActivityScreen");
                startActivityForResult(intent1, 0);
                finish();
            } catch (ActivityNotFoundException ex2) {
                new AlertDialog.Builder(Activity_Plays.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Aviso!")
                        .setMessage("Download\nVocê não tem o (MX Player) instalado no seu dispositivel Android, \ndeseja fazer o download no Google Play?\nMX Player é um dos melhores Players para Android disponível gratuitamente.")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                                } catch (ActivityNotFoundException ex) {

                                }
                            }
                        })
                        .setNegativeButton("Não",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Labels for the four routes, in the same order as the iPlayer codes 0 to 3.
     */
    CharSequence[] values = {" Player Nativo "," MXPlayer "," Transmitir para TV ","Outros Players ou Casts"};
    /**
     * Maps the item code to a route; any other code, including the empty string callers store
     * after dispatching, matches no case and does nothing.
     */
    public void PlayerEsc(String Player){
        switch (Player){
            case "nat":
                Toast.makeText(this, "PLayer Nativo", Toast.LENGTH_LONG).show();
                iPlayer=0;
                playFunction(url);
                break;
            case "mx":
                Toast.makeText(this, "MXPlayer", Toast.LENGTH_LONG).show();
                iPlayer=1;
                PlayerMXPlayes();
                break;
            case "tmtv":
                Toast.makeText(this, "Transmitir para TV", Toast.LENGTH_LONG).show();
                iPlayer=2;
                LocalCast();
                break;
            case "outros":
                Toast.makeText(this, "Outros Players ou Casts ", Toast.LENGTH_LONG).show();
                iPlayer=3;
                Outros();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is set up before the superclass call.
        StartAppSDK.init(this, "206781514", true);
        super.onCreate(savedInstanceState);
        // Fullscreen and bar setup failures are swallowed so the layout below still loads.
        try {

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Versions strictly between Honeycomb and KitKat get a raw visibility flag; KitKat and
            // later get sticky immersive mode with hidden navigation, so the bars reappear only
            // briefly after a swipe.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View vw = getWindow().getDecorView();
                vw.setSystemUiVisibility(8);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                View vw = getWindow().getDecorView();
                vw.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }catch (Exception e){

        }
        setContentView(R.layout.activity_video);

        // Static counter of how many times this screen was created; the back dialog resets it to
        // 0, and the direct branch below dispatches only while it is at most 1.
        MainActivity.entrouTela = MainActivity.entrouTela + 1;
        tentativas=0;
        Intent it = getIntent();
        url = it.getStringExtra("Url");
        tipo = it.getStringExtra("tipo");
        item = it.getStringExtra("item");

        isPlay = true;

        mVideoView = findViewById(R.id.videoView);

        progressBar = findViewById(R.id.progressbar);

        if (url.contains("youtubex") || url.contains("youtu.bex")) {
            // The page is read in the background and the choice is applied when it returns. A null
            // or empty result skips the player choice.
            new HTTPReqTask() {
                @Override
                protected void onPostExecute(String r) {
                    url= r;

                    if (url != null && !url.equals("")) {
                        PlayerEsc(item);
                        // Clearing the code makes any later PlayerEsc call with it a no-op.
                        item="";
                    }
                }
            }.execute(new String[]{url});
        }
        else{
            // A second creation without a confirmed back press sees a count of 2 or more and
            // starts no player.
            if(MainActivity.entrouTela<=1){
                PlayerEsc(item);
                item = "";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by a confirmation dialog; the activity closes only
        // on "Sim", which also resets the route and the screen counter, while "Não" just dismisses
        // the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    new AlertDialog.Builder(Activity_Plays.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Deseja encerrar o O filme ou A Serie?")
                            .setMessage("Fechar ?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    iPlayer=-1;
                                    MainActivity.entrouTela=0;
                                    finish();
                                }
                            })
                            .setNegativeButton("Não",null)
                            .show();

                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    int stopPosition = 0;

    @Override
    public void onPause() {
        super.onPause();

        // The position is saved before pausing so the replacement prepare listener in playFunction
        // can seek back to it.
        stopPosition = mVideoView.getCurrentPosition();

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Native playback was already started from onCreate through PlayerEsc; this call sets it
        // up again on the first resume, after which iPlayer 1 stops further replays.
        if ((mVideoView != null)&&(iPlayer==0)) {
            playFunction(url);
            iPlayer=1;
        }
    }

    // Reads a YouTube page and extracts the first mp4 stream URL from its stream map.
    private static class HTTPReqTask extends AsyncTask<String, String, String> {

        /**
         * Kept as fields so the result survives the loop; if no entry contains video/mp4, substr
         * stays empty and the task returns "", which onCreate treats like null.
         */
        String urlYoutuve = "";
        String substr = "";


        /**
         * Returns null when the connection, connect or stream opening fails, when a captcha page
         * is detected, or when the page does not hold exactly one stream map; otherwise it returns
         * the trimmed mp4 link or "".
         */
        @Override
        protected String doInBackground(String... strings) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(strings[0]);
                conn = (HttpsURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            conn.setDoOutput(false);

            try {
                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }


            InputStream inputStream = null;
            try {
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            //open the inputstream to the content and store it to a buffer
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String readLine = null;
            StringBuilder builder = new StringBuilder();
            try {
                while ((readLine = bufferedReader.readLine()) != null) {
                    builder.append(readLine.replace("\\u0026", "&"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //close the inputstream
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //convert the complete data which is in buffer to a string
            String data = builder.toString();

            // An age-verification page is only logged; parsing carries on and will usually find no
            // stream map.
            if (data.contains("verify-age-thumb")) {
                Log.e("Downloader", "YouTube is asking for age verification. We can't handle that sorry.");
            }
            if (data.contains("das_captcha")){
                Log.e("Downloader", "Captcha found, please try with different IP address.");
                return null;
            }

            //the regular expression which is going to use for getting the stream map match
            Pattern p = Pattern.compile("stream_map\":\"(.*?)?\"");
            Matcher m = p.matcher(data);

            List matches = new ArrayList();
            //get the match
            while (m.find())
                matches.add(m.group());
            // Exactly one match is required; zero or several both end the task with null.
            if (matches.size() != 1) {
                Log.e("Downloader", "Found zero or too many stream maps.");

                return null;
            }

            //stream_map string
            String urls = matches.get(0).toString();

            // The match still begins with the stream_map key and its quote; each comma-separated
            // piece is one stream entry written as key=value pairs.
            String[] dataArr = urls.split(",");
            Map<String, String> streamMap = new HashMap<String, String>();

            // Each entry is decoded once and searched for itag, a signature (falling back to the
            // signature&s= form) and url; it is stored only when all three are found. Every
            // pattern needs a following "&", so a key at the very end of an entry is not found.
            for (String string : dataArr) {
                String urlCh = string;
                try {
                    urlCh = URLDecoder.decode(urlCh, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.e("URL", "URL : " + urlCh);
                p = Pattern.compile("itag=([0-9]+?)[&]");
                m = p.matcher(urlCh);
                String itag = null;
                if (m.find())
                    itag = m.group(1);

                String signature = null;
                p = Pattern.compile("signature=(.*?)[&]");
                m = p.matcher(urlCh);
                if (m.find())
                    signature = m.group(1);
                else {
                    p = Pattern.compile("signature&s=(.*?)[&]");
                    m = p.matcher(urlCh);
                    if (m.find())
                        signature = m.group(1);
                }
                String url = null;
                p = Pattern.compile("url=(.*?)[&]");
                // The url value is taken from the raw entry, not the decoded one, and is decoded
                // here and once more when stored.
                m = p.matcher(string);
                if (m.find()) {
                    url = m.group(1);
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (itag != null && signature != null && url != null) {
                    Log.e("foundArray", "Adding Value");
                    try {
                        streamMap.put(itag, URLDecoder.decode(url, "UTF-8") + "&signature=" + signature);
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

            for (String aa : dataArr) {

                try {
                    urlYoutuve = URLDecoder.decode(aa, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (urlYoutuve.trim().contains("video/mp4")) {
                    int pos = urlYoutuve.indexOf("url=");

                    substr = urlYoutuve.substring(pos + 4).trim();

                    if (!substr.equals("")) {
                        int pos2 = substr.trim().indexOf("&type=video/mp4;");
                        if (pos2 < 0)
                            pos2 = substr.trim().indexOf("&quality=");
                        if (pos2 < 0)
                            pos2 = substr.trim().indexOf("&sp=");
                        if (pos2 < 0)
                            pos2 = substr.trim().length();

                        // A cut at position 0 leaves substr uncut and does not stop the loop, so a
                        // later mp4 entry can still overwrite it.
                        if (pos2 > 0) {
                            substr = substr.trim().substring(0, pos2);
                            break;
                        }
                    }
                }
            }

            return substr.trim();
        }

        /**
         * The instance started in onCreate overrides this to apply the result.
         */
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

        }

    }


    /**
     * An empty URL only shows a toast. Each call sets the path, controller and listeners again, so
     * error retries rebuild the whole setup.
     */
    @SuppressLint("ClickableViewAccessibility")
    void playFunction(String UrlTemp) {
        if("".equals(UrlTemp))
        {
            Toast.makeText(Activity_Plays.this, "Video não foi possivel de ser carregado", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(Activity_Plays.this, "Aguarde estamos preparando seu video.. ", Toast.LENGTH_LONG).show();
        mVideoView.setVideoPath(UrlTemp);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        progressBar.setVisibility(View.VISIBLE);

        // Starts playback on prepare and, on every later video size change, starts it again and
        // re-hides the system bars.
        final MediaPlayer.OnPreparedListener tamanho = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mediaPlayer.start();

                        View vw = getWindow().getDecorView();
                        vw.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                });
            }
        };

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                tamanho.onPrepared(mp);
                // Seeks to 5 ms before the position onPause saved; on a first play that value is
                // still 0.
                mVideoView.seekTo(stopPosition-5);
                mVideoView.start();
                progressBar.setVisibility(View.GONE);
                // After the first prepare the listener is replaced, so a later prepare on this view
                // (its surface made again after leaving the app) resumes where onPause saved.
                mVideoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mVideoView.seekTo(stopPosition-5);
                                mVideoView.start();
                            }
                        });
            }

        });

        // Each error hides the spinner and bumps the retry counter. Returning false leaves the
        // error unhandled, so VideoView's own error handling also runs.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);

                tentativas = tentativas + 1;
                Toast.makeText(Activity_Plays.this, "Atenção!! \nEstamos tentando novamente carregar o video aguarde", Toast.LENGTH_LONG).show();
                if (tentativas <= 3) {
                    playFunction(UrlTemp);
                }
                else
                {
                    new AlertDialog.Builder(Activity_Plays.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Desculpa o transtorno, \nmais parece que nosso video \nnão foi possível carregar!")
                            .setMessage("Voltar e escolher outro? ou Tentar carregar com MXPlayer.")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Tentar com MXPlayer", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PlayerMXPlayes();
                                }
                            })
                            .show();
                }
                return false;
            }
        });

        // Tapping the video hides the navigation and status bars again; failures are ignored.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    View vw=getWindow().getDecorView();
                    vw.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                catch (Exception e)
                {

                }
            }
        });

    }

}
