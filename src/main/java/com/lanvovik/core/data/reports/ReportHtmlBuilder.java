package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.regex.Pattern;

public class ReportHtmlBuilder
{

File outputFile;
PrintStream work;

public String[] tokens;

String tabDelimiter = "[\t]";			//regular expression for pattern
String styleStringDelimiter = "[,]";	//regular expression for pattern
String styleElementDelimiter = "[|]";	//regular expression for pattern

Pattern tabPattern = Pattern.compile(tabDelimiter);
Pattern styleStringPattern = Pattern.compile(styleStringDelimiter);
Pattern styleElementPattern = Pattern.compile(styleElementDelimiter);

StringBuilder htmlreport = new StringBuilder();

String buildtype = "";
String BUILDTYPE_STRING = "string";
String BUILDTYPE_FILE = "file";

String reportPath = "";
String rptid = "";
String rpttitle = "";
String rptsuffix = "-active";
String htmlfname = "";

public static void main (String[] args) 
{
	try{
			ReportHtmlBuilder htmlgen = new ReportHtmlBuilder();		
			htmlgen.rptsuffix = "-base0";
			htmlgen.buildHtmlFile("C:\\eclipseApaWorkspace3.5\\runtime-apasandbox.product\\apaReports\\SST\\5684\\en_US\\", "s01", "-active", "s01.html", "S01 Report");			
		    }
		    catch( java.lang.OutOfMemoryError oem){
		        System.out.println("ReportHtmlBuilder main processReport out of memory exception " + oem);
		    }	
		    catch( java.lang.Exception ex){
		    	System.out.println("ReportHtmlBuilder main processReport exception xx " + ex);
	        }
}

public String buildHtmlString(String reportPath, String rptid, String rptsuffix, String htmlfname, String rpttitle) throws java.lang.Exception, IOException, OutOfMemoryError 
{
	this.reportPath = reportPath;
	this.rptid = rptid;
	this.rptsuffix = rptsuffix;
	this.htmlfname = htmlfname;
	this.rpttitle = rpttitle;
	this.buildtype = BUILDTYPE_STRING;
	htmlreport.setLength(0);

	// processReport logs its errors and passes them on to the caller
	processReport();

	return htmlreport.toString();
}


public void buildHtmlFile(String reportPath, String rptid, String rptsuffix, String htmlfname, String rpttitle) throws java.lang.Exception, IOException, OutOfMemoryError 
{
	this.reportPath = reportPath;
	this.rptid = rptid;
	this.rptsuffix = rptsuffix;
	this.htmlfname = htmlfname;
	this.rpttitle = rpttitle;
	this.buildtype = BUILDTYPE_FILE;
	
	//create charset UTF-8 file for html output
	work = null;
    outputFile = new File(reportPath + htmlfname);
    String outputPath = outputFile.getAbsolutePath( );
    try{
    		work = new PrintStream(new FileOutputStream(outputPath),true, "UTF-8");

         }
     catch(IOException e){
    	 throw(e);
     }      

    
    try{
		 processReport();
	    }
	    catch( OutOfMemoryError oem)
	    {
	        throw(oem);
	    }
	    catch( IOException e)
	    {
	    	throw(e);
        }
	    catch( Exception e)
	    {
    		throw(e);
        }
	    finally
	    {
    try{  
    	work.flush();
    	work.close();
     }
     catch(Exception e){
     }
	    }
}

private void processReport() throws java.lang.Exception, IOException, OutOfMemoryError 
{
    String inputLine = null;

    try{
	    //get input file
	    File inputFile = new File(reportPath + rptid + rptsuffix + ".txt");

    	BufferedReader brStyle;
    	brStyle=new BufferedReader(new InputStreamReader(new FileInputStream(inputFile),"UTF-8"));
    	try {

    	//write beginning of html file
    	writeHTMLStart();

	    while ((inputLine = brStyle.readLine()) != null)
	    {
			parseLine(inputLine);
	    }

    	//write end of html file
    	writeHTMLEnd();
    	} finally {
		brStyle.close();
    	}
		inputFile = null;
    
    }
    catch( java.lang.OutOfMemoryError oem){
    	String logstr = "ReportHtmlBuilder - processReport:  Out of Memory exception. inputLine: " + inputLine + ". " + oem;
		System.out.println("ReportHtmlBuilder - " + logstr);
		CorePlugin.getDefault().log.error(logstr);
		throw(oem);
    }
    catch( IOException e){
    	String logstr = "ReportHtmlBuilder - processReport:  IO exception. inputLine: " + inputLine + ". " + e;
		System.out.println("ReportHtmlBuilder - " + logstr);
		CorePlugin.getDefault().log.error(logstr);
        throw(e);
        }
    catch( java.lang.Exception e){
    	String logstr = "ReportHtmlBuilder - processReport:  Exception. inputLine: " + inputLine + ". " + e;
    	System.out.println("ReportHtmlBuilder - " + logstr);
    	CorePlugin.getDefault().log.error(logstr);
		throw(e);
    }
    
}
//////////////////////////////////////////////////////////////////////////////////

private void parseLine(String inputLine) throws java.lang.Exception, OutOfMemoryError
{
	    tokens = tabPattern.split(inputLine);	
	    if (tokens.length < 6)
	    {
	    	writeHTMLDetail("");
	    	return;
	    }
	    String content = tokens[5];
	    String style = tokens[4];
	        
	    // break down the style string based on the comma	    
		String[] styleElement = null;
		Integer[] start = new Integer[100];
		Integer[] end = new Integer[100];
		String[] color = new String[100];
		String[] backgroundColor = new String[100];
		String[] underLine = new String[100];
		
		int k = 0;
		int numberOfTags = 0;
		
		String[] styleArray = styleStringPattern.split(style);

		for(int i=0;i<styleArray.length;i++)
		{
			styleStringPattern.split(styleArray[i]);
			if (styleArray[i].indexOf("|") >0)
			{
				styleElement = styleElementPattern.split(styleArray[i], -1);
				start[k] = Integer.parseInt(styleElement[0]);
				end[k] = Integer.parseInt(styleElement[1]);
				color[k] = styleElement[2];
				backgroundColor[k] = styleElement[3];
				underLine[k] = styleElement[4];
				k++;
				numberOfTags = k;
			}
			
		}
				
		StringBuffer strbuf = new StringBuffer(content);
		
		// \u0001 and \u0002 stand in for '<' and '>' until the content has been escaped
		String startTag = "";
		String endTag = "\u0001" + "/span" + "\u0002";
		String newClass = "";
		
		int modLength = 0;
		
		if (numberOfTags > 0)
		{
			for (int w=0;w<numberOfTags;w++)
			{			
				if (underLine[w].equals("true"))
					newClass = color[w] + "UL";
				else if (color[w].equals(""))
						newClass = backgroundColor[w] + "BK";
				else newClass=color[w];
				
				startTag = "\u0001" + "span class=" + "\"" + newClass + "\"" + "\u0002";
				
				strbuf.insert(start[w]+modLength, startTag);
				modLength = modLength + startTag.length();
			    strbuf.insert(start[w] + end[w] + modLength, endTag);
			    modLength = modLength + endTag.length();
			}
		}
	
		String htmlString = strbuf.toString();
		htmlString = htmlString.replaceAll("&", "&amp;");
		htmlString = htmlString.replaceAll("<", "&lt");
		htmlString = htmlString.replaceAll(">", "&gt");
		htmlString = htmlString.replaceAll(String.valueOf((char)0x01), "<");
		htmlString = htmlString.replaceAll(String.valueOf((char)0x02), ">");
		
		writeHTMLDetail(htmlString);  
}

//////////////////////////////////////////////////////////////////////////////////

public void writeHTMLStart ()
{
    Messages.getString("ObservationReports.Html.FontName");		
    Messages.getString("ObservationReports.Html.FontHeight");		

    if (System.getProperty("os.name").toLowerCase().startsWith("linux"))			
    {
    	Messages.getString("ObservationReports.Html.FontName.Linux");		
    	Messages.getString("ObservationReports.Html.FontHeight.Linux");		
    }
    else if (System.getProperty("os.name").toLowerCase().startsWith("mac"))			
       	{
       		Messages.getString("ObservationReports.Html.FontName.Mac");		
       		Messages.getString("ObservationReports.Html.FontHeight.Mac");		
       	}
				
	String outputLine = "";
	outputLine += "<html>";
	outputLine += "<head>";
	outputLine += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
	outputLine += "<title>" + rpttitle + "</title>"; 
	outputLine += "<style>" + '\n';
	outputLine += "body {";
	outputLine += "	font-family: Lucida Console, Courier, monospace; font-size:13px;";
	outputLine += "}";
	
	outputLine += ".g {color: #228B22}";
	outputLine += ".b {color: #0000E1}";
	outputLine += ".gr  {color: #E0E0E0}";
	outputLine += ".t {color: #00A0A8}";
	outputLine += ".bl {color: #000000}";
	outputLine += ".y {color: #FFB90F}";
	outputLine += ".r {color: #EE6363}";
	outputLine += ".p {color: #FFB6C1}";

	outputLine += ".gUL {color: #228B22; text-decoration:underline}";
	outputLine += ".bUL {color: #0000E1; text-decoration:underline}";
	outputLine += ".grUL  {color: #E0E0E0; text-decoration:underline}";
	outputLine += ".tUL {color: #00A0A8; text-decoration:underline}";
	outputLine += ".blUL {color: #000000; text-decoration:underline}";
	outputLine += ".yUL {color: #FFB90F; text-decoration:underline}";
	outputLine += ".rUL {color: #EE6363; text-decoration:underline}";
	outputLine += ".pUL {color: #FFB6C1; text-decoration:underline}";
	
	outputLine += ".gBK {background-color: #228B22}";
	outputLine += ".tBK {background-color: #00A0A8}";
	outputLine += ".lpBK {background-color: #FFB6C1}";
	
	outputLine += ".rpttitle { font-family:verdana,geneva,sans-serif; font-size:12px; font-weight:bold; color: #000000;}";
	outputLine += ".rpttitle:after {";
	outputLine += "		content:\"\\a\";";
	outputLine += "		white-space: pre;";
	outputLine += "}";
	outputLine += "</style>";
	outputLine += "<meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; form-action 'none'; style-src 'self' https://fonts.googleapis.com 'sha256-47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=' 'sha256-9LTcPK/vtLgxRT3EGBma6w6V7uokBZDoa5QUOxUSYCo='; img-src 'self'; script-src-elem 'self';connect-src 'self';manifest-src 'self'; font-src https://fonts.gstatic.com;\">";
	outputLine += "</head>";
	outputLine += "<body>";
	outputLine += "<pre>";     

	outputLine += "<span class=rpttitle>" + rpttitle + "</span>";
	    
	if (buildtype.equals(BUILDTYPE_FILE))
	{
		work.print(outputLine);
		work.flush();
	}
	else htmlreport.append(outputLine);

	outputLine = "";
}

	public void writeHTMLDetail(String outputLine) 
	{
		if(outputLine.isEmpty()){
			outputLine = " ";			
		}

		if (buildtype.equals(BUILDTYPE_FILE))
		{
			work.println(outputLine);
			work.flush();
		}
		else htmlreport.append(outputLine + ""+(char)10+"");

		outputLine = "";
	}

	public void writeHTMLEnd() 
	{
		String outputLine = "";
		outputLine += "</pre>" + '\n';
		outputLine += "</body>" + '\n';
		outputLine += "</html>" + '\n';
	  
		if (buildtype.equals(BUILDTYPE_FILE))
		{
			work.print(outputLine);
			work.flush();
		}
		else htmlreport.append(outputLine);

		outputLine = "";
		
	}
	
}
