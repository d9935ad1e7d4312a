/*
 * Publishes objects to the internal broker as JSON: the payload is serialized with Jackson, the
 * topic is filled in with String.format, and both go to Broker.publishInternal together with the
 * retain flag.
 */
package com.pritenix.ovr.mqtt.internal.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.mqtt.internal.broker.Broker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InternalMqttMessageServiceImpl implements InternalMqttMessageService{
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final Broker broker;
    private final ObjectMapper objectMapper;

    @Autowired
    public InternalMqttMessageServiceImpl(Broker broker, ObjectMapper objectMapper) {
        this.broker = broker;
        this.objectMapper = objectMapper;
    }

    @Override
    public void sendMessage(boolean retaining, Object payload, String topic, Object... topicVariables)
    {
        try{
            String payloadAsString = objectMapper.writeValueAsString(payload);
            // Example: measurement/%s with asset id 42 becomes measurement/42; a percent sign in
            // the topic is read as a format specifier even when no variables are passed.
            String realTopic=String.format(topic, topicVariables);
            broker.publishInternal(realTopic,payloadAsString,retaining);
        } catch(JsonProcessingException e) {
            logger.error("Error occurs while sending message to broker.",e );
            // A serialization failure publishes nothing and reaches the caller as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }



}
