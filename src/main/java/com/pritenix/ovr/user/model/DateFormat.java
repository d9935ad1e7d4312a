/*
 * Lists the two supported date patterns; each is written to JSON as its pattern string and read
 * back by a case-insensitive match on that string.
 */
package com.pritenix.ovr.user.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum DateFormat {
    DEFAULT("dd.MM.yyyy"),
    IMPERIAL("MM/dd/yyyy");

    private final String format;

    DateFormat(final String format) {
        this.format = format;
    }

    @JsonValue
    public String getFormat() {
        return format;
    }

    @JsonCreator
    public static DateFormat of(final String dateFormat) {
        return Arrays.stream(DateFormat.values())
                     .filter(candidate -> candidate.format.equalsIgnoreCase(dateFormat))
                     .findAny()
                     .orElse(DateFormat.DEFAULT);
    }
}
