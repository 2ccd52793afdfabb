/*
 * Defines the audit-row menu items as enum constants, each holding a menu id, an i18n title key,
 * an action name and an icon flag. getEnumFromMenuName turns an incoming menu id into a constant,
 * falling back to UNMAPPED. getMenuDetails then writes the shared display keys into the caller's
 * JSON and calls that constant's populateMenu for its own keys. The icon flag is a public mutable
 * field on the shared constants, and getMenuDetails rewrites it on one constant on every call, so
 * the value lasts across requests.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;

import java.util.Arrays;

import lombok.Getter;

import org.json.JSONObject;

public enum AuditMenuItem {
    OPEN_SUMMARY("OpenSummaryMenuItem", "java.ReportUtil.AuditSummary", "openAuditSlider", true) {
        @Override
        public void populateMenu(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception {
            // Rows can carry the id under either AUDITID or TaskAudit.TASKAUDITID; AUDITID wins
            // when both are present.
            Long auditId = (Long) transformerContext.getAssociatedPropertyValue("AUDITID");
            if (auditId == null) {
                auditId = (Long) transformerContext.getAssociatedPropertyValue("TaskAudit" + "." + "TASKAUDITID");
            }
            menuDetails.put("auditId", auditId);
            menuDetails.put("viewName", viewContext.getModel().getViewName());
        }
    },


    /**
     * Reads only AUDITID and sends it as taskAuditId, so the slider action shared with
     * VIEWRELATED_TASK_AUDIT_DETAILS gets the same key name.
     */
    VIEWRELATED_USER_RESOURCE_AUDIT_DETAILS("ViewRelatedResourceOrUserAuditDetailsMenuItem", "java.related.audit", "showTaskAuditDetailsSlider", true) {
        @Override
        public void populateMenu(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception {
            Long auditId = (Long) transformerContext.getAssociatedPropertyValue("AUDITID");
            // The dialog title comes from a different key than this constant's titleKey, which is
            // used only for the menu label.
            String title = I18NUserUtil.getI18NMsg("java.View.Resource.Audit.Details");
            JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(title);
            menuDetails.put("taskAuditId", auditId);
            menuDetails.put("viewName", viewContext.getModel().getViewName());
            menuDetails.put("dialogConfig", dialogConfig);
        }
    },

    VIEWRELATED_TASK_AUDIT_DETAILS("ViewRelatedTaskAuditDetailsMenuItem", "java.View.Task.Audit.Details", "showTaskAuditDetailsSlider", true)
    {
        @Override
        public void populateMenu(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception {
            Long taskAuditId = (Long) transformerContext.getAssociatedPropertyValue("TaskAudit" + "." + "TASKAUDITID");
            String title = I18NUserUtil.getI18NMsg("java.View.Task.Audit.Details");
            JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(title);
            menuDetails.put("taskAuditId", taskAuditId);
            menuDetails.put("viewName", viewContext.getModel().getViewName());
            menuDetails.put("dialogConfig", dialogConfig);
        }

    },

    /**
     * Fallback for ids that match no other constant; its empty id also means a lookup with ""
     * lands here.
     */
    UNMAPPED("", "", "", true) {
        @Override
        public void populateMenu(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception {
            // Do nothing
        }
    };

    @Getter
    private final String menuItemId, titleKey, action;
    /**
     * Not final: getMenuDetails rewrites this flag on VIEWRELATED_USER_RESOURCE_AUDIT_DETAILS,
     * while the other constants keep their constructor value of true.
     */
    public boolean iconStatus;

    AuditMenuItem(String menuItemId, String titleKey, String action, boolean iconStatus) {
        this.menuItemId = menuItemId;
        this.titleKey = titleKey;
        this.action = action;
        this.iconStatus = iconStatus;
    }

    public String getTitle() throws Exception {
        return I18NUserUtil.getI18NMsg(titleKey);
    }

    public boolean isIconStatus() {
        return iconStatus;
    }

    public abstract void populateMenu(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception;

    public final void getMenuDetails(JSONObject menuDetails, TransformerContext transformerContext, ViewContext viewContext) throws Exception {
        menuDetails.put("displayName", getTitle());
        menuDetails.put("emberActionName", getAction());
        // The title is placed inside single quotes of a JavaScript call string for the hover tip.
        menuDetails.put("onMouseOverMethod", "Tip('" + getTitle() + "',this);");
        menuDetails.put("onMouseOutMethod", "UnTip(this);");

        // In the two related-audit detail views the related-audit icon is hidden. isIconShown
        // reads this constant's own flag, so only VIEWRELATED_USER_RESOURCE_AUDIT_DETAILS changes
        // with the view, for example false in ViewUserTaskAuditDetails and true elsewhere.
        if ("ViewResourceTaskAuditDetails".equals(viewContext.getModel().getViewName()) || "ViewUserTaskAuditDetails".equals(viewContext.getModel().getViewName())) {
            VIEWRELATED_USER_RESOURCE_AUDIT_DETAILS.iconStatus = false;
            menuDetails.put("isIconShown", isIconStatus());
        } else {
            VIEWRELATED_USER_RESOURCE_AUDIT_DETAILS.iconStatus = true;
            menuDetails.put("isIconShown", isIconStatus());
        }

        // Runs after the shared keys are written, so constant-specific keys are added on top of
        // them.
        populateMenu(menuDetails, transformerContext, viewContext);
    }

    public static AuditMenuItem getEnumFromMenuName(String menuName) {
        // A null or unknown menuName matches nothing and returns UNMAPPED. Ids are unique, so
        // findFirst picks the single match.
        return Arrays.stream(AuditMenuItem.values()).filter(view -> view.getMenuItemId().equals(menuName)).findFirst().orElse(AuditMenuItem.UNMAPPED);
    }

}
