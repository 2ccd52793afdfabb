package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import java.util.Map;

public class PMPAPIUtils
{
    /**
     * Builds the listing filter from the view's OS-type condition and an optional column search.
     */
    private static Criteria getQueryCriteria(
        final String derivedTableName,
        final String viewType,
        final String searchType,
        final String searchColumn,
        final String searchValue
    )
        throws Exception
    {
        // Query criteria for Windows RDP or Linux SSH views
        Criteria rdpCriteria = null;
        if (
            "WINDOWSRDPPASSWORD".equals(viewType)
            || "LINUXSSHPASSWORD".equals(viewType)
        )
        {
            if ("WINDOWSRDPPASSWORD".equals(viewType))
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "WindowsRDP", false
                );
            }
            else
            {
                // Only LINUXSSHPASSWORD reaches here, since the outer test admits just two view
                // types.
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "LinuxSSH", false
                );
            }
        }

        // query criteria for search
        Criteria searchCriteria = null;
        // "ALL" is kept out of this branch so a whole-row search goes to the next branch, which
        // ignores searchType; with a null searchType and any other column, no search filter is
        // built.
        if (
            searchType != null
            && searchColumn != null
            && ! "ALL".equals(searchColumn)
        )
        {
            searchCriteria = PMPAPIPasswordUtil.getSearchCriteria(
                derivedTableName, searchType, searchColumn, searchValue
            );
        }
        else if ("ALL".equals(searchColumn))
        {
            searchCriteria = PMPUtils.getSearchCriteriaTemp(
                derivedTableName, searchValue
            );
        }

        // The result is null when the view type is neither RDP nor SSH and no search applies, so
        // callers must handle a missing filter.
        searchCriteria = searchCriteria != null
            ? searchCriteria.and(rdpCriteria)
            : rdpCriteria;

        return searchCriteria;
    }

    /**
     * Applies the same view filter to a caller-supplied criteria; with null input only the view
     * filter is returned, which is null for other view types.
     */
    private static Criteria getQueryCriteria(
        final String derivedTableName,
        final String viewType,
        final Criteria inputCriteria
    )
        throws Exception
    {
        // Query criteria for Windows RDP or Linux SSH views
        Criteria rdpCriteria = null;
        if (
            "WINDOWSRDPPASSWORD".equals(viewType)
            || "LINUXSSHPASSWORD".equals(viewType)
        )
        {
            if ("WINDOWSRDPPASSWORD".equals(viewType))
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "WindowsRDP", false
                );
            }
            else
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "LinuxSSH", false
                );
            }
        }

        Criteria queryCriteria = rdpCriteria;

        if (
            inputCriteria != null
        )
        {
            queryCriteria = inputCriteria.and(rdpCriteria);
        }

        return queryCriteria;
    }

    public static Map<String, Object> getResourceAccountListforApi(
        final Long userId,
        final String viewType,
        final Long resourceId,
        final Long grpId,
        final int startIndex,
        final int limit,
        final String searchType,
        final String searchColumn,
        final String searchValue
    )
    throws Exception
    {
        // Passes null as the final argument; every other value goes through unchanged.
        return getResourceAccountListforApi(
            userId,
            viewType,
            resourceId,
            grpId,
            startIndex,
            limit,
            searchType,
            searchColumn,
            searchValue,
            null
        );
    }
}
