package host;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.budgestudios.StrawberryShortcakeDressUpDreams.CustomUnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: Android starts the game, Unity calls through the JNI bridge. */
public final class Host {
    public static CustomUnityPlayerActivity start() {
        return Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
    }

    /** Each message sent to Unity so far, as "object.method(text)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Relies on the UnityPlayer stub logging every message under this tag, in send order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The app's manifest meta-data, as the package manager holds it. */
    public static Bundle metaData() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The package manager's own record, not a copy, so edits to this Bundle reach later
        // lookups.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.metaData;
    }

    /** Hands the back key to the view's key listener, as the window (or web engine) does. */
    public static void pressBack(View view) {
        // View has no public getter for its key listener; a view that never had one set fails
        // here.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // Only ACTION_DOWN is sent, never ACTION_UP.
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method as the JNI bridge does, private or not; target is null for a static. */
    public static Object call(Class<?> cls, Object target, String name, Object... args) throws Exception {
        for (Method method : cls.getDeclaredMethods()) {
            // Only this class's own methods, matched by name and argument count; among equal
            // overloads, whichever is listed first wins.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // Exceptions from the method come back wrapped in InvocationTargetException.
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
