/*
 * String keys for a friend entry; each constant's value is its own name, so RoleType holds
 * "RoleType".
 */
package com.lorberia.Kindergarten.bean;

public class MyFriendsBean {
    public final static String UserID = "UserID";
    public final static String NiCheng = "NiCheng";
    public final static String refreshCount = "refreshCount";
    public final static String RoleType = "RoleType";
    public final static String checkedType = "checkedType";
}
