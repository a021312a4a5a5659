/*
 * Stand-in for the permissions library com.anthonycr.grant (not served by any registry here).
 * It asks Android for what is not granted yet and answers each action through
 * notifyPermissionsChange, which the activity calls from onRequestPermissionsResult.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashMap;

public class PermissionsManager {
    private static final PermissionsManager instance = new PermissionsManager();
    /** actions waiting for an answer, with the permissions each still waits for */
    private final Map<PermissionsResultAction, Set<String>> pending = new LinkedHashMap<>();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.put(action, new HashSet<>(missing));
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<Map.Entry<PermissionsResultAction, Set<String>>> it = pending.entrySet().iterator();
        List<Runnable> answers = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<PermissionsResultAction, Set<String>> entry = it.next();
            final PermissionsResultAction action = entry.getKey();
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!entry.getValue().contains(permissions[i])) {
                    continue;
                }
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    final String denied = permissions[i];
                    it.remove();
                    answers.add(new Runnable() {
                        @Override
                        public void run() {
                            action.onDenied(denied);
                        }
                    });
                    break;
                }
                entry.getValue().remove(permissions[i]);
                if (entry.getValue().isEmpty()) {
                    it.remove();
                    answers.add(new Runnable() {
                        @Override
                        public void run() {
                            action.onGranted();
                        }
                    });
                    break;
                }
            }
        }
        for (Runnable answer : answers) {
            answer.run();
        }
    }
}
