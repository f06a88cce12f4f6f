package com.garvizo.filmesonline;

/**
 * One item of the film, series or episode lists: title, subtitle (the film's category), logo
 * and the Url that is played.
 */
public class ListaUrl {
    private String Titulo;
    private String SubTitulo;
    private String Logo;
    private String Url;

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getSubTitulo() {
        return SubTitulo;
    }

    public void setSubTitulo(String subTitulo) {
        SubTitulo = subTitulo;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
