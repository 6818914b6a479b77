/*
 * Holds one journey of a business-trip request, plus the request-wide fields printed on the form
 * image: traveller and unit, funding source, reason, companions, destination, times, transport and
 * hotel receipt. All fields are strings that are stored and returned as given, so times and the
 * receipt entry are never parsed here. The class is Serializable, so a journey can be passed as
 * one serialized object.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** One journey of a business-trip request, and the request's fields that the form image prints. */
public class XiaoLingDaoBean implements Serializable {
    private String user_name;
    private String unit_name;
    private String zhiwu;
    private String outlay_from;
    private String reason;
    private String together_people;
    /**
     * arrival_place is the only place field; no departure place is kept.
     */
    private String arrival_place;
    /**
     * departure_time and arrival_time are text and nothing here compares them, so an arrival
     * earlier than the departure is stored as given.
     */
    private String departure_time;
    private String arrival_time;
    private String transport_tool;
    /**
     * Hotel receipt entry kept as a string, whatever the request supplied.
     */
    private String hotel_receipt;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getZhiwu() {
        return zhiwu;
    }

    public void setZhiwu(String zhiwu) {
        this.zhiwu = zhiwu;
    }

    public String getOutlay_from() {
        return outlay_from;
    }

    public void setOutlay_from(String outlay_from) {
        this.outlay_from = outlay_from;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTogether_people() {
        return together_people;
    }

    public void setTogether_people(String together_people) {
        this.together_people = together_people;
    }

    public String getArrival_place() {
        return arrival_place;
    }

    public void setArrival_place(String arrival_place) {
        this.arrival_place = arrival_place;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(String arrival_time) {
        this.arrival_time = arrival_time;
    }

    public String getTransport_tool() {
        return transport_tool;
    }

    public void setTransport_tool(String transport_tool) {
        this.transport_tool = transport_tool;
    }

    public String getHotel_receipt() {
        return hotel_receipt;
    }

    public void setHotel_receipt(String hotel_receipt) {
        this.hotel_receipt = hotel_receipt;
    }
}
