/*
 * Holds two static collections, a string list and a string map, shared across the process.
 */
package com.garvizo.filmesonline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Util {
    public static ArrayList<String> AssistidoList=new ArrayList<>();

    public static Map<String, String> ListaArraytempSeries = new HashMap<>();
}
