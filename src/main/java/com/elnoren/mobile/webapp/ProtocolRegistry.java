package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.webapp.jsprotocal.BaseProtocol;
import com.gartetor.ui.WebClient;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the protocol that answers a web page command. The protocol classes are listed here by
 * name and matched through their {@link JsProtocol} annotation; each is created once per
 * registry (one registry per web page fragment) with the page's activity and WebClient.
 */
public class ProtocolRegistry {

    /**
     * Ends with a dot because the class names below are appended directly.
     */
    private static final String PACKAGE = "com.elnoren.mobile.webapp.jsprotocal.";
    /**
     * A protocol is found only if its class is listed here; its annotation, not this name, gives
     * the command it answers.
     */
    private static final String[] PROTOCOL_CLASSES = {
            "AttachmentSelectedExecutor",
            "BarcodeScannerExecutor",
            "BottomToolbarProtocol",
            "OpenChatProtocol",
            "OpenClassManagerProtocol",
            "OpenClassicalCourseProtocol",
            "OpenContactsDepartmentProtocol",
            "OpenContactsProtocol",
            "OpenNoticeListProtocol",
            "OpenUserGroupsProtocol",
            "OpenUserInfoProtocol",
            "OpenUserNotesProtocol",
            "OpenUserReadTimeProtocol",
            "OpenUserSubResProtocol",
            "OpenUserTopicsProtocol",
            "OpenUserUsageLogProtocol",
            "ReadBookExecutor",
            "RecentlyResExecutor",
            "RefreshCertifyStatusExecutor",
            "RemoveResExecutor",
            "ResCommentEditExecutor",
            "ResSubscriptionStatusExecutor",
            "RichEditorCreateExecutor",
            "RichEditorEditDoneExecutor",
            "RichEditorEditMenuExecutor",
            "ScreenCastEventExecutor",
            "ScreenCastStatusExecutor",
            "UpdateNoticeListExecutor"
    };

    /** Command name -> protocol class, read once from the annotations. */
    private static Map<String, Class<? extends BaseProtocol>> protocolClasses;

    private final Activity activity;
    private final WebClient webClient;
    /**
     * Per-registry cache keyed by command name; each instance lives as long as this registry.
     */
    private final Map<String, BaseProtocol> protocols = new HashMap<String, BaseProtocol>();
    private View rootView;

    public ProtocolRegistry(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    /**
     * Keeps the page's root view.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * @return the protocol for the command, created on first use; null when no protocol answers it
     */
    public BaseProtocol getProtocol(String name) {
        // The cached instance comes first, so a command's protocol keeps its state between calls.
        BaseProtocol protocol = protocols.get(name);
        if (protocol != null) {
            return protocol;
        }
        Class<? extends BaseProtocol> clazz = getProtocolClasses().get(name);
        if (clazz == null) {
            return null;
        }
        try {
            // getConstructor finds only a public (Activity, WebClient) constructor; without one
            // the lookup logs and returns null on every call, since failures are not cached.
            Constructor<? extends BaseProtocol> constructor = clazz.getConstructor(Activity.class, WebClient.class);
            protocol = constructor.newInstance(activity, webClient);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only protocols that were built are cached.
        protocols.put(name, protocol);
        return protocol;
    }

    /**
     * @return the protocols created so far
     */
    public List<BaseProtocol> getProtocols() {
        // A copy, so callers may iterate while new protocols are created.
        return new ArrayList<BaseProtocol>(protocols.values());
    }

    /**
     * Synchronized so two threads never build the static map twice; once built it is shared by
     * every registry and not changed again.
     */
    private static synchronized Map<String, Class<? extends BaseProtocol>> getProtocolClasses() {
        if (protocolClasses == null) {
            protocolClasses = new HashMap<String, Class<? extends BaseProtocol>>();
            for (String className : PROTOCOL_CLASSES) {
                Class<?> clazz;
                try {
                    clazz = Class.forName(PACKAGE + className);
                } catch (ClassNotFoundException e) {
                    // Left out of this build.
                    continue;
                }
                JsProtocol annotation = clazz.getAnnotation(JsProtocol.class);
                // Classes without the annotation or not extending BaseProtocol are skipped without
                // a log.
                if (annotation != null && BaseProtocol.class.isAssignableFrom(clazz)) {
                    // Same rule as BaseProtocol.getCallbackName. If two listed classes give one
                    // command name, the later one in the list wins.
                    String name = annotation.value().isEmpty() ? annotation.name() : annotation.value();
                    protocolClasses.put(name, clazz.asSubclass(BaseProtocol.class));
                }
            }
        }
        return protocolClasses;
    }
}
