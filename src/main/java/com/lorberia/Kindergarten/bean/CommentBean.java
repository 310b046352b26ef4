/*
 * Holds string key names for comment data, and every constant's value equals its own name, so a
 * lookup with CommentBean.keyContent uses the literal "keyContent".
 */
package com.lorberia.Kindergarten.bean;

public class CommentBean {

	/**
	 * Only keyId is marked as the primary key; the class sets no rule for the other keys.
	 */
	public static final String keyId = "keyId";//主键
	public static final String keyDataId = "keyDataId";
	public static final String keyNum = "keyNum";
	public static final String keyNumRe = "keyNumRe";
	public static final String keyContent = "keyContent";
    public static final String keyType = "keyType";
    public static final String keyGrade = "keyGrade";
    public static final String keyState = "keyState";
    public static final String keyCreateTime = "keyCreateTime";
    public static final String keyUpdateTime = "keyUpdateTime";
    public static final String keyTitle = "keyTitle";
    public static final String keyFileName = "keyFileName";
    public static final String keyFileType = "keyFileType";
    public static final String keyObjUserId = "keyObjUserId";
    public static final String keyCode = "keyCode";
    public static final String keyUserId = "keyUserId";
    /**
     * NiCheng lacks the key prefix the other constants share, and its value is "NiCheng", the same
     * text DetailBean, MyFriendsBean and PhotoBean use.
     */
    public static final String NiCheng = "NiCheng";
    public static final String keyUserName = "keyUserName";
}
