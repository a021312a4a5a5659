/*
 * Stand-in for the permissions library com.anthonycr.grant (not served by any registry here):
 * the answer to one permissions request.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
