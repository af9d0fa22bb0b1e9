package app.util;

/**
 * A pending runtime-permission request of {@link PermissionUtils}: the permissions asked for, the
 * request code that identifies the answer, and whom to tell.
 */
public class PermissionListener {
    /** Request codes stay below 0x10000, the range that FragmentActivity hands back. */
    private static int nextRequestCode = 0x4000;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public final String[] permissions;
    public final PermissionCallback callback;
    public final int requestCode;

    public PermissionListener(String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
        synchronized (PermissionListener.class) {
            requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode == 0xFFFF ? 0x4000 : nextRequestCode + 1;
        }
    }
}
