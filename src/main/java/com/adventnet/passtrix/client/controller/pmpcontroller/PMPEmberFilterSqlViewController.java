package com.adventnet.passtrix.client.controller.pmpcontroller;

/**
 * SQL-backed Ember table whose views carry filters in their SQL variables.
 */
public class PMPEmberFilterSqlViewController extends PMPEmberSqlViewController {
}
