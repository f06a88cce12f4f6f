/*
 * Robolectric tests of two app parts. MyFirebaseMessagingService, on each message, sets the
 * notiAtualiza preference to S and posts notification 1 on channel-01, which opens MainActivity.
 * Banco's usuarios_tbl must accept a user row and refuse one without nome_completo.
 */
package com.garvizo.filmesonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushEBancoTest {
    @Test
    public void pushMessageFlagsUpdateAndNotifiesOpeningMainActivity() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("Novos filmes", "Zorro chegou ao catalogo"));

        // This flag is the saved sign that an update was announced.
        assertEquals("S", service.getSharedPreferences("notiAtualiza", Context.MODE_PRIVATE).getString("notiAtualiza", ""));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is reused, so a second message replaces the first notification.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("Novos filmes", shadowOf(notification).getContentTitle().toString());
        // The body goes into the big-text style, so long messages show in full.
        assertEquals("Zorro chegou ao catalogo", shadowOf(notification).getBigText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message with no title or body is still handled.
        service.onMessageReceived(new RemoteMessage());
        // With no title, the app name is used.
        assertEquals("Filmes Online", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle().toString());
    }

    @Test
    public void bancoCreatesUsuariosTblWithRequiredColumns() {
        SQLiteDatabase db = new Banco(RuntimeEnvironment.getApplication(), "usuarios.db", 1).getWritableDatabase();
        ContentValues usuario = new ContentValues();
        usuario.put("usuario", "ana");
        usuario.put("senha", "s3nha");
        usuario.put("nome_completo", "Ana Souza");
        long id = db.insert("usuarios_tbl", null, usuario);
        // insert returns the new row id, or -1 on failure.
        assertTrue(id > 0);
        try (Cursor c = db.rawQuery("SELECT usuario, nome_completo FROM usuarios_tbl WHERE id_usuarios = ?", new String[] {String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertEquals("ana", c.getString(0));
            assertEquals("Ana Souza", c.getString(1));
        }
        // The same user without nome_completo.
        usuario.remove("nome_completo");
        // The insert fails and returns -1, so nome_completo is required.
        assertEquals(-1, db.insert("usuarios_tbl", null, usuario));
    }
}
