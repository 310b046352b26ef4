/*
 * String keys for a detail entry, each value equal to its constant name; several, such as
 * infoStreamID and fileUrl, match PhotoBean's keys of the same name.
 */
package com.lorberia.Kindergarten.bean;

public class DetailBean {
    public final static String infoStreamContent = "infoStreamContent";
    public final static String infoStreamID = "infoStreamID";
    public final static String UserID = "UserID";
    public final static String NiCheng = "NiCheng";
    public final static String source = "source";
    public final static String fileUrl = "fileUrl";
    public final static String startTime = "startTime";
    public final static String gradeState = "gradeState";
    public final static String regardState = "regardState";
}
