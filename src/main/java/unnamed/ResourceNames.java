package unnamed;

import android.content.res.Resources;

/** Converts from resource ids to label names. */
public final class ResourceNames {
    public static final ResourceNames INSTANCE = new ResourceNames();

    /**
     * A null Resources gives the hex fallback. An id Resources cannot resolve throws
     * NotFoundException.
     */
    public static final String getResourceName(Resources r, int resourceId) throws Resources.NotFoundException {
        if (r == null) {
            return INSTANCE.formatIdFallback(resourceId);
        }

        final String prefix;
        final String packageName;
        // Only package id 0x7f drops the package and colon, e.g. "@string/title". Other ids give
        // names like "@android:string/ok".
        boolean isNotSystem = INSTANCE.getPackageId(resourceId) != 127;
        if (isNotSystem) {
            packageName = r.getResourcePackageName(resourceId);
            prefix = ":";
        } else {
            prefix = "";
            packageName = "";
        }

        String entryName = r.getResourceEntryName(resourceId);
        String typeName = r.getResourceTypeName(resourceId);

        // The two 1s are for "@" and "/"; the length is exact, so the builder never grows.
        final int capacity = 1 + packageName.length() + prefix.length() + typeName.length() + 1 + entryName.length();
        StringBuilder sb = new StringBuilder(capacity);

        // Format: "@" [<package name> ":"] <resource type> "/" <resource name>;
        // the package part is left out for package id 0x7f.
        sb.append("@").append(packageName).append(prefix).append(typeName).append("/").append(entryName);
        return sb.toString();
    }

    /** Returns a name or the resource ID integer as fallback. */
    public static final String getResourceNameOrHex(Resources r, int resourceId) {
        try {
            String resourceName = ResourceNames.getResourceName(r, resourceId);
            return resourceName;
        } catch (Resources.NotFoundException e) {
            return ResourceNames.INSTANCE.formatIdFallback(resourceId);
        }
    }

    /** Unknown resource, use a hex value to describe it. */
    public final String formatIdFallback(int resourceId) {
        // Example: 0x7f0b0001 gives "#7f0b0001".
        return "#" + Integer.toHexString(resourceId);
    }

    public final int getPackageId(int resourceId) {
        // The top byte of the id, e.g. 0x7f0b0001 gives 0x7f (127).
        int packageId = resourceId >>> 24;
        return packageId & 255;
    }
}
