// Stand-in for skin-support (androidx.appcompat.app.SkinAppCompatDelegateImpl): AppCompat's own
// delegate, one per activity, whose view factory also creates the views the skin inflaters know and
// hands every created view to SkinCompatManager, which records and skins it.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> sDelegateMap = new WeakHashMap<>();

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = sDelegateMap.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            sDelegateMap.put(activity, delegate);
            SkinCompatManager.getInstance().addActivity(activity);
        }
        return delegate;
    }

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.createView(parent, name, context, attrs);
        if (view == null) {
            view = SkinCompatManager.getInstance().createView(context, name, attrs);
        }
        if (view != null) {
            SkinCompatManager.getInstance().onViewCreated(view, attrs);
        }
        return view;
    }
}
