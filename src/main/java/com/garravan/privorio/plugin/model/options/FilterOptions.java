package com.garravan.privorio.plugin.model.options;

import com.garravan.privorio.plugin.model.filter.Filter;
import com.garravan.privorio.plugin.model.filter.Ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Filter options used within other options.
 */
public class FilterOptions {

    /**
     * Primitive int, so it is never null and defaults to 0, unlike the Integer fields of
     * SessionsOptions.
     */
    @Expose
    @SerializedName("offset")
    private int offset;

    @Expose
    @SerializedName("limit")
    private int limit;

    @Expose
    @SerializedName("orderField")
    private String orderField;

    @Expose
    @SerializedName("orderDir")
    private Ordering orderDir;

    /**
     * Holds the caller's array reference, not a copy, so later changes to that array show up here.
     */
    @Expose
    @SerializedName("filters")
    private Filter[] filters;

    /**
     * The constructor of the class.
     *
     * @param offset     the items offset for result page generation.
     * @param limit      the items limit for result page generation.
     * @param orderField the items order field for results sorting.
     * @param orderDir   the items order direction for results sorting.
     * @param filters    the items filters for results filtering.
     */
    public FilterOptions(int offset, int limit, String orderField, Ordering orderDir, Filter[] filters) {
        // No range check; negative or zero offset and limit are kept as given.
        this.offset = offset;
        this.limit = limit;
        this.orderField = orderField;
        this.orderDir = orderDir;
        this.filters = filters;
    }

    /**
     * Provides the items filters for results filtering.
     *
     * @return the items filters for results filtering.
     */
    public Filter[] getFilters() {
        // Returns the stored array itself, which may be null.
        return filters;
    }

    /**
     * Provides the items limit for result page generation.
     *
     * @return the items limit for result page generation.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Provides the items offset for result page generation.
     *
     * @return the items offset for result page generation.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Provides the items order direction for results sorting.
     *
     * @return the items order direction for results sorting.
     */
    public Ordering getOrderDir() {
        return orderDir;
    }

    /**
     * Provides the items order field for results sorting.
     *
     * @return the items order field for results sorting.
     */
    public String getOrderField() {
        return orderField;
    }
}
