package com.adventnet.passtrix.client.action;

/**
 * The action that adds (or edits) a resource, under the name its neighbours log with: the work is
 * that of AddResourceDetailsAction.
 */
public class AddResourceAction extends AddResourceDetailsAction {
}
