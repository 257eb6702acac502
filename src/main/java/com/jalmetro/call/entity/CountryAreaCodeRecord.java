package com.jalmetro.call.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A country of the server's country list, stored in the database. The field names are the JSON
 * names; id 0 lets the database assign the key.
 */
@Entity
public class CountryAreaCodeRecord {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String iso;
    private String country_name;
    private int phone_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public int getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(int phone_code) {
        this.phone_code = phone_code;
    }
}
