/*
 * Encrypts and decrypts the "data" string for web script using the algorithm, transformation, key
 * size, key and IV supplied by QDooEncrypt. Both methods append "_" plus the platform id to the
 * key and the IV, so data only decrypts under the platform id it was encrypted with. decryptData
 * expects the string encryptData returned.
 */
package com.obvobex.core.apis;

import com.obvobex.core.QDooEncrypt;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.utils.CryptoUtil;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 加密
 *
 */

public class EncodeApi extends BridgeApi {
    @JsApi
    public String encryptData(String param) {
        JsonUtil.Entity json = JsonUtil.parseEntity(param);
        String platformId = QDooSettings.getPlatformId();
        String algorithm = QDooEncrypt.getEncryptAlgorithm();
        String iv = QDooEncrypt.getEncryptIv();
        String transformation = QDooEncrypt.getEncryptTransformation();
        String key = QDooEncrypt.getEncryptKey();
        int keySize = QDooEncrypt.getEncryptKeySize();
        // A missing "data" encrypts the empty string. getBytes here and new String in decryptData
        // both use the default charset, so a round trip depends on it being the same on both
        // sides.
        return CryptoUtil.encrypt(json.getString("data", "").getBytes(), algorithm, iv + "_" + platformId,
                transformation, key + "_" + platformId, keySize);
    }

    @JsApi
    public String decryptData(String param) {
        JsonUtil.Entity json = JsonUtil.parseEntity(param);
        String platformId = QDooSettings.getPlatformId();
        String algorithm = QDooEncrypt.getEncryptAlgorithm();
        String iv = QDooEncrypt.getEncryptIv();
        String transformation = QDooEncrypt.getEncryptTransformation();
        String key = QDooEncrypt.getEncryptKey();
        int keySize = QDooEncrypt.getEncryptKeySize();
        return new String(CryptoUtil.decrypt(json.getString("data", ""), algorithm, iv + "_" + platformId,
                transformation, key + "_" + platformId, keySize));
    }
}
