/*
 * Converts a JSON list of offline package descriptions from web script into AppOfflineModel
 * objects. It hands all of them to OfflineUpdate.batchUpdateOffline in one call. The batch result
 * array goes back through handler.success, and an error becomes handler.failure.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.ICallback;
import com.obvobex.core.request.model.AppOfflineModel;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;
import com.obvobex.core.web.offline.OfflineUpdate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 离线包接口
 *
 */

public class OfflineApi extends BridgeApi {

    @JsApi
    public void checkOffline(String params, final BridgeHandler handler) {
        JsonUtil.Entity args = JsonUtil.parseEntity(params);
        // The list is read with getString and parsed a second time, so it is handled as the text
        // of a JSON array nested in the argument.
        List<JsonUtil.Entity> entities = JsonUtil.parseEntities(args.getString("offline_list"));
        List<AppOfflineModel> offlineModels = new ArrayList<>();
        // An empty list still reaches batchUpdateOffline, which then decides what result to send.
        for (int i = 0; i < entities.size(); ++i) {
            JsonUtil.Entity entity = entities.get(i);
            AppOfflineModel offlineModel = new AppOfflineModel();
            offlineModel.setStatus(entity.getInt("status"));
            // Key names differ from the model fields: "host" sets the host URL and "url" sets the
            // package URL.
            offlineModel.setHostUrl(entity.getString("host"));
            offlineModel.setPackageUrl(entity.getString("url"));
            offlineModel.setVersion(entity.getString("version"));
            offlineModels.add(offlineModel);
        }
        OfflineUpdate.batchUpdateOffline(getContext(), offlineModels, new ICallback<JSONArray>() {
            @Override
            public void onResult(JSONArray result) {
                handler.success(result.toString());
            }

            @Override
            public void onFailure(Exception e) {
                handler.failure();
            }
        });

    }

}
