/*
 * Expands or collapses one entry of a tab-separated report outline by rewriting the report's
 * active file from a full base file. pvmlExpand copies active lines into a work file up to the
 * selected entry, flips its first-field marker, then reads the entry's children from the base file
 * at a byte offset. On expand it writes the first child level; on collapse it drops the deeper
 * active lines. It then copies the rest of the active file and swaps the work file in as the new
 * active file. writePVMLLine and readUtfLine work on static fields that pvmlExpand sets up, so
 * calls must not overlap.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

public class pvmlExpandCollapse {

  //Global Variables
  static RandomAccessFile rBaseFile;
  /**
   * Set per call from the connection, STC, observation and locale. The base file is read by byte
   * offset to fetch child entries, and the active file is rewritten into the work file.
   */
  static File baseFile;
  static File activeFile;
  static File newActiveFile;
  
  
  static String tabDelimiter = "[\t]";
  static Pattern t1;
  static PrintStream sysout;
  
  
  
  static BufferedReader br1;
  static PrintStream outPVML;
  /**
   * Holds the line that writePVMLLine will emit. writePVMLLine blanks it afterwards, so each call
   * must load a new line first.
   */
  static String pvmlLine = null;
  

  public static void main(String[] args) {

  }
  
  //
  //  Expand or collapse the entry at the given offset of the active report file.
  //
  public void pvmlExpand(int observation,String report, int offset){
    
    
    //Initialize variables
    IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();
    baseFile = new File(preferenceStore.getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + observation + File.separator + Platform.getNL() + File.separator +  report + "-base.txt");
    activeFile = new File(preferenceStore.getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + File.separator + CorePlugin.getDefault().activeStc + File.separator + observation + File.separator + Platform.getNL() + File.separator +  report + "-active.txt");
    newActiveFile = new File(preferenceStore.getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + File.separator + CorePlugin.getDefault().activeStc + File.separator + observation + File.separator + Platform.getNL() + File.separator +  report + "-work.txt");
    t1 = Pattern.compile(tabDelimiter);
    String pvmlArray[] = null;
    String expandCollapse = null;

    int level = -1;
    int saveLevel = 0;
    int saveLevel2 = 0;
    // Byte offset of the selected entry in the base file. Its active-file line is found by the
    // text "|offset," (for example "|4096,").
    int pointer = offset;
    
    
    
    //Print statements for all formating.
    try {   
      sysout = new PrintStream(System.out, true, "UTF-8");
    } 
    catch (Exception e) {
      String logstr = "pvmlExpand:  Exception allocating sysout print stream. " + e;
      System.out.println("pvmlExpandCollapse - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    
    //Buffered Reader for active file.
    br1 = null;
    try {
      br1 = new BufferedReader (new InputStreamReader(new FileInputStream(activeFile.getAbsolutePath()), "UTF-8"));
    }
    catch (IOException e) {
      String logstr = "pvmlExpand:  Exception allocating streamreader for file '" + activeFile.getAbsolutePath() + "'. " + e;
      System.out.println("pvmlExpandCollapse - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    
    
    //Print Stream for new PVML file.
    outPVML = null;
     try {
       FileOutputStream fs1 = new FileOutputStream(newActiveFile.getAbsolutePath());
       outPVML = new PrintStream(fs1,true,  "UTF-8");
     }
     catch (IOException e) {
       String logstr = "pvmlExpand:  Exception allocating file output stream for file '" + newActiveFile.getAbsolutePath() + "'. " + e;
       System.out.println("pvmlExpandCollapse - " + logstr);
       CorePlugin.getDefault().log.error(logstr);
     }
     
    
     try {
      //Read in PVML line, and buffer until the correct pointer.
      pvmlLine = "";
      pvmlLine = br1.readLine();
      // Lines before the match are copied unchanged. If none matches, the whole file is copied and
      // expandCollapse stays null, so the later marker test throws and the catch block leaves the
      // active file as it was.
      while (pvmlLine != null && pvmlLine.indexOf("|" + pointer + ",") < 0){
        writePVMLLine();
        pvmlLine = br1.readLine();
      }
          
      //Toggle the expand / collapse marker of the selected line.
      if (pvmlLine != null){
        pvmlArray = t1.split(pvmlLine);
        expandCollapse = pvmlArray[0];
        //replace the pointer charactor
        if (expandCollapse.equals("+")) {
          pvmlLine = replaceCharAt(pvmlLine,0,'-');
        }
        else{
          pvmlLine = replaceCharAt(pvmlLine,0,'+');
        }
        
          // write case one
        writePVMLLine();
      }
      // Set Base file for reading
      rBaseFile = new RandomAccessFile(baseFile.getAbsolutePath(),"r");

      // The base line at this offset is the selected entry itself, and its second field gives the
      // level that bounds its children.
      rBaseFile.seek(pointer);
      
      pvmlLine = readUtfLine();
      if (pvmlLine != null) {
        pvmlArray = t1.split(pvmlLine);
        //set existing level
        saveLevel = Integer.parseInt(pvmlArray[1]);
      }
      
      boolean firstTime = true;
      pvmlLine = readUtfLine();
      if (pvmlLine != null){
        pvmlArray = t1.split(pvmlLine);
      }
      // Lines whose third field is "0" are copied from the base file. The active reader is
      // advanced one line for each, keeping both files in step.
      while (pvmlLine != null && pvmlArray[2].equals("0")) {
        // write case two
        writePVMLLine();
        // This reading only moves the active reader past the matching line; the next statement
        // replaces the value.
        pvmlLine = br1.readLine();
        pvmlLine = readUtfLine();
        if (pvmlLine != null){
          pvmlArray = t1.split(pvmlLine);
        }
      }
      
      int nextLevel = 0;
      if (pvmlLine != null){
        nextLevel = Integer.parseInt(pvmlArray[1]);
      }
      else{
        nextLevel = 0;
      }
      //If collapsing a square.
      if (!expandCollapse.equals("+")) {
        System.out.println("Collapse");
        boolean deleteLines = true;
        boolean eof = false;
        //delete all lines in active file until next level.
        while (deleteLines) {
         //write case three read to throw away
          pvmlLine = br1.readLine();
          if (pvmlLine == null) {
            eof = true;
          }
          if (eof == false) {
            pvmlArray = t1.split(pvmlLine);
            
            level = Integer.parseInt(pvmlArray[1]);
            if (level > saveLevel){
              deleteLines = true;
            }
            else {
              deleteLines = false;
            }
          }
          else{
            deleteLines = false;
          }
          
        }

        //write current line. 
        if (pvmlLine != null){
          writePVMLLine();
        }
        
        //Write remaining.
        while ((pvmlLine = br1.readLine()) != null) {
          writePVMLLine();
        }
      }
      //If expanding a square
      else{
        // Example: selected level 2, then base levels 3, 4, 3, 2. The first child level (3) is
        // remembered; both level-3 lines are written with "+", the level-4 line is skipped, and
        // the loop stops at the level-2 line. That sibling is not written here, because the active
        // reader supplies it next.
        if (nextLevel > saveLevel){
          while (pvmlLine != null && level != saveLevel) {
            pvmlArray = t1.split(pvmlLine);
            
            level = Integer.parseInt(pvmlArray[1]);
            if (firstTime){
              saveLevel2 = level;
              firstTime = false;
            }
            //turn all collapses to expands.
            if (saveLevel2 == level){
              pvmlLine = replaceCharAt(pvmlLine,0,'+');
              writePVMLLine();
            }
            pvmlLine = readUtfLine();
            if (pvmlLine != null){
              pvmlArray = t1.split(pvmlLine);
              level = Integer.parseInt(pvmlArray[1]);
            }
          }
          
          
        }
        
        
        
        
        pvmlLine = br1.readLine();
        while (pvmlLine != null) {
          writePVMLLine();
          pvmlLine = br1.readLine();
    
        }
      }
      // The streams are closed before the delete and rename, so the work file replaces the active
      // file only when processing finished without an exception.
      rBaseFile.close();
      outPVML.flush();
      outPVML.close();
      br1.close();
      activeFile.delete();
      newActiveFile.renameTo(activeFile);
  
    }
      catch (Exception e) {
        System.out.println(e.toString());
        String logstr = "pvmlExpand:  Exception processing file. " + e;
        System.out.println("pvmlExpandCollapse - " + logstr);
        CorePlugin.getDefault().log.error(logstr);
        // On failure each open stream is closed, and both the active file and the work file are
        // left on disk as they are.
        try { if (rBaseFile != null) rBaseFile.close(); } catch (IOException e2) { }
        if (outPVML != null) outPVML.close();
        try { if (br1 != null) br1.close(); } catch (IOException e2) { }
 
      }
  
  //Release references to streams and files.
    
    rBaseFile = null;
    baseFile = null;
    activeFile = null;
    newActiveFile = null;
    outPVML = null;
    br1 = null;
    sysout = null;
  
  
  
  }
  /**
   * Rewrites the seventh field with the work file's current length before printing. Autoflush with
   * a newline flushes each line, so that length is the byte offset where this line starts. Lines
   * need at least seven tab-separated fields.
   */
  public static void writePVMLLine(){
    
    String[] pvmlArray = t1.split(pvmlLine);
    StringBuffer pvmlBuffer = new StringBuffer();
    pvmlArray[6] = Long.toString(newActiveFile.length());
    for (int i = 0; i < (pvmlArray.length - 1); i++) {
      pvmlBuffer.append(pvmlArray[i]);
      pvmlBuffer.append('\t');
    }
    pvmlBuffer.append(pvmlArray[pvmlArray.length-1]);
    pvmlLine = pvmlBuffer.toString();
    
    outPVML.print(pvmlLine+ '\n');
    pvmlLine = "";
    pvmlArray = null;
  }

  /**
   * Reads raw bytes up to a newline and decodes them as UTF-8, so multi-byte characters in the
   * base file survive. Returns null at end of file, which includes a last line that has no
   * newline.
   */
  public String readUtfLine(){
    byte b = 32;    // Initialize to <space>
    // The buffer starts at 1000 bytes and grows for longer base lines.
    byte[] ba = new byte[1000];  // Line buffer
    int i = 0;
    boolean eofIndicator = false;
    try { 
      
      b = rBaseFile.readByte();
      // Loop until "Newline" char
      while (b != 10){
        // The buffer doubles when full, so a line of 2500 bytes grows it from 1000 to 2000 to 4000
        // bytes.
        if (i == ba.length) ba = Arrays.copyOf(ba, ba.length * 2);
        ba[i] = b;
         i++;
       b = rBaseFile.readByte();
      }
    } 
    catch (EOFException e) {
     eofIndicator = true;
    }
    catch (IOException e){
      String logstr = "readUtfLine:  IOException. " + e;
      System.out.println("pvmlExpandCollapse - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    String tempLine = null;
    if (eofIndicator == false) {
      byte[] dst = trimArray(ba,i);
    try {
      tempLine = new String(dst, "UTF-8");
    }
    catch (Exception e) {
      String logstr = "readUtfLine:  Exception. " + e;
      System.out.println("pvmlExpandCollapse - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    }


    return tempLine;
  } 
  
    //trim a byte array
     static byte[] trimArray(byte[] input, int newsize) {
           // Copies the first newsize bytes; newsize must not exceed the input length.
           byte[] result = new byte[newsize];
           System.arraycopy(input, 0, result, 0, newsize);
           return result;
    } 
     
  /**
   * pos must be below the string's length; for example ("+\t2", 0, '-') gives "-\t2".
   */
  public static String replaceCharAt(String s, int pos, char c) {
    return s.substring(0,pos) + c + s.substring(pos+1);
    }
  /**
   * Puts token between the elements; the array needs at least one element.
   */
  public static String join(String token, String[] strings){
    StringBuffer sb = new StringBuffer();
    for (int x = 0; x < strings.length - 1; x++) {
      sb.append(strings[x]);
      sb.append(token);
    }
    sb.append(strings[strings.length-1]);
    return sb.toString();
  }
}
