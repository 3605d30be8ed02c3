/*
 * Generates random alphanumeric IDs and 2048-bit RSA key pairs, and encrypts or decrypts with RSA
 * keys given as Key objects, encoded bytes or Base64 text. Each overload converts its key one step
 * and calls the next. Base64 text is decoded to bytes, and KeyFactory turns the bytes into a key
 * from an X.509 public or PKCS#8 private spec. The Key overloads then run the Cipher. testKeyPair
 * uses the text overloads to check that two keys belong together.
 */
package com.lge.lib.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

public class RSAUtil
{
	public static List<String> genUniqueIds(int quantity, int length)
	{
		List<String> ids = new ArrayList<String>();
		
		// The do-while makes at least one ID even when quantity is zero or less. Duplicates are
		// discarded and drawn again, so quantity must not exceed 62 to the power of length, or the
		// loop never ends.
		do
		{
			Random rand = new Random();
			// There are 62 characters: the digits, then the upper-case and lower-case letters.
			String[] chars = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z".split(",");
			
			StringBuffer random = new StringBuffer();
			for(int i = 0; i < length; i++)
			{
				random.append(chars[rand.nextInt(chars.length)]);
			}
			
			if(!ids.contains(random.toString()))
			{
				ids.add(random.toString());
			}
		}
		while(ids.size() < quantity);
		
		return ids;
	}
	
	public static Map<String, String> genKeyPairs(int quantity) throws Exception
	{
		Map<String, String> keys = new HashMap<String, String>();
		
		// As in genUniqueIds, at least one pair is made, and a repeated public key is skipped.
		do
		{
			KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
			keygen.initialize(2048, new SecureRandom());
			KeyPair keyPair = keygen.genKeyPair();
			
			PublicKey publicKey = keyPair.getPublic();
			PrivateKey privateKey = keyPair.getPrivate();
			
			// The map key is the Base64 public key and the value is the Base64 private key. Both
			// have no padding and no line breaks, which matches the NO_PADDING decode in the
			// String overloads.
			String pubKey = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_PADDING).replace("\n", "");
			String priKey = Base64.encodeToString(privateKey.getEncoded(), Base64.NO_PADDING).replace("\n", "");
			
			if(!keys.containsKey(pubKey))
			{
				keys.put(pubKey, priKey);
			}
		}
		while(keys.size() < quantity);
		
		return keys;
	}
	
	public static boolean testKeyPair(String publicKey, String privateKey) throws Exception
	{
		if(publicKey == null || privateKey == null)
			throw new NullPointerException();
		
		byte[] encdata = encrypt(publicKey, "OK");
		byte[] decdata = decrypt(privateKey, encdata);
		
		// True only when "OK", encrypted with the public key, comes back unchanged through the
		// private key. Both string conversions use the platform default charset.
		return new String(decdata).equals("OK");
	}
	
	public static byte[] encrypt(PublicKey publicKey, String data)  throws Exception
	{
		if(publicKey == null || data == null)
			throw new NullPointerException();
		
		byte[] cipherText = null;
		
		// The plain "RSA" transformation leaves mode and padding to the provider default, so both
		// sides rely on the same defaults. doFinal handles a single block, so data must fit within
		// the key size.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		cipherText = cipher.doFinal(data.getBytes());
		
		return cipherText;
	}
	
	public static byte[] decrypt(PrivateKey privateKey, byte[] encdata) throws Exception
	{
		if(privateKey == null || encdata == null)
			throw new NullPointerException();
		
		byte[] cipherText = null;
		
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		cipherText = cipher.doFinal(encdata);
		
		return cipherText;
	}
	
	public static byte[] encrypt(byte[] publicKey, String data) throws Exception
	{
		if(publicKey == null || data == null)
			throw new NullPointerException();
		
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		java.security.Key pub = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
		PublicKey xpub = (PublicKey)pub;
		
		return encrypt(xpub,data);
	}
	
	public static byte[] decrypt(byte[] privateKey, byte[] encdata) throws Exception
	{
		if(privateKey == null || encdata == null)
			throw new NullPointerException();
		
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		java.security.Key priv = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		PrivateKey xpriv = (PrivateKey)priv;
		
		return decrypt(xpriv, encdata);
	}
	
	public static byte[] encrypt(String publicKey, String data) throws Exception
	{
		if(publicKey == null || data == null)
			throw new NullPointerException();
		
		byte[] pubKey = Base64.decode(publicKey, Base64.NO_PADDING);
		return encrypt(pubKey, data);
	}
	
	public static byte[] decrypt(String privateKey, byte[] encdata) throws Exception
	{
		if(privateKey == null || encdata == null)
			throw new NullPointerException();
		
		byte[] priKey = Base64.decode(privateKey, Base64.NO_PADDING);
		return decrypt(priKey, encdata);
	}
}
