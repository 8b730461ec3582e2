package com.garravan.privorio.plugin.model.filter;

import com.garravan.privorio.plugin.model.responses.SessionResponse;

/**
 * The filter comparators.
 */
public enum Comparator {

    /**
     * All entities whose filtered value is greater than the filter value.
     */
    @com.google.gson.annotations.SerializedName("GT")
    GREATER_THAN("-gt=") {
        @Override
        public boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty) {
            // A positive compareTo result includes the session; only the sign of the result
            // matters here.
            return response.compareTo(valueToCheck, sessionProperty) > 0;
        }
    },
    /**
     * All entities whose filtered value is greater or equal than the filter value.
     */
    @com.google.gson.annotations.SerializedName("GTE")
    GREATER_THAN_EQUAL("-gte=") {
        @Override
        public boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty) {
            // Built from compareTo plus equals rather than compareTo >= 0, so a compareTo of zero
            // alone does not include the session unless equals also agrees.
            return response.compareTo(valueToCheck, sessionProperty) > 0 || response.equals(valueToCheck, sessionProperty);
        }
    },
    /**
     * All entities whose filtered value is less than the filter value.
     */
    @com.google.gson.annotations.SerializedName("LT")
    LESS_THAN("-lt=") {
        @Override
        public boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty) {
            return response.compareTo(valueToCheck, sessionProperty) < 0;
        }
    },
    /**
     * All entities whose filtered value is less or equal to the filter value.
     */
    @com.google.gson.annotations.SerializedName("LTE")
    LESS_THAN_EQUAL("-lte=") {
        @Override
        public boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty) {
            // Same inclusive rule as GREATER_THAN_EQUAL, mirrored for the lower bound.
            return response.compareTo(valueToCheck, sessionProperty) < 0 || response.equals(valueToCheck, sessionProperty);
        }
    },
    /**
     * All entities whose filtered value is equal to the filter value.
     */
    @com.google.gson.annotations.SerializedName("EQ")
    EQUAL("-eq=") {
        @Override
        public boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty) {
            // EQUAL uses equals only and never calls compareTo.
            return response.equals(valueToCheck, sessionProperty);
        }
    };


    /**
     * Token placed between field and value by Filter.toString, e.g. "-gte=".
     */
    private final String comparatorString;

    Comparator(String comparatorString) {
        this.comparatorString = comparatorString;
    }

    /**
     * Applies the comparator on the given session and filter value.
     *
     * @param response        the input response.
     * @param valueToCheck    the filter value to compare with.
     * @param sessionProperty the name of the compared session field.
     * @return {@code true}, if the session shall be included in the response, otherwise {@code false}.
     */
    public abstract boolean apply(SessionResponse response, Object valueToCheck, String sessionProperty);

    /**
     * Provides the string representation of the comparator.
     *
     * @return the string representation of the comparator.
     */
    public String getComparatorString() {
        return comparatorString;
    }
}
