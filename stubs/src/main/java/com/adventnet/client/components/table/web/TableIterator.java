// Stand-in for the maker's web client framework: walks the rows and shown columns of a table view, rendering each cell.
package com.adventnet.client.components.table.web;

import java.util.List;

/**
 * A cursor over the rows and the shown columns of a {@link TableViewModel};
 * {@link #initTransCtxForCurrentCell} renders the cell under the cursor into the model's
 * {@link TableTransformerContext}.
 */
public class TableIterator {

	private final TableViewModel model;
	private int row = -1;
	private int column = -1;

	TableIterator(TableViewModel model) {
		this.model = model;
	}

	/** Back before the first row and the first column. */
	public void reset() {
		row = -1;
		column = -1;
	}

	public boolean nextRow() {
		if (row + 1 >= model.getTableModel().getRowCount()) {
			return false;
		}
		row++;
		return true;
	}

	public boolean nextColumn() {
		if (column + 1 >= model.getColumns().size()) {
			return false;
		}
		column++;
		return true;
	}

	/** Moves the column cursor; -1 is before the first column. */
	public void setCurrentColumn(int column) {
		this.column = column;
	}

	/**
	 * Renders the current cell: the column's header for {@code "HEADER"}, else the cell of the
	 * current row. A transformer failure leaves the plain value.
	 */
	public void initTransCtxForCurrentCell(String type) {
		List<TableViewModel.ViewColumn> columns = model.getColumns();
		TableViewModel.ViewColumn col = columns.get(column);
		TableTransformerContext ctx = model.getTableTransformerContext();
		boolean header = "HEADER".equalsIgnoreCase(type) || row < 0;
		ctx.setRow(model.getTableModel().getColumnNames(), header ? null : model.getTableModel().getRow(row), header ? -1 : row);
		model.prepare(col);
		try {
			if (header) {
				col.transformer.renderHeader(ctx);
			} else {
				col.transformer.renderCell(ctx);
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(TableIterator.class.getName()).log(java.util.logging.Level.WARNING, "Cannot render " + col.alias, e);
			Object v = header ? col.displayName : ctx.getPropertyValue();
			ctx.getRenderedAttributes().put("VALUE", v == null ? "" : String.valueOf(v));
		}
	}
}
