/*
 * Names a photo table in the table field and lists its column keys, each value equal to the field
 * name.
 */
package com.lorberia.Kindergarten.bean;

public class PhotoBean {
    /**
     * These fields are static but not final, so assigning any of them changes the key for every
     * reader of PhotoBean.
     */
    public static String table = "MyPhotoTable";
    public static String ID = "ID";
    public static String loginUserID = "loginUserID";
    public static String UserID = "UserID";
    public static String NiCheng = "NiCheng";
    public static String startTime = "startTime";
    public static String infoStreamID = "infoStreamID";
    public static String infoStreamContent = "infoStreamContent";
    public static String source = "source";
    public static String SourceInfoStreamID = "SourceInfoStreamID";
    public static String publicLevel = "publicLevel";
    public static String fileUrl = "fileUrl";
}
