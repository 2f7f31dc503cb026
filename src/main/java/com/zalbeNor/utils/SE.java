package com.zalbeNor.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This manages the ciphers for encryption and 
 * decryption.
 * Null is returned by encrypt and decrypt if there is any problem.
 */
public class SE
{
	Cipher ecipher;
	Cipher dcipher;
	/**
	 * Both getData methods build their cipher from this passphrase, so text is only decrypted with
	 * the same value it was encrypted with.
	 */
	private static String PassPhrase="PASSPHRASE_PLACEHOLDER" ;

	SE(String passPhrase)
	{
	    // 8-byte Salt
	    byte[] salt = {
	        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	    };

	    // Iteration count
	    int iterationCount = 19;

	    // Failures are swallowed and leave the ciphers null. encrypt and decrypt then fail inside
	    // their own try blocks and return null.
	    try
	    {
	        // Salt and iteration count feed both the key and the cipher parameters. Encryption and
	        // decryption must use the same values.
	        KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
	        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

	        ecipher = Cipher.getInstance(key.getAlgorithm());
	        dcipher = Cipher.getInstance(key.getAlgorithm());

	        // Prepare the parameter to the ciphers
	        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

	        // Create the ciphers
	        ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
	        dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

	    }
	    catch (Exception e)
	    {
	    }
	}

	private String encrypt(String str)
	{
		String s=null;
		try
		{
			// Encode the string into bytes using utf-8
		    byte[] utf8 = str.getBytes("UTF8");

			// Encrypt
		    byte[] enc = ecipher.doFinal(utf8);

		    // Encode bytes to base64 to get a string
		    s=MyBase64.encode(enc);
		}
		catch(Exception e)
		{
		}
		return s;
	}
	
	private String decrypt(final String s)
	{
		String str=null;
		try
		{
			// Decode base64 to get bytes
		    byte[] dec = MyBase64.decode(s);
	
			// Decrypt
		    byte[] utf8 = dcipher.doFinal(dec);
	
		    // Decode using utf-8
		    str = new String(utf8, "UTF8");
	   }
		catch(Exception e)
		{
		}
		return str;
	}

	public static String getData(String Value)
	{
		StringBuilder str_bldr =new StringBuilder( "" ); 
		try
		{
			SE desEncrypter = new SE(PassPhrase);
			String desEncrypted = desEncrypter.encrypt(Value);
			// If encrypt returns null, StringBuilder appends the text "null".
			str_bldr.append(desEncrypted);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return str_bldr.toString();
	}
	
	public static String getData(InputStream is)
	{
		StringBuilder str_bldr =new StringBuilder( "" ); 
		try 
		{
			// Each input line is one Base64 ciphertext and is decrypted on its own. Each output
			// line ends with "\n".
			BufferedReader br=new BufferedReader(new InputStreamReader(is));
			while(true)
			{
				String  scStr = br.readLine();
				if(scStr==null){br.close();break;}

				SE desEncrypter = new SE(PassPhrase);
				String desDecrypted = desEncrypter.decrypt(scStr);
				str_bldr.append(desDecrypted);
				str_bldr.append("\n");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return str_bldr.toString();
	}
}
