/*
 * Realm model class with the same eleven fields as NewStock, but number carries no primary key and
 * can only be set, never read back through an accessor.
 */
package com.cysavel.doostock.realm;

import io.realm.RealmObject;

/**
 * A stock read from the shared list, held in memory only and never stored.
 */
public class NewStockParse extends RealmObject {
    /**
     * Without a primary key, objects sharing a number are not rejected, so number does not
     * identify a row here the way it does in NewStock.
     */
    private int number;
    private String symbol;
    private String company;
    private String market;
    private String industry;
    private String category;
    private String address;
    private String zipcode;
    private String telephone;
    private String fax;
    private String website;

    /**
     * The public no-argument constructor is what Realm uses to build instances of this class.
     */
    public NewStockParse() {
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * The getters and setters match NewStock's one for one, so values can move between the two
     * classes field by field.
     */
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
