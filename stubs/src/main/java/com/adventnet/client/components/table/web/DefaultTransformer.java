// Stand-in for the maker's web client framework: the transformer of a table column that shows the value as it is.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.sql.Types;
import java.util.Map;

public class DefaultTransformer implements ColumnTransformer {

	/** Hides a column whose configuration row says VISIBLE = false. */
	@Override
	public boolean canRenderColumn(TransformerContext context) throws Exception {
		if (context.getColumnConfigRow() == null) {
			return true;
		}
		Object visible;
		try {
			visible = context.getColumnConfigRow().get("VISIBLE");
		} catch (RuntimeException e) {
			return true;
		}
		return !Boolean.FALSE.equals(visible) && !"false".equals(String.valueOf(visible));
	}

	@Override
	public void renderHeader(TransformerContext context) {
		String title = context.getDisplayName() != null ? context.getDisplayName() : context.getPropertyName();
		context.getRenderedAttributes().put("VALUE", title);
	}

	/**
	 * VALUE is the cell's text ("" for null) and ACTUAL_VALUE the value itself; ICON is the ICON of
	 * the column's configuration row, when it has one.
	 */
	@Override
	public void renderCell(TransformerContext context) throws Exception {
		Object value = context.getPropertyValue();
		Map<String, Object> attrs = context.getRenderedAttributes();
		attrs.put("VALUE", value == null ? "" : String.valueOf(value));
		attrs.put("ACTUAL_VALUE", value);
		Object icon = context.getColumnConfigRow() == null ? null : context.getColumnConfigRow().get("ICON");
		if (icon != null) {
			attrs.put("ICON", icon);
		}
	}

	/**
	 * Text columns match on the value anywhere ({@code *value*}, ignoring case, for LIKE); other
	 * columns compare the value converted to the column's type.
	 */
	@Override
	public Criteria formCriteria(Column column, String value, int comparator, int sqlType) throws Exception {
		switch (sqlType) {
			case Types.BIGINT:
				return new Criteria(column, Long.valueOf(value.trim()), comparator);
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return new Criteria(column, Integer.valueOf(value.trim()), comparator);
			case Types.BOOLEAN:
			case Types.BIT:
				return new Criteria(column, Boolean.valueOf(value.trim()), comparator);
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.DECIMAL:
				return new Criteria(column, Double.valueOf(value.trim()), comparator);
			default:
				return new Criteria(column, comparator == QueryConstants.LIKE ? "*" + value + "*" : value, comparator, false);
		}
	}

	/**
	 * A renderer property of the current column (e.g. the message key shown for a status value).
	 *
	 * @param isRequired when true, a missing property is an error rather than null
	 */
	protected String getRequiredRendererProps(String name, TableTransformerContext context, boolean isRequired) {
		String value = context.getRendererProperties().get(name);
		if (value == null && isRequired) {
			throw new IllegalStateException("Renderer property " + name + " missing for column " + context.getPropertyName());
		}
		return value;
	}
}
