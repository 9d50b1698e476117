/*
 * Caches wrappers for support menu items and submenus so that, within one instance, each support
 * object maps to a single wrapper. Plain framework items pass through unchanged. Each map is
 * created lazily on first use and is keyed by the support object.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public abstract class MenuWrapper {
    public final Context context;
    /**
     * Stays null until the first support item is wrapped; the submenu map below follows the same
     * rule.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem)
        {
            SupportMenuItem item = (SupportMenuItem) menuItem;
            if (menuItemWrappers == null) {
                this.menuItemWrappers = new SimpleArrayMap<>();
            }

            // A hit returns the earlier wrapper, so repeated calls for one item yield the same
            // object; a miss builds a wrapper and stores it.
            MenuItem wrapper = menuItemWrappers.getOrDefault(item, null);
            if (wrapper == null) {
                wrapper = new MenuItemWrapperICS(context, item);
                menuItemWrappers.put(item, wrapper);
            }
            return wrapper;

        } else {
            // Non-support items are returned as they are and are never cached.
            return menuItem;
        }
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu item = (SupportSubMenu) subMenu;
            if (subMenuWrappers == null) {
                this.subMenuWrappers = new SimpleArrayMap<>();
            }

            // Same lookup as for items: a stored wrapper is reused, otherwise a SubMenuWrapper is
            // built and stored.
            SubMenu wrapper = subMenuWrappers.getOrDefault(item, null);
            if (wrapper == null) {
                wrapper = new SubMenuWrapper(context, item);
                subMenuWrappers.put(item, wrapper);
            }
            return wrapper;
        } else {
            return subMenu;
        }
    }
}
