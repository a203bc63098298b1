/*
 * Holds one node of a tree of started-task records. Each node keeps a link to its parent, a list
 * of children and string fields describing the task and its connection. toString walks the parent
 * links to build a dotted path of counter values. A map of extra serializable properties is
 * created lazily and guarded by the instance lock.
 */
package com.lanvovik.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StcModel {

    public StcModel      parent;
    /**
     * getChildren returns this same list, so children added through either one land in one place.
     * The constructor does not add this node to its parent's list.
     */
    public ArrayList<StcModel> child    = new ArrayList<StcModel>();

    public String        jobname;
    public String        stcid;
    public String        connstcid;
    public String        spxgname;
    public String        systemname;
    public String        apar         = "";
    public String        dtstart;
    public String        tmstart;
    public String        dsnhlq;
    public String        modellevel;
    public String        version;
    public boolean       isRemoteStc  = false;
    public String        connectionid = "";
    public String        connectionname = "";
    public String        servername = "";
    public String        portname = "";
    public int           counter;

    public StcModel(StcModel parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Recurses up to the root, which prints as "Item " plus its counter. For example, a root
        // with counter 1 gives "Item 1", and its child with counter 3 gives "Item 1.3".
        String result = "Item ";
        if (parent != null) {
            result = parent.toString() + ".";
        }
        result += counter;
        return result;
    }

    public List<StcModel> getChildren() {
        return child;
    }

    public String getStcid() {
        return stcid;
    }

    public String getConnStcid() {
        return connstcid;
    }

    public String getJobname() {
        return jobname;
    }

    public String getSpxgname() {
        return spxgname;
    }

    public String getSystemname() {
        return systemname;
    }

    public boolean getIsRemoteStc() {
        return isRemoteStc;
    }

    public void setStcid(String stcid) {
        this.stcid = stcid;
    }

    public void setConnStcid(String connstcid) {
        this.connstcid = connstcid;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public void setSpxgname(String spxgname) {
        this.spxgname = spxgname;
    }

    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }

    public void setIsRemoteStc(boolean isRemoteStc) {
        this.isRemoteStc = isRemoteStc;
    }

    /**
     * Stays null until the first setProperty call. Both accessors synchronize on this instance.
     */
    private Map<String, Serializable> properties;

    public synchronized Map<String, Serializable> getProperties()
    {
        // Callers get either a copy or an immutable empty map, so changes to the returned map
        // never reach the stored properties.
        if (properties == null)
            return Collections.emptyMap();
        else
            return new HashMap<String, Serializable>(properties);
    }

    public synchronized void setProperty(String key, Serializable value)
    {
        if (properties == null)
            properties = new HashMap<String, Serializable>();
        properties.put(key, value);
    }

}
