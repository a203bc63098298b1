package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

@SuppressWarnings("restriction")
public class ApaEncryptDecrypt {
	VersionCompatibility compat = new VersionCompatibility();
	private static Cipher encryptionCipher;
    private static Cipher decryptionCipher;
    private static byte[] keyValue = new byte[16];
	private static String aesConstant = "AES";
	private static String desConstant = "DES";
	private static String utf8Constant = "UTF8";

	/**
	* This returns a base64 encoded encrypted string.
	* The key is derived from the seed passed to this method. 
	*/
	public static String apaEncrypt(String plainText, String seed){ //encryption with AES
		String encryptedValue ="";
		try {
				Key key = aesKeyGenerator(seed);
				// AES is used for encryption
				Cipher cipher = Cipher.getInstance(aesConstant);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] encVal = cipher.doFinal(plainText.getBytes(utf8Constant));
				encryptedValue = DatatypeConverter.printBase64Binary(encVal);
		} 
		catch (Exception e) {
			encryptedValue="";
		}
		return encryptedValue;
	}

	/**
	* This method returns a base64 encoded encrypted string.
	*/
	@SuppressWarnings("restriction")
	public static String apaEncrypt(String plainText) { //This uses DES for encryption
		String encodedString="";
    	desKeyGenerator();
		try {
	        byte[] utf8PlainText = plainText.getBytes(utf8Constant);
	        byte[] encryptedString = encryptionCipher.doFinal(utf8PlainText);
	        encodedString = DatatypeConverter.printBase64Binary(encryptedString);
		} 
		catch (Exception e) {
        	encodedString = "";
		}
		return encodedString;
	}
	
	
	/**
     * This returns a decrypted value for base64 encoded string.
     * The key is derived from the seed passed to this method. 
     */
	public static String apaDecrypt(String encryptedText, String seed){ //Decryption with AES
		String decryptedValue; 
		try {
				Key key = aesKeyGenerator(seed);
				Cipher cipher = Cipher.getInstance(aesConstant);
				cipher.init(Cipher.DECRYPT_MODE, key);

				byte[] decordedValue = DatatypeConverter.parseBase64Binary(encryptedText);
				byte[] decValue;
				try
				{
					decValue = cipher.doFinal(decordedValue);
				}
				catch (Exception e) {
					//encryption not AES - First try to decrypt using DES and then reencrypt using AES
					String unEncryptedText = ApaEncryptDecrypt.apaDecrypt(encryptedText);
					encryptedText = ApaEncryptDecrypt.apaEncrypt(unEncryptedText, seed);
					decordedValue = DatatypeConverter.parseBase64Binary(encryptedText);
					decValue = cipher.doFinal(decordedValue);
				}
				decryptedValue = new String(decValue);		
		} catch (Exception e) {
			decryptedValue = "";
		}

		return decryptedValue;
	}
	
	/**
     * This method returns a decrypted value for base64 encoded string.
    */
	@SuppressWarnings("restriction")
	public static String apaDecrypt(String encryptedText) { //This uses DES for encryption
		desKeyGenerator();
		String decryptedString;
		try {
			byte[] decodedText = DatatypeConverter.parseBase64Binary(encryptedText);
			byte[] decryptedText = decryptionCipher.doFinal(decodedText);
			decryptedString = new String(decryptedText, utf8Constant);
		} catch (Exception e) { 
			decryptedString = "";
		}
	    return decryptedString;
	}
	/**
	 * This method returns an encryption key to be used for AES encryption
	 */
	public static Key aesKeyGenerator(String seed) throws Exception {
		char[] inputValue = new char[seed.length()];
		char[] outputValue = new char[16];
		inputValue = seed.toCharArray();
		int j = 0;
		for(int i=15; i >=0; i--){
			if(Character.isLetter(inputValue[j])){
				if (i%2 == 0){
					inputValue[j]= Character.toLowerCase(inputValue[j]);
				}else {
					inputValue[j]= Character.toUpperCase(inputValue[j]);
				}
			}
			outputValue[i] = inputValue[j];
			j++;
			if(j>= seed.length()){
				j = 0;
			}
		}
		String sKeyValue = new String(outputValue);		
		keyValue  = sKeyValue.getBytes(utf8Constant);
		KeyGenerator kgen = KeyGenerator.getInstance(aesConstant);
	    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
	    sr.setSeed(keyValue);
	    kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		
		return skey;
	}
	
	/**
	 * This method sets the encryption key to be used for DES encryption
	 */
	public static void desKeyGenerator()  {
		SecretKeyFactory keyFactory = null; 
		try {
	    	String encryptionKey="lanvovik";
	    	StringBuilder tempVal = new StringBuilder(encryptionKey);
	    	encryptionKey = tempVal.reverse().toString();
	    	byte[] bEncryptionKey = encryptionKey.getBytes();
			for (int i = 0; i < bEncryptionKey.length; i++) {
				bEncryptionKey[i] ^= 0x40;
			}
			DESKeySpec keySpec = new DESKeySpec(bEncryptionKey);
			keyFactory = SecretKeyFactory.getInstance(desConstant);
			SecretKey key = keyFactory.generateSecret(keySpec);
			encryptionCipher = Cipher.getInstance(desConstant);
			decryptionCipher = Cipher.getInstance(desConstant);
			encryptionCipher.init(Cipher.ENCRYPT_MODE, key);
			decryptionCipher.init(Cipher.DECRYPT_MODE, key);
	    }
	    catch (Exception e) {}
	}
	
	/**
	 * this method returns the parameter as code page bytes, XORed with a key depending on the dlgui version
	 */
	public byte[] hideString(String inputString) {
		String ebcidicCodePage = CorePlugin.getDefault().getPreferenceStore().getString("codePage");
		byte[] buf = null;
		byte[] key = {};
		String keyString = null;
		int keyStringLength = 8;
		compat.setZosDlgGui();
		try {
			if(compat.zOS_dlgui.compareToIgnoreCase(compat.guiVersion_11_1_0_2) <= 0){
				keyString = "(!&*)+-";
				key = null;
				buf = inputString.toUpperCase().getBytes(ebcidicCodePage);
				key = keyString.getBytes(ebcidicCodePage);
			}
			
			if(compat.zOS_dlgui.compareToIgnoreCase(compat.guiVersion_11_1_0_3) == 0){
				buf = inputString.getBytes(ebcidicCodePage);
			}

			if(compat.zOS_dlgui.compareToIgnoreCase(compat.guiVersion_11_1_0_3) > 0){
				keyString = "(!&*)+-";
				keyStringLength = keyString.length();
				key = null;
				buf = inputString.getBytes(ebcidicCodePage);
				key = keyString.getBytes(ebcidicCodePage);
			}
			for (int i = 0, j = 0; i < buf.length; i++) {
				buf[i] ^= key[j];
				if(j>=keyStringLength-1){
					j = 0;
				}else{
					j++;
				}
			}
		} 
		catch (Exception e) {}
		return buf;
	}
}
