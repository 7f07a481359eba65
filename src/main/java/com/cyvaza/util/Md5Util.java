/*
 * Hex-encodes the MD5 digest of a string into 32 lowercase characters, returning null if hashing
 * throws.
 */
package com.cyvaza.util;

import java.security.MessageDigest;

public class Md5Util {
	// 用于获取MD5码  
    public static String md5(String password) {   
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};  
        try {  
            // Uses the platform default charset, so non-ASCII input hashes depend on it.
            byte[] btInput = password.getBytes();  
            // 获得MD5摘要算法的 MessageDigest 对象 
            MessageDigest mdInst = MessageDigest.getInstance("MD5");   
            // 使用指定的字节更新摘要  
            mdInst.update(btInput);  
            // 获得摘要  
            byte[] md = mdInst.digest();  
            // 把摘要转换成十六进制的字符串形式  
            int j = md.length;   
            // MD5 yields 16 bytes, hence 32 hex characters.
            char hexChars[] = new char[j*2];   
            int k = 0;  
            for (int i = 0; i < j; i++) {   
                byte digestByte = md[i];   
                // The mask drops sign extension from the byte; e.g. 0xA5 gives 'a' then '5'.
                hexChars[k++] = hexDigits[digestByte>>>4 & 0xf];   
                hexChars[k++] = hexDigits[digestByte & 0xf];   
            }   
            return new String(hexChars);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return null;  
    }  
}
