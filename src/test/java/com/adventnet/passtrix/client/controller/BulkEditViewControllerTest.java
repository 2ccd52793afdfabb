package com.adventnet.passtrix.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.junit.jupiter.api.Test;

class BulkEditViewControllerTest {

    @Test
    void aFieldShowsOnlyTheValueAllSelectedResourcesShare() throws Exception {
        DataObject resources = new WritableDataObject();
        for (long id = 1; id <= 2; id++) {
            Row row = new Row("Ptrx_Resource");
            row.set("RESOURCEID", id);
            row.set("DEPARTMENT", "Finance");
            row.set("LOCATION", id == 1 ? "Chennai" : "Austin");
            resources.addRow(row);
        }
        assertEquals("Finance", BulkEditViewController.commonValue(resources, "Ptrx_Resource", "DEPARTMENT"));
        assertEquals("", BulkEditViewController.commonValue(resources, "Ptrx_Resource", "LOCATION"), "mixed values are left empty");
        assertEquals("", BulkEditViewController.commonValue(resources, "Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
    }
}
