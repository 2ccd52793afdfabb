package com.adventnet.passtrix.client.controller;

/**
 * The controller of the user share tables (ResourceToUserSharedFilterTable,
 * AccountToUserSharedFilterTable, ResourceGroupToUserSharedFilterTable), under the name the user
 * list controllers log with: their queries are built by CSRTableQueryController.
 */
public class UserSharedFilterController extends CSRTableQueryController {
}
