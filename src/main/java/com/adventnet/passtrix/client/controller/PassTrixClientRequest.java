/*
 * Immutable pair of a requested view name and the servlet request it came from, passed to the view
 * enum so it can build that view's model.
 */
package com.adventnet.passtrix.client.controller;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

public class PassTrixClientRequest {

    @Getter private final String viewName;
    @Getter private final HttpServletRequest httpServletRequest;

    public PassTrixClientRequest(String viewName, HttpServletRequest httpServletRequest) {
        this.viewName = viewName;
        this.httpServletRequest = httpServletRequest;
    }
}
