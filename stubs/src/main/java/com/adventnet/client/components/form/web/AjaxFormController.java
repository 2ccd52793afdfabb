// Stand-in for the maker's web client framework: the controller of a form view submitted by a page script.
package com.adventnet.client.components.form.web;

import com.adventnet.client.view.web.DefaultViewController;

/**
 * A form view: its data is whatever {@link #updateViewModel} sets, and its submission reaches
 * {@link #processViewEvent}, which answers with
 * {@link com.adventnet.client.view.web.WebViewAPI#sendResponse}.
 */
public class AjaxFormController extends DefaultViewController {
}
