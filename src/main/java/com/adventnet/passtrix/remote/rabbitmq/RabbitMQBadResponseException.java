package com.adventnet.passtrix.remote.rabbitmq;

/**
 * Custom exception to handle Bad response from Rabbit MQ server
 */
class RabbitMQBadResponseException extends Exception {
    /**
     * The message goes unchanged to Exception, so getMessage returns it.
     */
    public RabbitMQBadResponseException(String message) {
        super(message);
    }
}
