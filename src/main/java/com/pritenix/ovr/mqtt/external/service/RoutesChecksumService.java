/*
 * Declares publishing of per-database route checksums and checking of checksums read back from the
 * broker.
 */
package com.pritenix.ovr.mqtt.external.service;

import com.pritenix.ovr.mqtt.external.dto.RoutesChecksumMessage;

public interface RoutesChecksumService {

    void publishServerRoutesChecksumsToBroker();

    void verifyRoutesChecksumWithServersRouteChecksums(RoutesChecksumMessage route, Long databaseId);
}
