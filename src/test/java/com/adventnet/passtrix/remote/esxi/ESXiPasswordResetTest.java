package com.adventnet.passtrix.remote.esxi;

import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.Test;

class ESXiPasswordResetTest {

	/** With no API address stored, the default one names the host the reset goes to. */
	@Test
	void defaultApiUrlNamesTheHost() throws Exception {
		TestSchema.apply();
		// The default is what is under test, so the configuration must hold no such row before the
		// address is built.
		assertNull(value("SELECT confvalue FROM ptrx_configuration WHERE confkey = 'VMWARE_API_URL'"));
		assertEquals("https://esx1.example/sdk/vim.wsdl", ESXiPasswordReset.getVmwareESXAPIURL("esx1.example"));
	}
}
