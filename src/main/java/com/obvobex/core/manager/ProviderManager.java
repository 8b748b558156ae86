/*
 * Forwards QR scanning and sharing requests from the web bridge to an app-supplied IProvider and
 * reports the outcome back through the BridgeHandler as JSON text. When no provider is set, or the
 * provider returns false, scanning reports failure at once, while sharing falls back to the system
 * text share and reports success. The provider sits in one static field shared by all callers.
 */
package com.obvobex.core.manager;

import android.content.Context;

import com.obvobex.core.R;
import com.obvobex.core.inters.IProvider;
import com.obvobex.core.provider.ProviderHandler;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.ShareUtil;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONObject;

public class ProviderManager {

    /**
     * Supplied by the host app through setProvider; while it is null, both methods take their
     * fallback path.
     */
    private static IProvider mProvider;

    public static void setProvider(IProvider provider) {
        mProvider = provider;
    }

    /**
     * The provider's return value says whether it took the request. If it did, the result comes
     * through onCallback as {"text": result} on success or {"err": message} on failure; if err is
     * null, the NullPointerException is caught and the body is {}. If it did not,
     * handler.failure() is called with no body.
     */
    public static void scanQrCode(Context context, BridgeHandler handler) {
        boolean handled = false;
        if (mProvider != null) {
            handled = mProvider.onScanQrCode(context, new ProviderHandler<String>() {
                @Override
                protected void onCallback(boolean success, String result, Exception err) {
                    if (success) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("text", result);
                        } catch (Exception ignored) {
                        }
                        handler.success(jsonObject.toString());
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("err", err.getLocalizedMessage());
                        } catch (Exception ignored) {
                        }
                        handler.failure(jsonObject.toString());
                    }
                }
            });
        }
        if (!handled) {
            handler.failure();
        }
    }

    public static void shareMessage(Context context, String message, BridgeHandler handler) {
        // The message text is parsed as JSON, and each ShareModel getter reads one field from the
        // parsed entity; getMessage adds a trailing space to the message field.
        JsonUtil.Entity entity = JsonUtil.parseEntity(message);
        IProvider.ShareModel model = new IProvider.ShareModel() {
            @Override
            public String getType() {
                return entity.getString("type");
            }

            @Override
            public String getTitle() {
                return entity.getString("title");
            }

            @Override
            public String getMessage() {
                return entity.getString("message") + " ";
            }

            @Override
            public String getImage() {
                return entity.getString("image");
            }

            @Override
            public String getLink() {
                return entity.getString("link");
            }

            @Override
            public String getPackageName() {
                return entity.getString("package_name");
            }

            @Override
            public String getActivityName() {
                return entity.getString("activity_name");
            }

            @Override
            public String toString() {
                return entity.toString();
            }
        };
        // A provider that returns true reports through onCallback with {"success": result} or
        // {"err": message}.
        boolean handled = false;
        if (mProvider != null) {
            handled = mProvider.onShare(context, model, new ProviderHandler<String>() {
                @Override
                protected void onCallback(boolean success, String result, Exception err) {
                    if (success) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", result);
                        } catch (Exception ignored) {
                        }
                        handler.success(jsonObject.toString());
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("err", err.getLocalizedMessage());
                        } catch (Exception ignored) {
                        }
                        handler.failure(jsonObject.toString());
                    }
                }
            });
        }
        // Fallback when no provider handled the request: shares the title followed by the message
        // as plain text under the app's share title, aimed at package_name and activity_name when
        // given, and reports success without waiting. Example: title "Hi" and message "there" give
        // "Hithere ".
        if (!handled) {
            String info = model.getTitle() + model.getMessage();
            String packageName = model.getPackageName();
            String activityName = model.getActivityName();
            ShareUtil.shareText(context, context.getString(R.string.qdoo_base_share_title), info, packageName, activityName);
            handler.success();
        }
    }
}
