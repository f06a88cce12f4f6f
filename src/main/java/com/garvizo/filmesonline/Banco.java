/*
 * SQLite helper whose onCreate makes usuarios_tbl with an autoincrement id and three required
 * 45-character text columns. onUpgrade does nothing, so raising the version keeps the old schema
 * and data.
 */
package com.garvizo.filmesonline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Banco extends SQLiteOpenHelper {

    public Banco(Context contexto, String nome, int versao) {
        super(contexto, nome, null, versao);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE usuarios_tbl (id_usuarios INTEGER PRIMARY KEY autoincrement,"
                + " usuario varchar(45) NOT NULL ,"
                +" senha varchar(45) NOT NULL,"
                +" nome_completo varchar(45) NOT NULL);";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
