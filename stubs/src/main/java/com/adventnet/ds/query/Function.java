// Stand-in for the maker's persistence framework: a function over columns or values, used as a column.
package com.adventnet.ds.query;

public class Function extends Column {

    private static final long serialVersionUID = 1L;

    Function() {
    }

    public String getFunctionName() {
        return functionName;
    }

    public Object[] getFunctionArguments() {
        return functionArgs.clone();
    }
}
