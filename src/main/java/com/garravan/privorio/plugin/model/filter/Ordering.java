package com.garravan.privorio.plugin.model.filter;

/**
 * Sort direction held as orderDir by FilterOptions and SessionsOptions.
 */
public enum Ordering {

    @j8.c_2("ASC")
    ASC,
    @j8.c_2("DESC")
    DESC

}
