package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptDecrypt 
{
	VersionCompatibilityExtension compat = new VersionCompatibilityExtension();
	
	private static Cipher encryptionCipher;  
	private static Cipher decryptionCipher; 
	private static byte[] keyValue = new byte[16];
	private static String aesConstant = "AES";
	private static String desConstant = "DES";
	private static String utf8Constant = "UTF8";
	
	/**
	 * The method textEncrypt is used to encrypt the plain text passed in input variable
	 * 
	 * 
	 * @param plainText Text which will get encrypted
	 * @param seed Seed used to derive the AES key
	 * 
	 * @return Encrypted Text
	 */
	public static String textEncrypt(String plainText, String seed)
	{
		String encryptedValue = "";
		try 
		{
			Key key = aesKeyGenerator(seed);	 
			Cipher c = Cipher.getInstance(aesConstant);
			c.init(Cipher.ENCRYPT_MODE, key);
			byte[] encVal = c.doFinal(plainText.getBytes(utf8Constant));
			encryptedValue = Base64.getEncoder().withoutPadding().encodeToString(encVal);
		}
		catch(Exception e)
		{
			encryptedValue = "";
		}

		return encryptedValue;
	}

	/**
	 * The method textEncrypt is used to encrypt the plain text
	 * 
	 * 
	 * @param plainText Text which will get encrypted
	 * 
	 * @return Encrypted Text
	 */
	public static String textEncrypt(String plainText)
	{
		String encodedString = "";
		desKeyGenerator();
		try {
			byte[] utf8PlainText = plainText.getBytes(utf8Constant);
			byte[] encryptedString = encryptionCipher.doFinal(utf8PlainText);
			encodedString = Base64.getEncoder().withoutPadding().encodeToString(encryptedString);
		} 
		catch (Exception e)
		{
			encodedString = "";
		}
		return encodedString;
	}

	/**
	 * The method textDecrypt is used to decrypt the encrypted text 
	 * 
	 * 
	 * @param encryptedText Text which will get decrypted
	 * @param seed Seed used to derive the AES key
	 * 
	 * @return Decrypted Text
	 */
	public static String textDecrypt(String encryptedText, String seed) 
	{
		String decryptedValue;
		try 
		{
			Key key = aesKeyGenerator(seed);
			Cipher c = Cipher.getInstance(aesConstant);
			c.init(Cipher.DECRYPT_MODE, key);
			byte[] decodedValue = Base64.getDecoder().decode(encryptedText);
			byte[] decValue ;
			try
			{
				decValue = c.doFinal(decodedValue);
			}
			catch(Exception e)
			{
				// fall back to text encrypted with the DES key and re-encrypt it with AES
				String unEncryptedText = textDecrypt(encryptedText);
				encryptedText = textEncrypt(unEncryptedText, seed);
				decodedValue = Base64.getDecoder().decode(encryptedText);
				decValue= c.doFinal(decodedValue);
			}
			decryptedValue = new String(decValue, utf8Constant);
		}
		catch(Exception e)
		{
			decryptedValue = "";
		}
		
		return decryptedValue;
	}
	
	/**
	 * The method textDecrypt is used to decrypt the encrypted text 
	 * 
	 * 
	 * @param encryptedText Text which will get decrypted
	 * 
	 * @return Decrypted Text
	 */
	public static String textDecrypt(String encryptedText) 
	{
		desKeyGenerator();
		String decryptedString;
		try
		{
			byte [] decodedText = Base64.getDecoder().decode(encryptedText);

			byte [] decryptedText = decryptionCipher.doFinal(decodedText);
			decryptedString = new String (decryptedText, utf8Constant);
		} 
		catch (Exception e)
		{
			decryptedString = "";
		}
		return decryptedString;
	}
	
	/**
	 * The method aesKeyGenerator is used to generate the secret key 
	 * 
	 * 
	 * @param seed Value which will be used to generate the key 
	 * 
	 * @return Secret Key
	 */ 
	public static Key aesKeyGenerator(String seed) throws Exception 
	{
		char[] inputValue = new char[seed.length()];
		char[] outputValue = new char[16];
		inputValue = seed.toCharArray();
		int j = 0;
		for (int i = 15 ; i >= 0; i--)
		{
			if (Character.isLetter(inputValue[j]))
			{
				if ((i % 2) == 0) 
				{
					inputValue[j] = Character.toLowerCase(inputValue[j]);
				} 
				else 
				{
					inputValue[j] = Character.toUpperCase(inputValue[j]);
				}
			}
			outputValue[i] = inputValue[j];
			j++;
			if (j >= seed.length()) 
			{
				j = 0;
			}
		}
		String sKeyValue = new String(outputValue);
		keyValue = sKeyValue.getBytes(utf8Constant);  
		KeyGenerator kgen = KeyGenerator.getInstance(aesConstant); 

		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG"); 
		sr.setSeed(keyValue); 
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();

		return skey;
	}

	/**
	 * The method desKeyGenerator is used to initialize the DES encryption and decryption ciphers
	 */
	public static void desKeyGenerator()
	{
		SecretKeyFactory keyFactory = null;
		byte [] bEncryptionKey;
		try
		{
			String encryptionKey = "lanvovik";
			StringBuilder tempVal = new StringBuilder(encryptionKey);
			encryptionKey = (tempVal.reverse()).toString();
			bEncryptionKey = encryptionKey.getBytes();
			for (int i = 0;i < bEncryptionKey.length; i++ )
			{
				bEncryptionKey[i] = (byte) (bEncryptionKey[i] ^ (byte)0x40);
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

	public byte[] hideString(String inputString)
	{
		// use the codepage from the plugins preference store
		String ebcidicCodePage = CorePlugin.getDefault().getPreferenceStore().getString("codePage");

		int i = 0;
		int j = 0;
		byte[] buf = null;
		byte[] key = {};
		String keyString = null;
		int keyStringLength = 8;
		compat.setZosDlgGui();

		try {
			keyString = "(!&*)+-";
			keyStringLength = keyString.length(); 
			key = null;
			buf = inputString.getBytes(ebcidicCodePage);
			key = keyString.getBytes(ebcidicCodePage);
			j = 0;
		
			for (i = 0; i < buf.length; i++) 
			{
				buf[i] ^= key[j];
				if (j >= keyStringLength-1) 
				{
					j = 0;
				}
				else
				{
					j++;
				}
			}
			return buf;
		}catch (Exception e){}
		return buf;
	}
	
}
