/*
 * Starts two local backend servers, points the SDK at them through the application's meta-data,
 * then drives GameActivity under Robolectric until the splash is over and a dialog is showing. The
 * main looper is advanced in simulated steps while real time passes for the servers and worker
 * threads, with a 30-second wall-clock limit. The found dialog's texts and the listener lines
 * collected in GameActivity.received are printed, and the servers are stopped whatever happened.
 */
package com.beldano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import app.dialog.SplashAdController;
import backend.BackendServer;
import backend.GameDataServer;

/**
 * The start: runs the backend stand-ins on this machine, then the example game under Robolectric
 * until the SDK is ready, and prints the login dialog it shows and what the listeners received.
 * Run with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GameDataServer gameData = new GameDataServer(0);
        gameData.start();
        // The backend is given the game-data server's port as read after that server has started,
        // so gameData must start first.
        BackendServer backend = new BackendServer(0, gameData.getPort());
        backend.start();
        try {
            // Meta-data must be on the application before the activity is built, since
            // GameActivity initialises the SDK in its onCreate.
            installMetaData(backend.baseUrl());
            Robolectric.buildActivity(GameActivity.class).setup();
            long end = System.currentTimeMillis() + 30000;
            Dialog login = null;
            while (System.currentTimeMillis() < end) {
                // Runs the main looper's due tasks in 100 ms steps of simulated time; posted work
                // such as showLogin only runs here.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Dialog latest = ShadowDialog.getLatestDialog();
                // Both conditions are needed: an earlier dialog can be the latest one before the
                // SDK is ready.
                if (SplashAdController.splashFinished && latest != null && latest.isShowing()) {
                    login = latest;
                    break;
                }
                // The real-time pause lets network and worker threads answer between looper steps.
                Thread.sleep(20);
            }
            if (login == null) {
                throw new AssertionError("the SDK did not show its login");
            }
            System.out.println("== The SDK shows:");
            print(login.getWindow().getDecorView());
            System.out.println("== The listeners received: " + GameActivity.received);
        } finally {
            // Stopped in the reverse order of starting.
            backend.stop();
            gameData.stop();
        }
    }

    /**
     * Puts the example manifest's meta-data and version on the host application, AW_SWITCH_IP at
     * the stand-in.
     */
    public static void installMetaData(String backendUrl) throws Exception {
        Bundle metaData = new Bundle();
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("example/AndroidManifest.xml")).getDocumentElement();
        NodeList nodes = manifest.getElementsByTagName("meta-data");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // The parser is not namespace-aware by default, so attributes are looked up by their
            // literal "android:" names.
            metaData.putString(e.getAttribute("android:name"), e.getAttribute("android:value"));
        }
        // Put after the manifest loop, so it replaces any AW_SWITCH_IP value the manifest has.
        metaData.putString("AW_SWITCH_IP", backendUrl);
        Application app = RuntimeEnvironment.getApplication();
        // Set on both the application's info and the package manager's copy so either lookup finds
        // the same bundle.
        app.getApplicationInfo().metaData = metaData;
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = metaData;
        info.versionName = manifest.getAttribute("android:versionName");
    }

    /** Prints each visible text of the view tree, list items included. */
    static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; texts are printed in depth-first order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
