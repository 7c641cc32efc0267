/*
 * Contract for a light source that can be started, stopped, switched active or inactive, and asked
 * whether it is active.
 */
package flashlight.enlight.control;

public interface LightController {
    void start();
    void setActive(boolean active);
    void stop();
    boolean isActive();
}
