/*
 * Holds one node of a tree of templates. Each node has a parent link, a child list, and the
 * template's name, variant, owner, description, job name and request date, all read and written
 * through plain getters and setters.
 */
package com.lanvovik.core.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class TemplateModel {

    public TemplateModel parent;
    /**
     * getChildren returns this same list. The constructor does not register the node with its
     * parent.
     */
    public ArrayList<TemplateModel> child = new ArrayList<TemplateModel>();
    public Date reqdate = null;
    public String variant = null;
    public String ownedby = null;
    public String description = null;
    public String jobname = null;
    public String templateName = "";
    /**
     * The character class matches a single literal vertical bar, instead of treating "|" as regex
     * alternation.
     */
    String styleDelimiter1 = "[|]";
    Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter1);
    /**
     * The pattern gives the full day name, short month, day, year and 24-hour time, with
     * milliseconds padded to at least two digits. Each instance holds its own formatter.
     */
    SimpleDateFormat dtfmt = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:ss.SS");

    public TemplateModel(TemplateModel parent) {
        this.parent = parent;
    }

    public String getVariant() {
        return variant;
    }

    public String getOwnedby() {
        return ownedby;
    }

    public String getDescription() {
        return description;
    }

    public String getJobname() {
        return jobname;
    }

    public Date getReqdate() {
        return reqdate;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setOwnedby(String ownedby) {
        this.ownedby = ownedby;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public void setReqdate(Date reqdate) {
        this.reqdate = reqdate;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public TemplateModel getParent() {
        return parent;
    }

    public List<TemplateModel> getChildren() {
        return child;
    }

}
