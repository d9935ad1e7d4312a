/*
 * Defines the two user roles; each is written to JSON as its lowercase code and parsed back from
 * that code strictly.
 */
package com.pritenix.ovr.user.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum OVRRole {
    Viewer("viewer"),
    Admin("admin");

    private final String code;

    OVRRole(final String code) {
        this.code = code;
    }

    @JsonValue
    public String getCode() {
        return this.code;
    }

    /**
     * Matching is case-sensitive: admin gives Admin, while a capitalized Admin or null throws
     * IllegalArgumentException instead of defaulting.
     */
    @JsonCreator
    public static OVRRole getFromCode(final String code) {
        if (code == null) {
            throw new IllegalArgumentException("Code must not be null");
        }
        return Arrays.stream(values()).filter(e -> e.getCode().equals(code)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown code " + code + " for role"));
    }

}
