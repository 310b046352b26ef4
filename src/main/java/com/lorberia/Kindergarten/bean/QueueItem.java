/*
 * Mutable holder for one queued item whose eight fields mirror the New_Queue_table column keys
 * other than batchShareSign. The fields are public and also reachable through getters and setters,
 * so either route changes the same value, and no value is checked on the way in.
 */
package com.lorberia.Kindergarten.bean;

public class QueueItem {
    public int LocateID;
    public String content;
    public String fromUser;
    public String receiverUser;
    public int publicLevel;
    public String circleId;
    public int sendState;
    public String startTime;


    /**
     * Leaves the ints at 0 and the strings null, so a caller must set every field it relies on.
     */
    public QueueItem() {
    }

    /**
     * Takes the values in New_Queue_table column order, so locateID comes first and then content,
     * fromUser and receiverUser; swapping those three string arguments still compiles because they
     * share a type.
     */
    public QueueItem(int locateID, String content, String fromUser, String receiverUser,
                     int publicLevel, String circleId, int sendState, String startTime) {
        // LocateID needs no this. prefix because the parameter is spelled locateID with a
        // lower-case l.
        LocateID = locateID;
        this.content = content;
        this.fromUser = fromUser;
        this.receiverUser = receiverUser;
        this.publicLevel = publicLevel;
        this.circleId =circleId;
        this.sendState = sendState;
        this.startTime = startTime;
    }

    public int getLocateID() {

        return LocateID;
    }

    public void setLocateID(int locateID) {
        LocateID = locateID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getReceiverUser() {
        return receiverUser;
    }

    public void setReceiverUser(String receiverUser) {
        this.receiverUser = receiverUser;
    }

    public int getPublicLevel() {
        return publicLevel;
    }

    public void setPublicLevel(int publicLevel) {
        this.publicLevel = publicLevel;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
