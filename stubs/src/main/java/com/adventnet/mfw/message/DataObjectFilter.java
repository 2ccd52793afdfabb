// Stand-in for the maker's server framework: lets through only data changes of the listed tables.
package com.adventnet.mfw.message;

import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataObjectFilter
{
	private final List<String> tableList = new ArrayList<>();

	public void setTableList(List tableList)
	{
		this.tableList.clear();
		for (Object table : tableList)
		{
			this.tableList.add(String.valueOf(table));
		}
	}

	public List<String> getTableList()
	{
		return tableList;
	}

	/**
	 * An OperationInfo passes when its data object holds rows of a listed table or changed some
	 * (a deleted row is no longer held); a collection of them passes when one does. Anything else
	 * does not pass.
	 */
	public boolean accept(Object message)
	{
		if (message instanceof OperationInfo)
		{
			DataObject dobj = ((OperationInfo) message).getDataObject();
			if (dobj == null)
			{
				return false;
			}
			for (String table : tableList)
			{
				try
				{
					if (dobj.containsTable(table) || changed(dobj, table))
					{
						return true;
					}
				}
				catch (Exception ex)
				{
					return false;
				}
			}
			return false;
		}
		if (message instanceof Collection)
		{
			for (Object item : (Collection<?>) message)
			{
				if (accept(item))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static boolean changed(DataObject dobj, String table)
	{
		for (ActionInfo op : dobj.getOperations())
		{
			if (op.getValue() instanceof Row && table.equalsIgnoreCase(op.getValue().getTableName()))
			{
				return true;
			}
		}
		return false;
	}
}
