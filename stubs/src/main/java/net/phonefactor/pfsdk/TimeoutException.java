// Stand-in for the phone-factor MFA SDK: the phone-call service cannot be reached from here, so every authentication fails with PFException; it never reports success.
package net.phonefactor.pfsdk;

public class TimeoutException extends PFException {

    public TimeoutException(String message) {
        super(message);
    }
}
