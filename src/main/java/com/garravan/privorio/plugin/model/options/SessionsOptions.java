package com.garravan.privorio.plugin.model.options;

import com.garravan.privorio.plugin.model.filter.Ordering;
import com.garravan.privorio.plugin.model.sessions.SessionsField;
import com.garravan.privorio.plugin.model.sessions.SessionsFilter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sessions options, specifying parameters, such as offset and limit, to get sessions.
 */
@SuppressWarnings("unused")
public class SessionsOptions {

    /**
     * Integer rather than int, so offset, limit and the other paging fields may be null, unlike in
     * FilterOptions.
     */
    @Expose
    @SerializedName("offset")
    private Integer offset;

    @Expose
    @SerializedName("limit")
    private Integer limit;

    @Expose
    @SerializedName("orderField")
    private SessionsField orderField;

    @Expose
    @SerializedName("orderDir")
    private Ordering orderDir;

    /**
     * Holds and returns the caller's array reference, not a copy.
     */
    @Expose
    @SerializedName("filters")
    private SessionsFilter[] filters;

    /**
     * Creates the sessions options with given parameters.
     *
     * @param offset     the items offset for result page generation
     * @param limit      the items limit for result page generation
     * @param orderField the items order field for results sorting
     * @param orderDir   the items order direction for results sorting
     * @param filters    the items filters for results filtering
     */
    public SessionsOptions(Integer offset, Integer limit, SessionsField orderField, Ordering orderDir, SessionsFilter[] filters) {
        // No validation; null and negative values are kept as given.
        this.offset = offset;
        this.limit = limit;
        this.orderField = orderField;
        this.orderDir = orderDir;
        this.filters = filters;
    }

    public SessionsFilter[] getFilters() {
        return filters;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public Ordering getOrderDir() {
        return orderDir;
    }

    public SessionsField getOrderField() {
        return orderField;
    }
}
