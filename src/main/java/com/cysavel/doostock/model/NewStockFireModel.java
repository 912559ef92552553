/*
 * Carries one stock's ten listing strings and flattens them into a map for writing to the
 * database.
 */
package com.cysavel.doostock.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A shared stock as written to the database; NewStockKeyModel reads the same keys back.
 */
public class NewStockFireModel {
    private String symbol, company, market, industry, category, address, zipcode, telephone, fax, website;

    /**
     * Ten String parameters in the order symbol, company, market, industry, category, address,
     * zipcode, telephone, fax, website; the compiler cannot catch two of them swapped.
     */
    public NewStockFireModel(String symbol, String company, String market, String industry, String category,
                             String address, String zipcode, String telephone, String fax, String website) {
        this.symbol = symbol;
        this.company = company;
        this.market = market;
        this.industry = industry;
        this.category = category;
        this.address = address;
        this.zipcode = zipcode;
        this.telephone = telephone;
        this.fax = fax;
        this.website = website;
    }

    /**
     * Keys equal the field names, the same names NewStockKeyModel's fields carry, so renaming a
     * key on either side breaks reading the stock back.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("symbol", symbol);
        result.put("company", company);
        result.put("market", market);
        result.put("industry", industry);
        result.put("category", category);
        result.put("address", address);
        result.put("zipcode", zipcode);
        result.put("telephone", telephone);
        result.put("fax", fax);
        result.put("website", website);
        return result;
    }
}
