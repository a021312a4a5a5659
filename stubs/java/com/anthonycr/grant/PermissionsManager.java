/*
 * Stand-in for the permissions library com.anthonycr.grant (not served by any registry here).
 * It asks Android for what is not granted yet and answers each action through
 * notifyPermissionsChange, which the activity calls from onRequestPermissionsResult.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsManager {
    private static final PermissionsManager instance = new PermissionsManager();
    /** actions waiting for an answer, with the permissions each still waits for */
    private final Map<PermissionsResultAction, Set<String>> pending = new LinkedHashMap<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    /**
     * Unlike the Grant library, this stub does not check that each permission is declared in the
     * manifest; an undeclared one is simply requested.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, new HashSet<>(missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<>(pending.keySet())) {
            Set<String> waiting = pending.get(action);
            for (int i = 0; i < permissions.length; i++) {
                if (waiting.contains(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
                    pending.remove(action);
                    action.onDenied(permissions[i]);
                    break;
                }
            }
            if (pending.containsKey(action) && waiting.removeAll(Arrays.asList(permissions)) && waiting.isEmpty()) {
                pending.remove(action);
                action.onGranted();
            }
        }
    }
}
