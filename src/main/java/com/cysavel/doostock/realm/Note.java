/*
 * Realm model pairing a symbol with the user's note text, keyed by an integer number.
 */
package com.cysavel.doostock.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user's note for one symbol, stored in the "doostockuser" store.
 */
public class Note extends RealmObject {
    /**
     * number must be unique per note; symbol is not, so lookups by symbol take the first match.
     */
    @PrimaryKey
    private int number;
    private String symbol;
    private String note;

    public Note() {
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
