// Stand-in for the maker's web client framework: the controller of a table view drawn in the browser from its JSON.
package com.adventnet.client.components.table;

import com.adventnet.client.components.table.web.TableRetrieverAction;

/**
 * A table view whose rows the browser draws from {@link #getModelAsJSON}; the rows come from the
 * view's query as for {@link TableRetrieverAction}.
 */
public class CSRTableController extends TableRetrieverAction {
}
