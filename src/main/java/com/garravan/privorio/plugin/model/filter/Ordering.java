/*
 * Sort direction that Gson maps as ASC or DESC.
 */
package com.garravan.privorio.plugin.model.filter;

public enum Ordering {

    @com.google.gson.annotations.SerializedName("ASC")
    ASC,
    @com.google.gson.annotations.SerializedName("DESC")
    DESC

}
