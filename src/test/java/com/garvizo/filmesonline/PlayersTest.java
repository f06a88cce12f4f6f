/*
 * Robolectric tests of the player flow. Activity_EscPlay's buttons each start Activity_Plays with
 * an item code (nat, tmtv, mx or outros). Activity_Plays then plays the Url in its VideoView, or
 * hands it to an external app, or offers a store page or shows a toast when that app is missing.
 * The native player is driven by hand through the VideoView shadow's listeners to check retries,
 * full screen and the resume position. The last test holds AsyncTask work in a list, so that the
 * screen can be checked before and after its page is fetched over HTTPS.
 */
package com.garvizo.filmesonline;

import static com.garvizo.filmesonline.MainActivityTest.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    static final String URL = "http://127.0.0.1:8091/videos/zorro.mp4";

    @Rule
    public Catalogo catalogo = new Catalogo();

    /** Activity_Plays as Activity_EscPlay starts it after a new choice of player. */
    static ActivityController<Activity_Plays> tela(String url, String item) {
        // Cleared before each build, so that a value left by an earlier screen in the same test
        // does not carry over.
        MainActivity.entrouTela = 0;
        Intent intent = new Intent().putExtra("Url", url).putExtra("tipo", "f").putExtra("item", item);
        return Robolectric.buildActivity(Activity_Plays.class, intent).setup();
    }

    static Activity_Plays plays(String url, String item) {
        return tela(url, item).get();
    }

    static void clica(AlertDialog dialog, int botao) {
        dialog.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void missingApp(boolean falta) {
        // With true, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without that app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(falta);
    }

    @Test
    public void chooserStartsEachPlayerAndCastIsDisconnected() {
        Intent intent = new Intent().putExtra("Url", URL).putExtra("titulo", "Zorro").putExtra("tipo", "f");
        Activity_EscPlay activity = Robolectric.buildActivity(Activity_EscPlay.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View tela = activity.getWindow().getDecorView();
        int[] todos = {R.id.media_route_button, R.id.button_play, R.id.button_play_mx, R.id.button_play_nativo,
                R.id.button_play_trasmTV, R.id.button_playOutros};
        for (int id : todos) {
            View botao = activity.findViewById(id);
            int[] onde = new int[2];
            botao.getLocationInWindow(onde);
            // Each button has a height and fits vertically inside the window, so none is pushed
            // off screen.
            assertTrue(botao.getHeight() > 0 && onde[1] >= 0 && onde[1] + botao.getHeight() <= tela.getHeight());
        }
        Button cast = activity.findViewById(R.id.button_play);
        assertEquals("Chromer Cast Desconectado", cast.getText().toString());
        // While disconnected, the cast button starts nothing, so the next intent popped below is
        // the native player's.
        cast.performClick();

        int[] botoes = {R.id.button_play_nativo, R.id.button_play_trasmTV, R.id.button_play_mx, R.id.button_playOutros};
        String[] itens = {"nat", "tmtv", "mx", "outros"};
        for (int i = 0; i < botoes.length; i++) {
            activity.findViewById(botoes[i]).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(Activity_Plays.class.getName(), play.getComponent().getClassName());
            assertEquals(URL, play.getStringExtra("Url"));
            assertEquals("f", play.getStringExtra("tipo"));
            // The item codes follow the button order: nat, tmtv, mx, outros.
            assertEquals(itens[i], play.getStringExtra("item"));
        }
        // The chooser finishes itself after starting a player.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativePlayerPlaysRetriesThreeTimesThenOffersMx() {
        Activity_Plays activity = plays(URL, "nat");
        VideoView video = activity.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(URL, shadow.getVideoPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());

        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // The first three errors are absorbed as retries and open no new dialog.
        for (int i = 0; i < 3; i++) {
            shadow.getOnErrorListener().onError(null, 1, 0);
        }
        assertEquals(antes, ShadowAlertDialog.getLatestAlertDialog());
        // The fourth error shows the failure dialog.
        shadow.getOnErrorListener().onError(null, 1, 0);
        AlertDialog falha = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(titulo(falha).startsWith("Desculpa o transtorno"));
        // The negative button opens MX Player.
        clica(falha, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("com.mxtech.videoplayer.ad", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void nativePlayerGoesFullScreenAndResumesAfterLeavingTheApp() throws Exception {
        ActivityController<Activity_Plays> tela = tela(URL, "nat");
        VideoView video = tela.get().findViewById(R.id.videoView);
        MediaPlayer.OnVideoSizeChangedListener[] tamanho = new MediaPlayer.OnVideoSizeChangedListener[1];
        // Subclassed only to capture the size listener that the activity registers when the video
        // is prepared.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
                tamanho[0] = listener;
            }
        };
        // Gives the shadow player a 120000 ms duration for URL so that it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
        player.setDataSource(URL);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());
        // A 640x360 video size switches to full screen, hiding both the navigation bar and the
        // status bar.
        tamanho[0].onVideoSizeChanged(player, 640, 360);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                tela.get().getWindow().getDecorView().getSystemUiVisibility());

        video.seekTo(60000);
        // A full cycle of leaving the app and returning.
        tela.pause().stop().restart().resume();
        // the view prepares its player again on its new surface
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());
        // Playback resumes 5 ms before the saved position: 60000 - 5 = 59995.
        assertEquals(60000 - 5, video.getCurrentPosition());
    }

    void externalAppOrItsStorePage(String item, String pacote, String loja) {
        Intent app = shadowOf(plays(URL, item)).getNextStartedActivity();
        // The app may be targeted by component or by package, and either way it must name the
        // expected package.
        assertEquals(pacote, app.getComponent() != null ? app.getComponent().getPackageName() : app.getPackage());
        // The video Url is sent as the intent's data.
        assertEquals(URL, app.getDataString());

        // With the app missing, a warning offers its store page.
        missingApp(true);
        Activity_Plays activity = plays(URL, item);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso!", titulo(aviso));
        // Switched back before the click, so that the store intent can start and be recorded.
        missingApp(false);
        clica(aviso, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + loja, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mxAndTransmitirReceiveTheUrlOrOfferTheStore() {
        externalAppOrItsStorePage("mx", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad");
        externalAppOrItsStorePage("tmtv", "cast.video.screenmirroring.casttotv", "cast.video.screenmirroring.casttotv");
    }

    @Test
    public void otherPlayersGetAVideoViewOrAreMissing() {
        Intent outros = shadowOf(plays(URL, "outros")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outros.getAction());
        assertEquals("video/*", outros.getType());
        assertEquals(URL, outros.getDataString());

        missingApp(true);
        plays(URL, "outros");
        // No activity resolves the intent, so only a toast appears.
        assertEquals("Nenhum player instalado para este video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeClosing() {
        Activity_Plays activity = plays(URL, "outros");
        // Back is consumed and shows a confirmation instead of closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog fechar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fechar ?", shadowOf(fechar).getMessage().toString());
        clica(fechar, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Closing the screen resets entrouTela to 0.
        assertEquals(0, MainActivity.entrouTela);
    }

    /** The screen is up before the page is read: its task waits in tarefas until the test runs it. */
    static String pagina(List<Runnable> tarefas, String url) {
        // The page fetch is held in tarefas, so no video path is set yet.
        VideoView video = plays(url, "nat").findViewById(R.id.videoView);
        assertNull(shadowOf(video).getVideoPath());
        // Runs the oldest held task on the test thread, then idles the main looper to deliver its
        // result.
        tarefas.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(video).getVideoPath();
    }

    @Test(timeout = 20000)
    public void videoPageIsReadInTheBackgroundAndPlaysItsFirstMp4Stream() throws Exception {
        // Only the HTTPS server on 8443 is started. The mp4 link in the page is only read, never
        // requested.
        catalogo.sobe(443);
        List<Runnable> tarefas = new ArrayList<>();
        // From here on, every AsyncTask is queued in tarefas instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
        // The first mp4 link in the page becomes the video path.
        assertEquals("http://127.0.0.1:8091/videos/mar-bravo.mp4", pagina(tarefas, "https://127.0.0.1:8443/youtubex/trailer.html"));
        // A page with no stream sets no path.
        assertNull(pagina(tarefas, "https://127.0.0.1:8443/youtubex/captcha.html"));
        catalogo.para();
        // With the server stopped the fetch fails, and no path is set.
        assertNull(pagina(tarefas, "https://127.0.0.1:8443/youtubex/trailer.html"));
    }
}
