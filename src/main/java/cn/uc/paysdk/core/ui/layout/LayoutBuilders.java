/*
 * Hands out three builders, one per supported layout type, each created once with no parent and
 * reused by every call, which just retargets it through layout(). Because the instances are
 * shared, a caller must finish with done2() before another call for the same type, or the retarget
 * is skipped while a view is still pending.
 */
package cn.uc.paysdk.core.ui.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutBuilders {
    private LayoutBuilders() {
        throw new IllegalAccessError("Do not call this constructor.");
    }

    private static final FrameLayoutBuilder frameBuilder = new FrameLayoutBuilder(null);
    private static final LinearLayoutBuilder linearBuilder = new LinearLayoutBuilder(null);
    private static final RelativeLayoutBuilder relativeBuilder = new RelativeLayoutBuilder(null);

    public static FrameLayoutBuilder forFrame(FrameLayout frameLayout) {
        return frameBuilder.layout(frameLayout);
    }

    public static LinearLayoutBuilder forLinear(LinearLayout linearLayout) {
        return linearBuilder.layout(linearLayout);
    }

    public static RelativeLayoutBuilder forRelative(RelativeLayout relativeLayout) {
        return relativeBuilder.layout(relativeLayout);
    }

    @SuppressWarnings("unchecked")
    public static <Sub> Sub forGroup(ViewGroup group) {
        if (group instanceof FrameLayout) {
            return (Sub) frameBuilder.layout((FrameLayout) group);

        } else if (group instanceof LinearLayout) {
            return (Sub) linearBuilder.layout((LinearLayout) group);

        } else if (group instanceof RelativeLayout) {
            return (Sub) relativeBuilder.layout((RelativeLayout) group);

        } else {
            Assertions.checkTrue(false, (group.getClass().getSimpleName() + " not supported yet."));
            return null;

        }
    }


}
