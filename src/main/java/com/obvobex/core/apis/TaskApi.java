/*
 * Passes a task name and icon from web script to the bridge target when it implements IWebTask;
 * any other target ignores the call.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.IWebTask;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

public class TaskApi extends BridgeApi {

    @JsApi
    public void setTaskOptions(String params) {
        Object target = getTarget();
        if (target instanceof IWebTask) {
            // The parameters are parsed only after the type check, so a non-IWebTask target never
            // parses them.
            JsonUtil.Entity args = JsonUtil.parseEntity(params);
            ((IWebTask) target).setTaskOptions(args.getString("name"), args.getString("icon"));
        }
    }

}
