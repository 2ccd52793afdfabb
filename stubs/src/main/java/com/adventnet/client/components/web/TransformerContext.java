// Stand-in for the maker's web client framework: what a transformer sees of the cell (or menu item) it renders.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The current row of a view's data, the column (property) being rendered and the attributes the
 * transformer fills for it ({@code VALUE}, {@code ACTUAL_VALUE}, {@code CSS}, …).
 */
public class TransformerContext {

	protected final ViewContext viewContext;
	protected List<String> propertyNames;
	protected Object[] rowValues;
	protected int rowIndex = -1;
	protected String propertyName;
	protected String displayName;
	protected Row columnConfigRow;
	protected HashMap<String, Object> renderedAttributes = new HashMap<>();

	public TransformerContext(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/** Points the context at a row (its values in the order of the property names). */
	public void setRow(List<String> propertyNames, Object[] rowValues, int rowIndex) {
		this.propertyNames = propertyNames;
		this.rowValues = rowValues;
		this.rowIndex = rowIndex;
	}

	/** Points the context at a column of the current row and clears what was rendered before. */
	public void setProperty(String propertyName, String displayName, Row columnConfigRow) {
		this.propertyName = propertyName;
		this.displayName = displayName;
		this.columnConfigRow = columnConfigRow;
		this.renderedAttributes = new HashMap<>();
	}

	public ViewContext getViewContext() {
		return viewContext;
	}

	public HttpServletRequest getRequest() {
		return viewContext.getRequest();
	}

	/** Index of the current row from 0, or -1 while a header is rendered. */
	public int getRowIndex() {
		return rowIndex;
	}

	/** Alias of the column being rendered. */
	public String getPropertyName() {
		return propertyName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The column's ACColumnConfiguration row, or null when the view configures none. */
	public Row getColumnConfigRow() {
		return columnConfigRow;
	}

	/** The value of the column being rendered in the current row. */
	public Object getPropertyValue() {
		return getAssociatedPropertyValue(propertyName);
	}

	/**
	 * The value of the named column (its alias, or {@code Table.COLUMN}) in the current row; null
	 * when the row has no such column.
	 */
	public Object getAssociatedPropertyValue(String name) {
		int i = indexOf(name);
		return i < 0 || rowValues == null ? null : rowValues[i];
	}

	/** Like {@link #getAssociatedPropertyValue}, matching the name without regard to case. */
	public Object getAssociatedIndexedValue(String name) {
		if (propertyNames == null || rowValues == null) {
			return null;
		}
		int i = indexOf(name);
		if (i < 0) {
			for (int j = 0; j < propertyNames.size(); j++) {
				if (propertyNames.get(j).equalsIgnoreCase(name)) {
					return rowValues[j];
				}
			}
		}
		return i < 0 ? null : rowValues[i];
	}

	private int indexOf(String name) {
		if (propertyNames == null || name == null) {
			return -1;
		}
		int i = propertyNames.indexOf(name);
		if (i < 0 && name.indexOf('.') > 0) {
			i = propertyNames.indexOf(name.substring(name.indexOf('.') + 1));
		}
		return i;
	}

	/** What the transformer has rendered for the current cell. */
	public HashMap<String, Object> getRenderedAttributes() {
		return renderedAttributes;
	}
}
