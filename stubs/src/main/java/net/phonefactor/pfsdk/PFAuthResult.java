// Stand-in for the phone-factor MFA SDK: the phone-call service cannot be reached from here, so every authentication fails with PFException; it never reports success.
package net.phonefactor.pfsdk;

public class PFAuthResult {
    private final boolean authenticated;
    private final int callStatus;
    private final String callStatusString;
    private final int messageErrorId;
    private final String messageError;

    public PFAuthResult(boolean authenticated, int callStatus, String callStatusString, int messageErrorId, String messageError) {
        this.authenticated = authenticated;
        this.callStatus = callStatus;
        this.callStatusString = callStatusString;
        this.messageErrorId = messageErrorId;
        this.messageError = messageError;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getCallStatusString() {
        return callStatusString;
    }

    public int getMessageErrorId() {
        return messageErrorId;
    }

    public String getMessageError() {
        return messageError;
    }
}
