/*
 * An immutable result object holding a success flag, a message and an arbitrary data payload. It
 * has no setters, so its values can only be set through the builder. Fields the builder never
 * receives stay false or null.
 */
package com.adventnet.passtrix.saml.data;

/**
 * Response carrying a status, a message and optional data
 */
public class SamlAPIResponse {

    /**
     * These defaults are always overwritten by build, which copies the builder's own defaults of
     * false and null for anything not set.
     */
    private boolean status = false;
    private String message = null;
    private Object data = null;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    /**
     * Each call returns a fresh builder, so responses never share state through it.
     */
    public static SamlAPIResponseBuilder builder() {
        return new SamlAPIResponseBuilder();
    }

    public static final class SamlAPIResponseBuilder {
        private boolean status;
        private String message;
        private Object data;

        public SamlAPIResponseBuilder status(boolean status) {
            this.status = status;
            return this;
        }

        public SamlAPIResponseBuilder message(String message) {
            this.message = message;
            return this;
        }

        public SamlAPIResponseBuilder data(Object data) {
            this.data = data;
            return this;
        }

        /**
         * Assigns the private fields directly, because the class offers no setters.
         */
        public SamlAPIResponse build() {
            SamlAPIResponse samlAPIResponse = new SamlAPIResponse();
            samlAPIResponse.message = this.message;
            samlAPIResponse.data = this.data;
            samlAPIResponse.status = this.status;
            return samlAPIResponse;
        }
    }
}
