/*
 * String keys for a notification record, each value matching its constant name; SchoolID holds the
 * same text as CardRecodeBean.SchoolID.
 */
package com.lorberia.Kindergarten.bean;

/**
 * 初始化通知
 */
public class NotifyBean {
    public final static String noticeID = "noticeID";
    public final static String noticeType = "noticeType";
    public final static String Title = "Title";
    public final static String Content = "Content";
    public final static String PublicDate = "PublicDate";
    public final static String SchoolID = "SchoolID";
    public final static String intState = "intState";
}
