package com.altavex.net.bean;

import java.util.List;

/** A travel form image's content: the traveller, the reason and the journeys. */
public class JourneyForm {
    private String name;
    private String reason;
    private List<Journey> listJourney;

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public List<Journey> getListJourney() {
        return listJourney;
    }
}
