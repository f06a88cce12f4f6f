/*
 * Array adapter for ListaUrl rows that inflates a fresh row for every position, shows the title,
 * and loads the item's logo with Picasso. When MainActivity.widthTela is known the image becomes a
 * square a third of the screen wide. A row is highlighted when its title's own preferences file
 * holds the item's URL under the title key, so the highlight depends on what other code stores
 * there.
 */
package com.garvizo.filmesonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListAdapterImagem extends ArrayAdapter<ListaUrl> {

    private List<ListaUrl> listaUrl;
    private Activity context;
    public ListAdapterImagem(Activity context, List<ListaUrl> listaUrl) {
        super(context, R.layout.list_single, listaUrl);
        this.context = context;
        this.listaUrl = listaUrl;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // convertView is never reused, so every call inflates a new row.
        View listViewItem = inflater.inflate(R.layout.list_single, null, true);

        TextView textView = (TextView) listViewItem.findViewById(R.id.txt);
        ImageView imageView = listViewItem.findViewById(R.id.img);

        try {

            if((MainActivity.widthTela>0)) {


                // For a widthTela of 1080 the image becomes 360 by 360.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainActivity.widthTela/3, MainActivity.widthTela/3);
                imageView.setLayoutParams(layoutParams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setTextColor(Color.WHITE);
        SharedPreferences shd;
        // Each title has its own preferences file ("/" in the name becomes "_"), keyed again by the
        // title. A stored value equal to the item URL marks the row.
        shd = context.getSharedPreferences(listaUrl.get(position).getTitulo().replace("/", "_"), Context.MODE_PRIVATE);
        String strTmp = shd.getString(listaUrl.get(position).getTitulo(), "");

        // Highlight items whose stored URL matches this entry
        if(strTmp.equals(listaUrl.get(position).getUrl()))
        {
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.rgb(237,175,175));
        }
        textView.setText(listaUrl.get(position).getTitulo());

        String url2="";
        try {
           // If reading the logo throws, a fixed image URL is used instead.
           url2= getItem(position).getLogo();
       }
       catch(Exception a)
       {
           a.printStackTrace();
           url2="https://images-br-az.crackle.com/profiles/channels/100001111/OneSheemage_35x525.jpg";
       }

           // A null logo leaves the layout's own image, an empty one shows the launcher icon, and
           // a failed download falls back to the launcher icon through error().
           if (url2 != null) {
               if (url2.length() > 0) {
                   try {
                   Picasso.get().load(url2).error(R.mipmap.ic_launcher).into(imageView, new Callback() {
                               @Override
                               public void onSuccess() {
                                   Log.d("TAG", "onSuccess");
                               }

                               @Override
                               public void onError(Exception e) {

                                   Log.d("TAG", "Error");
                               }
                           });
               }catch (Exception a){
               }
       }
           else {imageView.setImageResource(R.mipmap.ic_launcher);
        }
        }
        return listViewItem;
    }
}
