/*
 * Builds the table query for the password-rule list view. It first adds a constant column carrying
 * the default rule to a copy of the superclass query. It then adds a computed column that turns
 * each rule's STRENGTH score into a localized label, before the superclass applies its own
 * criteria.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;

import java.util.logging.Logger;

public class PasswordRuleViewContorller extends CSRTableControllerImpl implements WebConstants {

    Logger log = Logger.getLogger(OrganizationListViewController.class.getName());// No I18N

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        // Adds the extra column to a clone, not to the object the superclass returned.
        SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
        String defRule = PersistenceHandler.getDefaultRule();
        // Each row gets the same DEF_RULE value, passed as the sole argument of the DUMMY_COL
        // function.
        Column defRuleColumn = Column.createFunction("DUMMY_COL", new Object[]{defRule});
        defRuleColumn.setType(1);
        defRuleColumn.setColumnAlias("DEF_RULE");
        query.addSelectColumn(defRuleColumn);
        return query;
    }
    
    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        try {              
            Column strengthCol = Column.getColumn("Ptrx_PasswordRule", "STRENGTH");
            // strength thresholds: each criteria matches values at or above the given score
            Criteria hard = new Criteria(strengthCol, 123, 4);
            Criteria strong = new Criteria(strengthCol, 102, 4);
            Criteria medium = new Criteria(strengthCol, 51, 4);
            // Branches are tested in the order they are added, so the thresholds run from highest
            // to lowest. A score of 110 misses hard (123), meets strong (102) and is labelled
            // strong. A score below 51 falls through to the weak else value.
            CaseExpression strength = new CaseExpression("STRENGTH");
            strength.addWhen(hard, I18NUserUtil.getMsg("java.passwordruleview.hard"));
            strength.addWhen(strong, I18NUserUtil.getMsg("java.passwordruleview.strong"));
            strength.addWhen(medium, I18NUserUtil.getMsg("java.passwordruleview.medium"));
            strength.elseVal(I18NUserUtil.getMsg("java.passwordruleview.weak"));
            query.addSelectColumn(strength);
            //need to add criteria for default rule
            super.setCriteria(query, viewCtx);
        } catch (Exception e) {
            // setCriteria declares no checked exceptions, so lookup or query errors are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
