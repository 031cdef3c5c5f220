/*
 * Checks two payment helpers. SignUtils.sign must give a one-line Base64 SHA1withRSA signature
 * that the public half of a new key pair verifies over the order's UTF-8 bytes. PayResult must
 * split a result string into status, memo and result even when the values contain braces and
 * semicolons.
 */
package com.eltetia.kanhuo;

import android.util.Base64;

import com.eltetia.kanhuo.alipaySDK.PayResult;
import com.eltetia.kanhuo.alipaySDK.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlipaySignTest {

    @Test
    public void orderSignatureVerifiesWithTheSellersPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // Base64.DEFAULT wraps lines, so sign receives a PKCS#8 key with line breaks in it.
        String pkcs8 = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        String order = "partner=\"2088\"&subject=\"年费会员\"&total_fee=\"0.01\"";

        String sign = SignUtils.sign(order, pkcs8);

        assertFalse(sign.contains("\n"));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        // The subject isn't ASCII, so this passes only if sign also signed UTF-8 bytes.
        verifier.update(order.getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }

    @Test
    public void payResultReadsEachPartEvenWithBracesAndSemicolonsInTheResult() {
        PayResult result = new PayResult(
                "resultStatus={6001};memo={用户取消};result={partner=\"2088\";sign={\"a\"}&x=1}");

        assertEquals("6001", result.getResultStatus());
        assertEquals("用户取消", result.getMemo());
        // Only each part's outer braces are stripped; the inner braces and the semicolon stay.
        assertEquals("partner=\"2088\";sign={\"a\"}&x=1", result.getResult());
    }
}
