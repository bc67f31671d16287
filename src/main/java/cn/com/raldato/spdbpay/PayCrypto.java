/*
 * Builds an encrypted request envelope. A fresh AES-128 key encrypts a JSON request in CBC mode,
 * the key and the shared IV are RSA-encrypted, and an RSA-encrypted SHA-256 digest of the same
 * JSON is appended. Hex and Base64 helpers convert keys, digests and text between forms. publicKey
 * and ivHex are shared static state that the RSA and AES steps read directly, so both must be
 * assigned before buildRequestPayload runs. Helper failures are printed and come back as an empty
 * string or null, not as exceptions.
 */
package cn.com.raldato.spdbpay;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class PayCrypto {

    /**
     * Hex-encoded IV used by every AES encryption and sent alongside each key; it stays the same
     * across requests until reassigned.
     */
    static String ivHex = "";
    private static String sessionKey = "";
    static PublicKey publicKey;

    /*************************Util**********************************/

    static PublicKey loadPublicKey(Context context) {
        PublicKey serverPublicKey = null;
        try {
            InputStream inputStream = context.getAssets().open("");
            CertificateFactory certificateFactory = CertificateFactory.getInstance("");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            serverPublicKey = certificate.getPublicKey();
        } catch (IOException | CertificateException e) {
            e.printStackTrace();
        }
        return serverPublicKey;
    }

    /**
     * Encodes with the platform default charset; Base64.DEFAULT wraps lines at 76 characters and
     * ends with a newline.
     */
    static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    static String base64Decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    /**
     * Returns 64 lowercase hex characters for the UTF-8 bytes of str, or an empty string if
     * SHA-256 is unavailable. Both branches encode the same way; the check only picks the constant
     * available from API 19.
     */
    private static String sha256Hex(String str) {
        String hashHex = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            if (Build.VERSION.SDK_INT >= 19) {
                md.update(str.getBytes(StandardCharsets.UTF_8));
            } else {
                md.update(str.getBytes(Charset.forName("UTF-8")));
            }
            hashHex = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashHex;
    }

    /**
     * A 128-bit key is 16 bytes, which gives 32 hex characters; an empty string comes back when
     * the algorithm lookup fails.
     */
    private static String generateAesKeyHex() {
        String keyHex = "";
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("");
            kgen.init(128, secureRandom);
            SecretKey secretKey = kgen.generateKey();
            byte[] keyBytes = secretKey.getEncoded();
            String key = bytesToHex(keyBytes);
            keyHex = key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyHex;
    }

    /**
     * Reads two characters per byte after uppercasing, so "0aFF" becomes {0x0A, 0xFF}. An odd
     * trailing character is ignored, and null or empty input returns null.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * The position in the digit string is the nibble value 0 to 15; any other character yields -1.
     */
    private static byte hexCharToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and substring(6)
     * keeps "ff". A byte of 5 gives "5" and gets a leading "0" to make "05". Every byte therefore
     * adds exactly two lowercase characters.
     */
    private static String bytesToHex(byte[] bArray) {
        StringBuilder hexString = new StringBuilder();
        int i;
        for (byte aBArray : bArray) {
            i = aBArray;
            String hex = Integer.toHexString(i);
            if (hex.length() > 3) {
                hex = hex.substring(6);
            } else if (hex.length() < 2) {
                hexString.append("0");
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Encrypts the UTF-8 bytes with AES/CBC/PKCS5Padding under the hex key and the shared ivHex.
     * Returns line-wrapped Base64, or an empty string when any cipher step fails.
     */
    private static String aesEncrypt(String content, String aesKeyHex) {
        String encryptedBase64 = "";
        try {
            byte[] aesKey = hexToBytes(aesKeyHex);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, 0, aesKey.length, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv1 = hexToBytes(ivHex);
            AlgorithmParameterSpec ivParamSpec = new IvParameterSpec(iv1);
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKeySpec, ivParamSpec);
            byte[] encrypted = null;
            if (Build.VERSION.SDK_INT >= 19) {
                encrypted = aesCipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            } else {
                encrypted = aesCipher.doFinal(content.getBytes(Charset.forName("UTF-8")));
            }
            encryptedBase64 = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
                BadPaddingException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return encryptedBase64;
    }

    /**
     * Splits the default-charset bytes into blocks of at most 117 bytes and encrypts each one on
     * its own, concatenating the results. A 250-byte input becomes blocks of 117, 117 and 16,
     * giving three ciphertext blocks.
     */
    private static String rsaEncryptBase64(String plainText) {
        String b64Data = "";
        Key pubKey = publicKey;
        int MAX_ENCRYPT_BLOCK = 117;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            int inputLen = plainText.getBytes().length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(plainText.getBytes(), offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(plainText.getBytes(), offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count; this matches the bytes consumed
                // because every block except the last is exactly MAX_ENCRYPT_BLOCK long.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            b64Data = new String(Base64.encodeToString(encryptedData, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException | IOException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return b64Data;
    }

    /*************************Main**********************************/
    // 结果格式: RSA(AES密钥-IV) | AES(请求JSON) | RSA(SHA-256(请求JSON))
    static String buildRequestPayload(String params) {
        // A new AES key is made for each request, while the IV comes from the shared ivHex. Both
        // halves of "key-IV" are fixed before the body is encrypted with them.
        String aesKeyHex = generateAesKeyHex();
        String encryptedKey = rsaEncryptBase64(aesKeyHex + "-" + ivHex);

        // Body fields come from state held elsewhere: the URL-decoded plain data and signature
        // from Engine, plus the stored login token and device id.
        Map<String, Object> reqBody_map = new HashMap<>();
        reqBody_map.put("Plain", Uri.decode(Engine.plainData));
        reqBody_map.put("LoginId", JsInterface.getStoredToken());
        reqBody_map.put("Signature", Engine.signature);
        reqBody_map.put("DeviceId", JsInterface.loadDeviceId());

        Map<String, Comparable> reqHeader_map = new HashMap<>();
        reqHeader_map.put("BranchId", "01");
        reqHeader_map.put("Version", "1.0.3");
        reqHeader_map.put("Channel","03");
        reqHeader_map.put("UserId","");
        reqHeader_map.put("KeyVesionNo","");
        reqHeader_map.put("TranSeqNo","");
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        reqHeader_map.put("DateTime", new String(dateFormat.format(new Date())));
        reqHeader_map.put("TranTellerNo","");
        reqHeader_map.put("ExtendContent","");
        reqHeader_map.put("PIN","");
        reqHeader_map.put("Token","");
        reqHeader_map.put("", JsInterface.getOutNetIp());


        Map<String, Object> root = new HashMap<>();
        root.put("ReqBody", reqBody_map);
        root.put("ReqHeader", reqHeader_map);

        // The digest is taken over this exact string, the same one that is AES-encrypted, so it
        // matches whatever key order the maps produce.
        JSONObject jsonObject = new JSONObject(root);
        String plainText = jsonObject.toString();

        String aesEncrypted = aesEncrypt(plainText, aesKeyHex);

        String sha256Http = "";
        try {
            sha256Http = sha256Hex(plainText);
            sha256Http = rsaEncryptBase64(sha256Http);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each Base64 part keeps its own line breaks. A failed step leaves its part empty, but the
        // separators remain.
        return encryptedKey + "|" + aesEncrypted + "|" + sha256Http;
    }

    /**
     * Returns a fresh random 32-hex-character AES key.
     */
    public static String randomKeyHex() {
        return generateAesKeyHex();
    }
}
