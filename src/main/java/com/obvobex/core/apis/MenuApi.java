/*
 * Forwards menu commands from web script to the bridge target when it implements IWebMenu; for any
 * other target each call does nothing. configMenu turns {"options":[{"title":...,"event":...}]}
 * into MenuWidget.Menu objects and passes the whole list. The show, hide, enable and disable calls
 * take no arguments.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.IWebMenu;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.widget.MenuWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单接口
 *
 */

public class MenuApi extends BridgeApi {

    @JsApi
    public void configMenu(String params) {
        Object target = getTarget();
        if (target instanceof IWebMenu) {
            List<MenuWidget.Menu> menus = new ArrayList<>();
            // A parse error ends the loop, but the menus built so far are still passed on. For
            // example, if option 2 of 3 lacks "event", only the first menu is configured. A
            // missing "options" key passes an empty list, which the target receives as a
            // configuration.
            try {
                JSONObject json = new JSONObject(params);
                JSONArray options = json.getJSONArray("options");
                for (int i = 0; i < options.length(); ++i) {
                    JSONObject option = options.getJSONObject(i);
                    MenuWidget.Menu menu = new MenuWidget.Menu();
                    menu.title = option.getString("title");
                    menu.event = option.getString("event");
                    menus.add(menu);
                }
            } catch (Exception ignored) {
            }
            ((IWebMenu) target).configMenu(menus);
        }
    }

    @JsApi
    public void showMenu() {
        // As in every method here, the type check makes the call a no-op when the current target
        // has no menu.
        Object target = getTarget();
        if (target instanceof IWebMenu) {
            ((IWebMenu) target).showMenu();
        }
    }

    @JsApi
    public void hideMenu() {
        Object target = getTarget();
        if (target instanceof IWebMenu) {
            ((IWebMenu) target).hideMenu();
        }
    }

    @JsApi
    public void disableMenu() {
        Object target = getTarget();
        if (target instanceof IWebMenu) {
            ((IWebMenu) target).disableMenu();
        }
    }

    @JsApi
    public void enableMenu() {
        Object target = getTarget();
        if (target instanceof IWebMenu) {
            ((IWebMenu) target).enableMenu();
        }
    }
}
