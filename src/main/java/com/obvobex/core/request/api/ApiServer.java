/*
 * Configures the HTTP client for the platform API. It picks the base URL, supplies request
 * encryption, stamps platform, device and auth headers on each request, and on failure clears a
 * rejected token and shows a throttled toast. Settings, keys and the token are read on every call,
 * so changes to them take effect on the next request.
 */
package com.obvobex.core.request.api;

import android.content.Context;

import com.obvobex.core.QDooEncrypt;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.http.HttpBuilder;
import com.obvobex.core.http.interfaces.HttpEncrypt;
import com.obvobex.core.http.okhttp.OkHttpServer;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.utils.CryptoUtil;
import com.obvobex.core.utils.DeviceUtil;
import com.obvobex.core.utils.NetworkUtil;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.core.utils.ToastUtil;

import java.net.HttpURLConnection;

/**
 * @apiNote 开放 Api 实现
 */
public class ApiServer extends OkHttpServer {

    private long mLastToast = 0;

    @Override
    public String getServerUrl() {
        // A base URL set in QDooSettings (e.g. a backend on this machine) takes the place of the hosts.
        String apiUrl = QDooSettings.getApiUrl();
        if (apiUrl != null && !apiUrl.isEmpty()) {
            return apiUrl;
        }
        // Without an override, "qa" and "pre" pick their own hosts, and any other env value, null
        // included, falls to the production host.
        String env = QDooSettings.getEnv();
        if ("qa".equals(env)) {
            return "https://qa-api.vendor.example";
        } else if ("pre".equals(env)) {
            return "https://pre-api.vendor.example";
        } else {
            return "https://api.vendor.example";
        }
    }

    @Override
    public HttpEncrypt getEncrypt() {
        return new HttpEncrypt() {
            @Override
            public String encryptData(String data) throws Exception {
                String platformId = QDooSettings.getPlatformId();
                String algorithm = QDooEncrypt.getEncryptAlgorithm();
                String iv = QDooEncrypt.getEncryptIv();
                String transformation = QDooEncrypt.getEncryptTransformation();
                String key = QDooEncrypt.getEncryptKey();
                int keySize = QDooEncrypt.getEncryptKeySize();
                // The IV and the key each get "_" plus the platform id appended, so the same
                // settings give different key material per platform.
                return CryptoUtil.encrypt(data.getBytes(), algorithm, iv + "_" + platformId,
                        transformation, key + "_" + platformId, keySize);
            }
        };
    }

    @Override
    public void onRequest(Context context, HttpBuilder builder) {
        // Headers are added after the superclass has prepared the builder. An emptied token is
        // sent as "Bearer " with nothing after it.
        super.onRequest(context, builder);
        builder.header("Content-Type", "application/json");
        builder.header("X-Platform-Id", QDooSettings.getPlatformId());
        builder.header("X-Channel-Id", QDooSettings.getChannel());
        builder.header("X-Android-Id", DeviceUtil.getAndroidId(context));
        builder.header("X-Device-Code", DeviceUtil.getDeviceCode(context));
        builder.header("X-Device-Network", NetworkUtil.getNetwork(context));
        builder.header("X-Quid", QuidUtil.getQuid(context));
        builder.header("X-Guid", QuidUtil.getGuid(context));
        builder.header("X-Os", "android");
        builder.header("Authorization", "Bearer " + UserManager.getToken(context));
    }

    @Override
    public void onFailure(Context context, HttpException e) {
        super.onFailure(context, e);
        if (e.getResponse() != null) {
            try {
                ApiResponseEmpty empty = e.getResponse().getBodyObject(ApiResponseEmpty.class);
                // The 401 is read from the code in the response body, not from the HTTP status. A
                // body that cannot be parsed leaves the token alone.
                if (empty != null && empty.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    UserManager.setToken(context, "");
                }
            } catch (Exception ignored) { }
        }
        // 500 * 3 allows one toast per 1500 ms. After a toast, a failure 1000 ms later shows
        // nothing and one 1600 ms later shows another; mLastToast starting at 0 lets the first
        // failure show.
        if (System.currentTimeMillis() - mLastToast > 500 * 3) {
            ToastUtil.showShort(context, R.string.qdoo_base_network_error_tips);
            mLastToast = System.currentTimeMillis();
        }
    }

    @Override
    public boolean isDebug() {
        return QDooSettings.isDebug();
    }

}
