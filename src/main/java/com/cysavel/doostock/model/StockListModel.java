package com.cysavel.doostock.model;

/**
 * One list row: a symbol and its company (GroupFragment reuses it for an industry and category).
 */
public class StockListModel {
    private String strTvSymbol;
    private String strTvCompany;

    public StockListModel(String strTvSymbol, String strTvCompany) {
        this.strTvSymbol = strTvSymbol;
        this.strTvCompany = strTvCompany;
    }

    public String getStrTvSymbol() {
        return strTvSymbol;
    }

    public String getStrTvCompany() {
        return strTvCompany;
    }
}
