/*
 * Hands the table controllers their redaction settings by reading them from PIIRedactConfig on
 * every call, so all views redact the same columns.
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.client.privacy.PIIRedactConfig;
import com.adventnet.persistence.DataAccessException;

import java.util.Properties;

/**
 * Helpers shared by the table controllers.
 */
public class PMPControllerUtil {

    /**
     * The columns the privacy settings redact in table views: "TABLE.COLUMN" = "true".
     */
    public static Properties getCustomRedactConfiguration(ViewContext vc) throws DataAccessException {
        return PIIRedactConfig.getRedactedColumns();
    }
}
