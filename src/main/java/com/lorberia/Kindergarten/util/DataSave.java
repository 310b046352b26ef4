/*
 * Holds a static list of string maps, a position and a source type that stay shared between
 * callers for the life of the process.
 */
package com.lorberia.Kindergarten.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSave {
    public static List<Map<String, String>> mlist = new ArrayList<>();
    public static int position = 0;
    public static int sourceType;

    public static List<Map<String, String>> getmList() {
        return mlist;
    }

    public static void setmList(List<Map<String, String>> mlist) {
        // Clears the list and then copies the new entries in, so references to the list object
        // stay valid; passing the list returned by getmList leaves it empty.
        DataSave.mlist.clear();
        DataSave.mlist.addAll(0, mlist);
    }

    public static int getPosition() {
        return position;
    }

    public static void setPosition(int position) {
        DataSave.position = position;
    }

    public static int getsourceType() {
        return sourceType;
    }

    public static void setsourceType(int sourceType) {
        DataSave.sourceType = sourceType;
    }
}
