// Stand-in for the uni-app host's component base class: the host creates the component and asks it
// for its view with initComponentHostView.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * Drops parent, which the host's component keeps.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void destroy() {
    }

    protected abstract T initComponentHostView(Context context);
}
