/*
 * Holds one field, comparator and value triple that Gson maps under the keys field, comparator and
 * value. toString renders the same triple as a query fragment.
 */
package com.garravan.privorio.plugin.model.filter;

/**
 * Represents a filter, which can be applied on privorio rest api calls, e.g. get sessions.
 */
public class Filter {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("field")
    private String field;

    /**
     * Gson writes the comparator by its enum SerializedName, such as "LTE", not by the "-lte="
     * string that toString uses.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("comparator")
    private Comparator comparator;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("value")
    private String value;

    public Filter(String field, Comparator comparator, String value) {
        this.field = field;
        this.comparator = comparator;
        this.value = value;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * {@link Filter#toString()} joins field, comparator string and value.
     * Example: orderString=-lte=4
     */
    @Override
    public String toString() {
        // Joins the parts with no separator, so field "energy", LESS_THAN_EQUAL and value "4" give
        // "energy-lte=4"; a null comparator throws NullPointerException here, while a null field
        // or value prints as "null".
        return field + this.comparator.getComparatorString() + value;
    }
}
