/*
 * Read-only form of one stock's ten listing strings, filled by field name from outside rather than
 * through a constructor.
 */
package com.cysavel.doostock.model;

/**
 * A stock as read from the database's share-stock node, and as Gson reads it from stock.json.
 */
public class NewStockKeyModel {
    private String symbol, company, market, industry, category, address, zipcode, telephone, fax, website;

    /**
     * The empty constructor lets reflection-based mappers create the object before they set its
     * fields.
     */
    public NewStockKeyModel() {
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCompany() {
        return company;
    }

    public String getMarket() {
        return market;
    }

    public String getIndustry() {
        return industry;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getFax() {
        return fax;
    }

    public String getWebsite() {
        return website;
    }
}
