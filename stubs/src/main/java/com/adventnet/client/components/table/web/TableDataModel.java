// Stand-in for the maker's web client framework: the rows of one page of a table view.
package com.adventnet.client.components.table.web;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The values read by a table view's query: column names are the select columns' aliases.
 */
public class TableDataModel extends AbstractTableModel implements TableNavigatorModel {

	private static final long serialVersionUID = 1L;

	private final List<String> columnNames;
	private final List<Object[]> rows;
	private final long totalRecords;
	private final long startIndex;
	private final int pageLength;

	public TableDataModel(List<String> columnNames, List<Object[]> rows, long totalRecords, long startIndex, int pageLength) {
		this.columnNames = columnNames;
		this.rows = rows;
		this.totalRecords = totalRecords;
		this.startIndex = startIndex;
		this.pageLength = pageLength;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	Object[] getRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	/** The value at the row and column; null for a column index below 0. */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return columnIndex < 0 ? null : rows.get(rowIndex)[columnIndex];
	}

	@Override
	public long getTotalRecordsCount() {
		return totalRecords;
	}

	@Override
	public long getStartIndex() {
		return startIndex;
	}

	@Override
	public int getPageLength() {
		return pageLength;
	}
}
