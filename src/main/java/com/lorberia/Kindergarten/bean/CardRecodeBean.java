/*
 * String keys for a card record, each value spelled exactly like its constant name, so AmTime
 * holds "AmTime".
 */
package com.lorberia.Kindergarten.bean;

public class CardRecodeBean {
    public final static String ProfileID = "ProfileID";
    public final static String SchoolID = "SchoolID";
    public final static String RecordDate = "RecordDate";
    public final static String RecordID = "RecordID";
    public final static String AmTime = "AmTime";
    public final static String PmTime = "PmTime";
}
