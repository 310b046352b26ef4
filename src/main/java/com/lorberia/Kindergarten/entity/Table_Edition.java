/*
 * Names the edition table in TABLE and its edition_code column key; both fields are reassignable
 * statics.
 */
package com.lorberia.Kindergarten.entity;

/**
 * 同步参数配置表
 */
public class Table_Edition {
	/*****同步参数配置表*********************************************************************************************/
	public static String TABLE = "Edition_table";
	public static String edition_code = "edition_code";
}
