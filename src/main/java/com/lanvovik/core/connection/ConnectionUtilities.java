/*
 * Loads the TLS protocol and cipher suite names offered to callers and resolves a requested name
 * against them. loadSslCiphers fills the two shared arrays, and getProtocol and getCipher read
 * them, so it has to run before either lookup. Each lookup returns the exact match or else the
 * list's first entry.
 */
package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;

import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ConnectionUtilities 
{

	/**
	 * Placed first in every cipher list, so getCipher's index 0 fallback returns this blank entry.
	 */
	public String[] blankarr = {" "};
	
	public String[] supportedProtocols = null;
    public String[] supportedCiphers = null;
    
    public void loadSslCiphers() {
    	
        // Only these two are offered, whatever the runtime supports, so getProtocol falls back to
        // "TLSv1.2".
        String[] strongProtocols = {"TLSv1.2", "TLSv1.3"};
    	try 
    	{
    		SSLContext tempContext = SSLContext.getDefault();
            SSLSocketFactory tempSF = tempContext.getSocketFactory();
            @SuppressWarnings("resource")
            SSLSocket s = (SSLSocket) tempSF.createSocket();
            supportedProtocols = strongProtocols;
            // With runtime suites A and B, the list becomes {" ", A, B}.
            supportedCiphers = concat(blankarr, tempSF.getSupportedCipherSuites());
        } 
    	catch (Exception e) 
    	{
    		String logstr = "loadSslCiphers: Error loading SSL Protocols and Cipher Suites: " + e;
    		System.out.println("ConnectionUtilities: " +logstr);
    		CorePlugin.getDefault().log.error(logstr);
    		e.printStackTrace();
    		// the combos and the fallbacks of getProtocol and getCipher still get a list: the
    		// strong protocols and the blank cipher entry that keeps the runtime's defaults
    		supportedProtocols = strongProtocols;
    		supportedCiphers = blankarr;
        }
    }
       
   /**
    * Returns a new array one longer, for example {a, b} plus c gives {a, b, c}; the passed array
    * is left as it was.
    */
   static <T>  T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
   }

   public static <T> T[] concat(T[] first, T[] second) {
	  // copyOf keeps the first array's runtime type, and the second array is then copied in after
	  // it.
	  T[] result = Arrays.copyOf(first, first.length + second.length);
	  System.arraycopy(second, 0, result, first.length, second.length);
	  return result;
   }
      
   public String getProtocol(String protocol) 
   {
       String[] supportedProtocols = this.supportedProtocols;
       int protocolIdx = 0;
       
       if(supportedProtocols != null&protocol != null) 
       {
           for(int i=0; i < supportedProtocols.length; i++) 
           {
               if(protocol.equals(supportedProtocols[i])) 
               {
                   return supportedProtocols[i];
               }
           }
       }
       
       // An unknown or null name gets the first entry, for example "SSLv3" gives "TLSv1.2".
       return supportedProtocols[protocolIdx];
   }
   
   public String getCipher(String cipher) 
   {
       String[] supportedCiphers = this.supportedCiphers;
       int cipherIdx = 0;
       
       if(supportedCiphers != null&cipher != null) 
       {
           for(int i=0; i < supportedCiphers.length; i++) 
           {
               if(cipher.equals(supportedCiphers[i])) 
               {
                   return supportedCiphers[i];
               }
           }
       }
       
       // An unmatched name yields the blank first entry.
       return supportedCiphers[cipherIdx];
   }

}
