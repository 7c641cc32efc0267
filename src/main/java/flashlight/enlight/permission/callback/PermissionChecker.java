/*
 * Subclasses implement isGranted to answer a single yes-or-no grant check.
 */
package flashlight.enlight.permission.callback;

public abstract class PermissionChecker {

	public PermissionChecker() {
	}

	public abstract boolean isGranted();
}
