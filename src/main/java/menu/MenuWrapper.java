package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import collection.KeyedMap;

/**
 * Caches one wrapper for each compat menu item or submenu, so wrapping the same object again
 * returns the same wrapper.
 */
public abstract class MenuWrapper {
    public final Context context;
    /**
     * Both maps are created lazily on first use; they stay null until a compat object is wrapped.
     */
    public KeyedMap<support.CompatMenuItem, MenuItem> menuItemWrappers;
    public KeyedMap<support.CompatSubMenu, SubMenu> subMenuWrappers;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        // Objects that are not compat types are returned unchanged and are not cached.
        if (menuItem instanceof support.CompatMenuItem)
        {
            support.CompatMenuItem item = (support.CompatMenuItem) menuItem;
            if (menuItemWrappers == null) {
                this.menuItemWrappers = new KeyedMap<>();
            }

            // A null lookup result means no wrapper exists yet, and one is created and stored for
            // later calls.
            MenuItem wrapper = menuItemWrappers.getOrDefault(item, null);
            if (wrapper == null) {
                wrapper = new MenuItemWrapper(context, item);
                menuItemWrappers.put(item, wrapper);
            }
            return wrapper;

        } else {
            return menuItem;
        }
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof support.CompatSubMenu) {
            support.CompatSubMenu item = (support.CompatSubMenu) subMenu;
            if (subMenuWrappers == null) {
                this.subMenuWrappers = new KeyedMap<>();
            }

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
