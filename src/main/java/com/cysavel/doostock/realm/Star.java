/*
 * Realm model of one starred symbol with its company, with no primary key.
 */
package com.cysavel.doostock.realm;

import io.realm.RealmObject;

/**
 * A starred (favourite) stock, stored in the "doostockuser" store.
 */
public class Star extends RealmObject {
    /**
     * Nothing stops two Star rows for one symbol, which is why unstarring deletes every match.
     */
    private String symbol;
    private String company;

    public Star() {
    }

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
}
