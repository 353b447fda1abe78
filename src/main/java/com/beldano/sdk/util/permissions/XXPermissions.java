/*
 * Builds a permission request, splits it into permissions already held and ones still missing, and
 * reports through OnPermission. Below Android 6, or with nothing missing, it answers at once.
 * Otherwise it adds a RequestFragment whose arguments carry the missing and held lists. The
 * fragment calls requestPermissions in onCreate and, on the result, merges the held list with
 * newly granted permissions, removes itself and dispatches.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: {@code XXPermissions.with(activity).permission(..).request(cb)}.
 * Permissions already held are answered at once; the others are asked for through a headless
 * fragment, which receives the system's answer and then removes itself.
 */
public class XXPermissions {

    /**
     * Only results carrying this code are handled by RequestFragment.
     */
    private static final int REQUEST_CODE = 0x5a11;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        // Duplicates are kept, so a permission passed twice is checked and reported twice.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 a permission not held is one the manifest does not declare.
            dispatch(callback, held(denied), denied, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putStringArray("permissions", denied.toArray(new String[0]));
        args.putStringArrayList("held", held(denied));
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the request go ahead even after the Activity has saved its
        // state, where commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    private ArrayList<String> held(List<String> denied) {
        // Requested minus missing; for example, [A, B, C] with B missing gives [A, C].
        ArrayList<String> held = new ArrayList<>(permissions);
        held.removeAll(denied);
        return held;
    }

    /**
     * hasPermission for what was granted, noPermission for what was refused.
     */
    static void dispatch(OnPermission callback, List<String> granted, List<String> denied, boolean quick) {
        // With nothing granted, hasPermission is not called, and isAll is true only when nothing
        // was refused.
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.noPermission(denied, quick);
        }
    }

    /**
     * Asks for the permissions once it is attached and reports the answer.
     */
    public static class RequestFragment extends Fragment {

        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // callback is a plain field, so it is null when the system re-creates the fragment
            // from saved state.
            if (callback == null) {
                // Re-created by the system after the request's owner was gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = getArguments().getStringArrayList("held");
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            for (int i = 0; i < permissions.length; i++) {
                // If grantResults is shorter than permissions, as when the request is interrupted,
                // the permissions without a result count as refused.
                if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // A refused permission that needs no rationale will not be asked for again by
                    // the system, so any one such permission makes the whole answer quick.
                    quick |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            OnPermission cb = callback;
            // Cleared before dispatch, so a second result for the same fragment is ignored.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            dispatch(cb, granted, denied, quick);
        }
    }
}
