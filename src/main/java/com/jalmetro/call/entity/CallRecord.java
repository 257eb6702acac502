/*
 * A Room table row for the call log, keyed by a generated int id. The fields are private, so Room
 * reads and writes them through the getter and setter pairs, and each field needs both.
 */
package com.jalmetro.call.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One called number: how often it was called, the last call's duration in seconds and its time in
 * milliseconds.
 */
@Entity
public class CallRecord {

    /**
     * With autoGenerate, a record whose id is 0 is inserted under a new key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String callNumber;
    private int callCounts;
    /**
     * Seconds; CallItemViewModel shows it as mm:ss, so 125 becomes 02:05.
     */
    private int callDurationTime;
    /**
     * Epoch milliseconds, the form java.util.Date takes.
     */
    private long callTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public int getCallCounts() {
        return callCounts;
    }

    public void setCallCounts(int callCounts) {
        this.callCounts = callCounts;
    }

    public int getCallDurationTime() {
        return callDurationTime;
    }

    public void setCallDurationTime(int callDurationTime) {
        this.callDurationTime = callDurationTime;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "CallRecord(id=" + id + ", callNumber=" + callNumber + ", callCounts=" + callCounts
                + ", callDurationTime=" + callDurationTime + ", callTime=" + callTime + ")";
    }
}
