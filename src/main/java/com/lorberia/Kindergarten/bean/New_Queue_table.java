/*
 * Names a queue table in TABLE and lists its column keys, each value equal to the constant name.
 */
package com.lorberia.Kindergarten.bean;

public class New_Queue_table {
    public static final String TABLE = "New_Queue_table";
    public static final String LocateID = "LocateID";
    public static final String content = "content";
    public static final String fromUser = "fromUser";
    public static final String receiverUser = "receiverUser";
    public static final String publicLevel = "publicLevel";
    public static final String circleId = "circleId";
    public static final String sendState = "sendState";
    public static final String startTime = "startTime";
    /**
     * batchShareSign has no matching field in QueueItem, unlike the other column keys here.
     */
    public static final String batchShareSign = "batchShareSign";
}
