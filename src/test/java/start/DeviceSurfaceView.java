package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * The device's part of a SurfaceView, which the host's shadow leaves out: the view gets its surface
 * once it is attached and visible (on the next frame, as a device makes it on its next traversal)
 * and loses it when hidden or detached; the holder's callbacks hear both.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private boolean attached, created;

    @Implementation
    protected void onAttachedToWindow() {
        attached = true;
        new Handler(Looper.getMainLooper()).post(this::update);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(Real.class, view).onDetachedFromWindow();
        attached = false;
        update();
    }

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(Real.class, view).setVisibility(visibility);
        update();
    }

    private void update() {
        boolean shown = attached && view.getVisibility() == View.VISIBLE;
        if (shown == created) return;
        created = shown;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (shown) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
    }

    /** A GLSurfaceView is a SurfaceView to the device too; its GL thread is paused and resumed by nothing here. */
    @Implements(GLSurfaceView.class)
    public static class GL extends DeviceSurfaceView {
        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }

    @ForType(SurfaceView.class)
    interface Real {
        @Direct
        void onDetachedFromWindow();

        @Direct
        void setVisibility(int visibility);
    }
}
