package com.jalmetro.call.entity;

/**
 * What the dial confirm dialog and the dialing screen show about a call: the country, the number,
 * the rate in credits per minute and the balance.
 */
public class DialInfo {

    private int countryIcon;
    private String countryName = "";
    private String dialNumber = "";
    private int rates;
    private int scoreBalance;

    public int getCountryIcon() {
        return countryIcon;
    }

    public void setCountryIcon(int countryIcon) {
        this.countryIcon = countryIcon;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public int getRates() {
        return rates;
    }

    public void setRates(int rates) {
        this.rates = rates;
    }

    public int getScoreBalance() {
        return scoreBalance;
    }

    public void setScoreBalance(int scoreBalance) {
        this.scoreBalance = scoreBalance;
    }
}
