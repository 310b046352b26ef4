/*
 * Declares an empty class with no fields or methods.
 */
package com.lorberia.Kindergarten.util;

public class DelPic {}
