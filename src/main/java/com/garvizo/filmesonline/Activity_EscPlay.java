/*
 * Lets the user choose how to play the URL passed in the intent. onCreate reads the "Url", "tipo"
 * and "titulo" extras and creates a Casty instance with a mini controller. It wires a cast play
 * button, whose state follows the device connection, plus four buttons that each start
 * Activity_Plays with the same Url and tipo and a different "item" code: "mx", "nat", "tmtv" or
 * "outros". The mx and outros buttons also reset MainActivity.entrouTela and close this screen,
 * while nat and tmtv keep it on the back stack.
 */
package com.garvizo.filmesonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.PinkiePie;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

public class Activity_EscPlay extends AppCompatActivity {
    String url = "";
    String tipo = "";
    String titulo = "";
    private Context ctx = this;
    private StartAppAd startAppAd = new StartAppAd(this);
    private Button button_play_mx;
    private Button button_play_nativo;
    private Button button_play_trasmTV;
    private Button button_playOutros;

    private Button playButton;
    protected Casty casty;

    /**
     * Builds the cast request: the given URL and title, the fixed subtitle "Aguarde", and autoplay
     * on once the device loads it.
     */
    private static MediaData createMediaData(String videoUrl, String titulo) {
        return new MediaData.Builder(videoUrl)
                .setContentType("videos/*.*")
                .setMediaType(1)
                .setStreamType(1)
                .setTitle(titulo)
                .setSubtitle("Aguarde")
                .setAutoPlay(true)
                .build();
    }

    /**
     * Needs casty to be created first, which is why onCreate calls this after Casty.create.
     */
    private void setUpMediaRouteButton() {
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        casty.setUpMediaRouteButton(mediaRouteButton);
        casty.getPlayer();
    }

    /**
     * The url and titulo are captured when this runs, so later changes to the fields do not affect
     * what the button sends.
     */
    private void setUpPlayButton(final String url, final String titulo) {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                casty.getPlayer().loadMediaAndPlay(createMediaData(url, titulo));
            }
        });

        // Connecting enables the button and shows green text; disconnecting disables it and shows
        // red text.
        casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
            @Override
            public void onConnected() {
                playButton.setEnabled(true);
                playButton.setText("Chromer Cast Conectado");

                playButton.setTextColor(Color.GREEN);
            }

            @Override
            public void onDisconnected() {
                playButton.setEnabled(false);
                playButton.setText("Chromer Cast Desconectado");
                playButton.setTextColor(Color.RED);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity__esc_play);
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //banner
        PinkiePie.DianePieNull();


        final Intent intent = getIntent();

        // These fields are read later by every button handler. Active_Series_List sends no
        // "titulo", so from there titulo is null.
        url = intent.getStringExtra("Url");
        tipo = intent.getStringExtra("tipo");
        titulo = intent.getStringExtra("titulo");

        playButton = (Button) findViewById(R.id.button_play);

        // Must come before setUpPlayButton and setUpMediaRouteButton, since both use casty.
        casty = Casty.create(this).withMiniController();

        // When not connected, only the text and colour change here; the enabled state follows the
        // connection listener afterwards.
        if (casty.isConnected()) { /* Already connected to Chromecast device */ } else {
            // Not connected
            playButton.setText("Chromer Cast Desconectado");
            playButton.setTextColor(Color.RED);

        }

        setUpPlayButton(url,titulo);
        setUpMediaRouteButton();

        button_play_mx = (Button)findViewById(R.id.button_play_mx);
        button_play_nativo = (Button)findViewById(R.id.button_play_nativo);
        button_play_trasmTV = (Button)findViewById(R.id.button_play_trasmTV);
        button_playOutros = (Button)findViewById(R.id.button_playOutros);

        button_play_mx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only this handler and the "outros" handler reset this value and finish this
                // screen.
                MainActivity.entrouTela = 0;

                final Intent intent = new Intent(view.getContext(), Activity_Plays.class);
                intent.putExtra("Url", url);
                intent.putExtra("tipo", tipo);
                intent.putExtra("item", "mx");
                startActivity(intent);
                finish();
            }
        });
        // No finish here, so pressing Back in the player returns to this chooser.
        button_play_nativo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(view.getContext(), Activity_Plays.class);
                intent.putExtra("Url", url);
                intent.putExtra("tipo", tipo);
                intent.putExtra("item", "nat");
                startActivity(intent);


            }
        });
        button_play_trasmTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(view.getContext(), Activity_Plays.class);
                intent.putExtra("Url", url);
                intent.putExtra("tipo", tipo);
                intent.putExtra("item", "tmtv");
                startActivity(intent);
            }
        });
        button_playOutros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainActivity.entrouTela = 0;

                final Intent intent = new Intent(view.getContext(), Activity_Plays.class);
                intent.putExtra("Url", url);
                intent.putExtra("tipo", tipo);
                intent.putExtra("item", "outros");
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on key down closes this screen; every key, Back included, still passes on to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){

                case KeyEvent.KEYCODE_BACK: {
                    finish();
                    break;
                }

            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
