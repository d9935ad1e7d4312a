/*
 * Holds a user's language, unit and date format as an Immutables value. The generated builder
 * requires language and unit and uses DateFormat.DEFAULT when no date format is given, including
 * when reading JSON.
 */
package com.pritenix.ovr.user.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableOVRUserSettings.class)
@JsonDeserialize(as = ImmutableOVRUserSettings.class)
@Value.Immutable
public abstract class OVRUserSettings {
    /**
     * preferred language.
     */
    public abstract Language getLanguage();

    /**
     * preferred unit.
     */

    public abstract Units getUnit();

    /**
     * User configured date format, {@link DateFormat#DEFAULT} if not set.
     */
    @Value.Default
    public DateFormat getDateFormat() {
        return DateFormat.DEFAULT;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ImmutableOVRUserSettings.Builder {
    }
}
