/*
 * Single-method callback that receives a boolean each time visibility is reported.
 */
package app.renderer;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
