/*
 * Checks TOTPGenerator against known vectors for HmacSHA1 with a 30 s step and 8 digits, tests how
 * wide a time window verifyTOTP accepts, and expects bad parameters to be refused with a
 * GeneralSecurityException.
 */
package com.adventnet.passtrix.twofactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

class TOTPGeneratorTest {

    /** The RFC 6238 test secret "12345678901234567890", in Base32. */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    void codeIsAcceptedInItsTimeStepAndRefusedInAnother() throws Exception {
        // RFC 6238 vector: T = 59 s gives 94287082 with SHA1 and 8 digits.
        assertEquals("94287082", TOTPGenerator.generateTOTP(SECRET, "HmacSHA1", 30, 8, 59_000L));
        // 31 s is in the same 30 s step, 61 s in the next one, 121 s two steps on.
        assertTrue(TOTPGenerator.verifyTOTP(SECRET, "HmacSHA1", 30, 8, "94287082", 0, 31_000L));
        // The step is the time divided by 30 000 ms, rounded down: 59 000 and 31 000 give 1, 61
        // 000 gives 2 and 121 000 gives 4. With window 0 at step 2 only step 2 counts, so the
        // step-1 code is refused. With window 1, step 2 covers 1 to 3 and accepts, while step 4
        // covers 3 to 5 and refuses.
        assertFalse(TOTPGenerator.verifyTOTP(SECRET, "HmacSHA1", 30, 8, "94287082", 0, 61_000L));
        assertTrue(TOTPGenerator.verifyTOTP(SECRET, "HmacSHA1", 30, 8, "94287082", 1, 61_000L));
        assertFalse(TOTPGenerator.verifyTOTP(SECRET, "HmacSHA1", 30, 8, "94287082", 1, 121_000L));
        // RFC 6238 vector: T = 1111111109 s gives 07081804, with its leading zero.
        assertEquals("07081804", TOTPGenerator.generateTOTP(SECRET, "HmacSHA1", 30, 8, 1_111_111_109_000L));
    }

    @Test
    void badParametersAreRefused() {
        // A time step of 0 and an unknown MAC name are each refused; this overload takes no
        // explicit time.
        assertThrows(GeneralSecurityException.class, () -> TOTPGenerator.generateTOTP(SECRET, "HmacSHA1", 0, 6));
        assertThrows(GeneralSecurityException.class, () -> TOTPGenerator.generateTOTP(SECRET, "HmacMD9", 30, 6));
    }
}
