// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api.parameters;

import java.util.Optional;

public class ApiConfiguration {
    private String url;
    private boolean disableSSLValidation;
    private Optional<String> version = Optional.empty();

    public ApiConfiguration url(String url) {
        this.url = url;
        return this;
    }

    public ApiConfiguration disableSSLValidation(boolean disable) {
        this.disableSSLValidation = disable;
        return this;
    }

    public ApiConfiguration version(Optional<String> version) {
        this.version = version;
        return this;
    }

    public String url() {
        return url;
    }

    public Optional<String> version() {
        return version;
    }
}
