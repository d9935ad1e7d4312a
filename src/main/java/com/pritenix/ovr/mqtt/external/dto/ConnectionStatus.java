/*
 * Two connection states, serialized to JSON as lowercase online and offline.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ConnectionStatus {

    @JsonProperty("online") ONLINE,
    @JsonProperty("offline") OFFLINE

}
