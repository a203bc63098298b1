/*
 * Declares version-dependent settings and checks: boolean tests keyed by server, report
 * destination, report type, request type, version string or field name, alongside request formats
 * and sizes, a job name length and a message text for callers to query before acting.
 */
package com.lanvovik.core.internal;

public interface IVersionCompatibilityExtension {
    public String[] getPluginVersion();
    
    public boolean chkDownloadReports();
    public boolean chkReportControlCards(String server, String reportDest);
    public boolean chkReportOptions(String server, String reportDest, String reportType);
    
    public String getMessageText();

    public String getReqDecFmt();
    public String getReqDefaultSize();
    public int getReqByteBufSize();
    public boolean chkIsMultiAddr(String server, String apaRequest);
    public boolean filterStc(String reqTyp);
    public boolean chkObsViewAction(String reqTyp);
    
    public boolean chkNewField(String version);
    public int getJobNameSize();
    public boolean isValidObsField(String field);
    public boolean chkZosTemplates();

}
