// Stand-in for the maker's persistence framework: rows of several tables (as read by a query, or built
// by the code) with the changes to write back.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface DataObject extends Cloneable, Serializable {

    boolean containsTable(String tableName);

    boolean isEmpty();

    int size(String tableName);

    List<String> getTableNames();

    Iterator<Row> getRows(String tableName) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

    /** Rows of the table that the row (of the same table: as a pattern of the values set; of another: by join) matches. */
    Iterator<Row> getRows(String tableName, Row row) throws DataAccessException;

    Stream<Row> getRowsAsStream(String tableName) throws DataAccessException;

    Stream<Row> getRowsAsStream(String tableName, Criteria criteria) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getRow(String tableName, Row row) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Row getFirstRow(String tableName, Row row) throws DataAccessException;

    Row getLastRow(String tableName) throws DataAccessException;

    Row findRow(Row row) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    /** The value at the column's position (from 1) in the first row of the table. */
    Object getFirstValue(String tableName, int columnIndex) throws DataAccessException;

    /** The column's values over the rows of the table. */
    Iterator<Object> get(String tableName, String columnName) throws DataAccessException;

    /** The first row of the table joined (by the join's condition) to a row the criteria picks. */
    Row getRow(String tableName, Criteria criteria, Join join) throws DataAccessException;

    /** The value of the column at the position (from 1) of the first row the criteria picks. */
    Object getValue(String tableName, int columnIndex, Criteria criteria) throws DataAccessException;

    Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

    Object getValue(String tableName, String columnName, Row row) throws DataAccessException;

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    void deleteRows(String tableName, Row row) throws DataAccessException;

    void set(String tableName, String columnName, Object value) throws DataAccessException;

    void sortRows(String tableName, SortColumn... sortColumns) throws DataAccessException;

    DataObject getDataObject(List tableNames, Row row) throws DataAccessException;

    /** The rows of the table the criteria picks, with the rows joined to them. */
    DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException;

    void merge(DataObject dataObject) throws DataAccessException;

    void append(DataObject dataObject) throws DataAccessException;

    DataObject diff(DataObject newDataObject) throws DataAccessException;

    List<ActionInfo> getOperations();

    Iterator<Row> getAddedRows(String tableName);

    Object clone();
}
