package com.eltetia.kanhuo.alipaySDK;

import android.util.Base64;

import com.eltetia.kanhuo.util.LogUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an Alipay order with the seller's RSA key.
 */
public class SignUtils {

    /**
     * @param content the order text
     * @param privateKey the RSA private key, PKCS#8 in Base64
     * @return the SHA1withRSA signature of content's UTF-8 bytes in Base64 (one line), or null when
     * the key can't be used
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
