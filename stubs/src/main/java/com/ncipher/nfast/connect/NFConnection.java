// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.nfast.connect;

import com.ncipher.nfast.marshall.M_Cmd_Args_NewEnquiry;
import com.ncipher.nfast.marshall.M_Cmd_Reply_NewEnquiry;
import com.ncipher.nfast.marshall.M_Command;
import com.ncipher.nfast.marshall.M_EnqVer_Data_Six;
import com.ncipher.nfast.marshall.M_EnquiryDataFive;
import com.ncipher.nfast.marshall.M_Reply;

/**
 * A connection to the in-memory module. Only the NewEnquiry command (53) is answered.
 */
public class NFConnection {
    private static final long CMD_NEW_ENQUIRY = 53L;
    private boolean open = true;

    public static NFConnection newConnection(int priority) {
        return new NFConnection();
    }

    public M_Reply transact(M_Command command) throws HaveOutstandingRequests {
        if (!open) {
            throw new IllegalStateException("connection closed");
        }
        // Only NewEnquiry is answered, unlike the real connection, which passes any command on to
        // the hardware.
        if (command.cmd != CMD_NEW_ENQUIRY || !(command.args instanceof M_Cmd_Args_NewEnquiry)) {
            throw new IllegalArgumentException("unsupported command " + command.cmd);
        }
        return new M_Reply(new M_Cmd_Reply_NewEnquiry(new M_EnqVer_Data_Six(new M_EnquiryDataFive("nShield stand-in module"))));
    }

    public void close(boolean force) {
        open = false;
    }
}
