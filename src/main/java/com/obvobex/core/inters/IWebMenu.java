/*
 * configMenu takes a list of MenuWidget.Menu items; the other methods show, hide, enable or
 * disable the menu.
 */
package com.obvobex.core.inters;

import com.obvobex.core.widget.MenuWidget;

import java.util.List;

public interface IWebMenu {

    void configMenu(List<MenuWidget.Menu> menuList);

    void showMenu();

    void hideMenu();

    void enableMenu();

    void disableMenu();

}
