package com.adventnet.passtrix.remote.rabbitmq;

/**
 * Custom exception class to handle scenario when admin account
 * details are not found for a RabbitMQ resource
 */
class RabbitMQAdminNotFoundException extends Exception {
    /**
     * Thrown by getRabbitMQAdminAccount when the resource has no sync row.
     */
    public RabbitMQAdminNotFoundException(String message) {
        super(message);
    }
}
