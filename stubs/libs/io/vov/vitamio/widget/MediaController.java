// Stand-in for Vitamio 4.x's MediaController: only its listener types, which the app's own
// controllers use.
package io.vov.vitamio.widget;

public class MediaController {

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
