/*
 * Static helpers, all named m, each do one Android platform step: building a framework object,
 * reading a layout's root window insets, or setting an editor field. Callers reach them through
 * one overloaded name, picked by argument types.
 */
package androidx.tracing;

import android.app.Notification;
import android.media.session.MediaSessionManager;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static WindowInsets m(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * The returned loader looks up classes in the given dex path first and only then asks the
     * parent loader.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Replaces the editor's whole MIME type array with the given one; passing null stores null.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
