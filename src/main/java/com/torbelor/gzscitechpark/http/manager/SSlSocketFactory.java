/*
 * Builds a TLS SSLContext that trusts only the X.509 certificates passed in, not the platform's
 * default trust store. Each stream is parsed and stored in an empty in-memory KeyStore under its
 * index as alias ("0", "1", ...), and is then closed. That KeyStore seeds a TrustManagerFactory,
 * whose managers initialise the context. Any exception along the way is printed and the method
 * returns null, so callers must check for null.
 */
package com.torbelor.gzscitechpark.http.manager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Description:
 * <br>
 */

public class SSlSocketFactory {

    /**
     * @param certificates 证书输入流，可多个
     * @return
     */
    public static SSLContext getSocketFactory(InputStream... certificates) {

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            //Create a KeyStore containing our trusted CAs 加载证书秘钥
            keyStore.load(null);
            //遍历证书，
            int index = 0;
            for (InputStream certificate : certificates) {
                //将证书添加到keyStore中
                keyStore.setCertificateEntry(Integer.toString(index++),certificateFactory.generateCertificate(certificate));
                //关闭证书输入流
                if (certificate != null){
                    try {
                        certificate.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            //获取SSLContext对象
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //获取TrustManagerFactory对象
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            //初始化TrustManagerFactory
            trustManagerFactory.init(keyStore);
            //初始化SSLContext
            sslContext.init(null,trustManagerFactory.getTrustManagers(),new SecureRandom());

            return sslContext;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
