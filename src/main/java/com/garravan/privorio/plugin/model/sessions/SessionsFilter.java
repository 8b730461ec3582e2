/*
 * Describes one session filter condition: a field, a Comparator and a string value, serialized by
 * Gson as field, comparator and value. toString joins the field's constant name, the comparator's
 * string and the value with no separators.
 */
package com.garravan.privorio.plugin.model.sessions;

import com.garravan.privorio.plugin.model.filter.Comparator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionsFilter {
    @SerializedName(value = "field")
    @Expose
    private SessionsField field;
    @SerializedName(value = "comparator")
    @Expose
    private Comparator comparator;
    @SerializedName(value = "value")
    @Expose
    private String value;

    public SessionsFilter(SessionsField field, Comparator comparator, String value) {
        this.field = field;
        this.comparator = comparator;
        this.value = value;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public SessionsField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public void setField(SessionsField field) {
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if field or comparator is null, and a null value prints as
        // null. For example, field SOCKET_NUMBER with value 2 gives SOCKET_NUMBER, then the
        // comparator string, then 2.
        return field.name() + comparator.getComparatorString() + value;
    }
}
