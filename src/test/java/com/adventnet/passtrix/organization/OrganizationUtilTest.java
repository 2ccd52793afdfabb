package com.adventnet.passtrix.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.passtrix.PMPThreadLocal;

import org.junit.jupiter.api.Test;

class OrganizationUtilTest {

    @Test
    void filterRunsItsCodeForTheGivenOrganizationOnly() throws Exception {
        PMPThreadLocal.setOrganization("1");
        Object seen = OrganizationUtil.doThisForGivenOrg(args -> PMPThreadLocal.getOrganization(), 5L);
        assertEquals("5", seen);
        assertEquals("1", PMPThreadLocal.getOrganization());
    }

    @Test
    void organizationIsPutBackWhenTheCodeFails() {
        PMPThreadLocal.setOrganization("1");
        assertThrows(IllegalStateException.class, () -> OrganizationUtil.doThisForGivenOrg(args -> {
            throw new IllegalStateException("boom");
        }, 7L));
        assertEquals("1", PMPThreadLocal.getOrganization());
    }

    @Test
    void skippingTheFilterIsUndoneAfterwards() throws Exception {
        PMPThreadLocal.setSkipOrganizationFilter(null);
        Object during = OrganizationUtil.doThisWhileSkippingOrganizationFilter(args -> PMPThreadLocal.getSkipOrganizationFilter());
        assertEquals("true", during);
        assertEquals(null, PMPThreadLocal.getSkipOrganizationFilter());
    }
}
