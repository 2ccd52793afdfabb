// Stand-in for the maker's web client framework: the transformer context of a table view's cell.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import java.util.Collections;
import java.util.Map;

/**
 * Adds to {@link TransformerContext} the renderer properties of the current column (set for the
 * view in the mappings file as {@code view.ViewName.column.ALIAS.NAME=value}).
 */
public class TableTransformerContext extends TransformerContext {

	private final TableViewModel tableViewModel;
	private Map<String, String> rendererProperties = Collections.emptyMap();

	public TableTransformerContext(ViewContext viewContext, TableViewModel tableViewModel) {
		super(viewContext);
		this.tableViewModel = tableViewModel;
	}

	public TableViewModel getTableViewModel() {
		return tableViewModel;
	}

	void setRendererProperties(Map<String, String> rendererProperties) {
		this.rendererProperties = rendererProperties;
	}

	public Map<String, String> getRendererProperties() {
		return rendererProperties;
	}
}
