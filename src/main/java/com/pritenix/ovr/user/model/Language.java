/*
 * Maps a language to its short code for JSON. getCode supplies the serialized value, and
 * getFromCode turns a code back into the constant, rejecting a null or unknown code with
 * IllegalArgumentException.
 */
package com.pritenix.ovr.user.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

/**
 * Language of a user's front end, written by its code.
 */
public enum Language {
    ENGLISH("en");

    private final String code;

    Language(final String code) {
        this.code = code;
    }

    @JsonValue
    public String getCode() {
        return this.code;
    }

    @JsonCreator
    public static Language getFromCode(final String code) {
        if (code == null) {
            throw new IllegalArgumentException("Code must not be null");
        }
        // Linear scan over the constants with an exact, case-sensitive match, so "EN" is rejected
        // while "en" gives ENGLISH.
        return Arrays.stream(values()).filter(e -> e.getCode().equals(code)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown code " + code + " for language"));
    }

}
