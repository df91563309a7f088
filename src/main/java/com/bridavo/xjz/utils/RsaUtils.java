/*
 * Converts text to and from RSA ciphertext with one fixed key pair stored as Base64 constants.
 * encryptWithPublicKey turns UTF-8 text into Base64 ciphertext, and decryptWithPrivateKey turns
 * that ciphertext back into text. Each call rebuilds its key from the constant and gets a new
 * Cipher, so the calls share no state and can come in any order. Both methods catch every
 * exception, print its stack trace and return null, so callers must check the result for null
 * rather than catch.
 */
package com.bridavo.xjz.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密（RSA/ECB/PKCS1Padding，1024 位），密钥为本应用自有的一对，服务器用同一对校验签名。
 * 密文以 Base64（NO_WRAP）传递。
 */
public class RsaUtils {

    /**
     * ECB with PKCS#1 v1.5 padding handles a single block. Plaintext longer than the key's modulus
     * length in bytes minus 11 makes doFinal throw, and encryption then returns null. Both sides
     * of the exchange must use this same string.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 公钥，X.509（SubjectPublicKeyInfo）DER 的 Base64
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDx2lRLuZJIBm2iO+WRN2pFcmxzkbmYkmoU0gF"
            + "Ek+rjJoEkCsKAmVt2zuRgxNXbGjrv2NK9DJForiH4PB9tgGZxDHHYjVbinhPLhuP1gvnbut2ojzU"
            + "nW67TLFT00yNdItrQT2XgPOdDvYChbMqsoWjIcYs2tmyg63rGk11Ci26HQIDAQAB";

    /**
     * 私钥，PKCS#8 DER 的 Base64
     */
    public static final String PRIVATE_KEY = "MIIJrjPLQBRPKaeqqntY5n1OVMQRJDMUYfQtxjQyZwLCXbKDQVMQhVJx1qioMmxZ22UA4xtVwjVU"
            + "RuZgAuiIYLJLY9dPkcVIBjsFKX8pE5GIH5hklQs/Y7e4LsVosZpq0M19JOeBHupyMCwObP6sO2/T"
            + "C+dn63wbGZSipdeRuUBYTB13c6jMTOpG852F7zCAcucidmGctjpt6vOXzjynPDUQVykdPfZCUJLU"
            + "gYAU6CcTXPB043CPpa+R6Jt0Q6yFB0G3vPr+khzXIAL3r/O96QfK0oXWjQK8YphgNkgdbdRKUc1l"
            + "d3n+pOldnp3Myxzj1OmeLwclY4jJqKDveFtsbd6PzosmesVRZVH5PWimlscSGWIfUyOZ9Nm6qZlw"
            + "GtSboJoOTHSuSCSPPhTrqNVCJJ/HlDAsj/+7TufO+wWNTH+LuFyiregxZUwarP/BusxZ/necHIAd"
            + "9fgM6VoO/Vj0tPl4DelAnL6b02oYwhTherhZNRTLTLQMU3+iZLOxZSOpCwqE7lUXIjgvTbgTIqYG"
            + "rup4wQuZMb9StvH0cfxhj3PGuxR/5lxdvwyA+ZPiLxBXxaGeRtMTzP5Rmed/E2yqxkHXIqKpq5nz"
            + "BnbADfZv6Gkqe8qsPALc5zOf5LSksatVKzT/q/hsYA8xgOaOEwsN0E03IK21oqUOjcwTCtqbr200"
            + "seC2tq3hOqEo79/3Tl/R+b8gUeKZKOsE6lCc1Dpdu4ogGPjRLuks9ei4IbiPsK6j62rpDI7VBpIB"
            + "a3E7MAxUmQzJ1zHa7QYiQgv5c9LYY55j647K3DSs1tm3JooJd7uSAJ5sPBurwgEYrW1vfoLKE42X"
            + "AUHrQNHp5w==";

    /**
     * 用公钥加密，返回 Base64 密文；失败返回 null
     */
    public static String encryptWithPublicKey(String data) {
        try {
            // The key is parsed again on every call, and a parsing failure also ends in the null
            // return.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A null data argument throws NullPointerException here, and the catch turns that into
            // a null result too.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the ciphertext on a single line with no inserted newlines, so it can
            // go into a request field as is.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用私钥解密 Base64 密文，返回明文；失败返回 null
     */
    public static String decryptWithPrivateKey(String data) {
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // DEFAULT decoding also accepts wrapped input. Text that is not valid Base64 makes
            // decode throw, and a wrong key or a damaged block makes doFinal throw; either way the
            // result is null.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
