package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Starts screens from intents that may name either an activity or a fragment class. A fragment is
 * wrapped in a FragmentContainerActivity that gets the intent's extras as its arguments.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Returns the intent to start: the given one when it names an activity, otherwise an intent
     * for the container activity carrying the fragment's class name under "fragment".
     */
    public static Intent buildIntent(Context context, Intent intent) {
        return buildIntent(context, intent, FragmentContainerActivity.class);
    }

    /**
     * Same as buildIntent above, with the container activity chosen by the caller.
     */
    static Intent buildIntent(Context context, Intent intent, Class<? extends Activity> container) {
        ComponentName component = intent.getComponent();
        // Implicit intents and intents naming an activity are returned as they are.
        if (component == null || !isFragment(component.getClassName())) {
            return intent;
        }
        Intent wrapped = new Intent(context, container);
        if (intent.getExtras() != null) {
            wrapped.putExtras(intent.getExtras());
        }
        // Flags, data, extras and the class name are copied. Action and categories are not.
        wrapped.setFlags(intent.getFlags());
        wrapped.setData(intent.getData());
        wrapped.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, component.getClassName());
        return wrapped;
    }

    public static void start(Context context, Intent intent) {
        Intent target = buildIntent(context, intent);
        // The flag is added to the intent buildIntent returns, which is the caller's own intent
        // when it names an activity.
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, intent), requestCode);
    }

    /**
     * Class.forName runs the class's static initializers. An unknown name counts as not a
     * fragment.
     */
    private static boolean isFragment(String className) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
