/*
 * A serializable data holder for an energy summary: a boolean status, the unit strings for
 * electricity and water, and four lists of HydropowerBeen rows for today, yesterday, the month and
 * the year. The getters and setters only read and assign the fields, with no checks or defaults.
 * Each list setter stores the caller's list reference, so later changes to that list show through
 * the getter.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class TotalEnergyBeen implements Serializable {
    private boolean status;
    private String electricunit;
    private String waterunit;

    private List<HydropowerBeen> today;
    private List<HydropowerBeen> yesterday;
    private List<HydropowerBeen> month;
    private List<HydropowerBeen> year;

    public boolean isStatus() {
        return status;
    }

    public String getElectricunit() {
        return electricunit;
    }

    public String getWaterunit() {
        return waterunit;
    }

    public List<HydropowerBeen> getToday() {
        return today;
    }

    public List<HydropowerBeen> getYesterday() {
        return yesterday;
    }

    public List<HydropowerBeen> getMonth() {
        return month;
    }

    public List<HydropowerBeen> getYear() {
        return year;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setElectricunit(String electricunit) {
        this.electricunit = electricunit;
    }

    public void setWaterunit(String waterunit) {
        this.waterunit = waterunit;
    }

    public void setToday(List<HydropowerBeen> today) {
        this.today = today;
    }

    public void setYesterday(List<HydropowerBeen> yesterday) {
        this.yesterday = yesterday;
    }

    public void setMonth(List<HydropowerBeen> month) {
        this.month = month;
    }

    public void setYear(List<HydropowerBeen> year) {
        this.year = year;
    }
}
