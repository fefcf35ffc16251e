// Stand-in for the device the app runs on (used by stubs/start-app.sh, not a test): starts the stand-in server, launches
// the manifest's launcher activity under Robolectric with a location fix, runs the services the app starts or binds, lets
// the clock run at real speed through the screens the app opens, then writes the text on the screen it reached
// (target/start-screen.txt) and a 480x800 screenshot (target/start-screen.png).
package com.cinema.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static java.nio.charset.StandardCharsets.UTF_8;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
public class AppHost {
    static final int WIDTH = 480, HEIGHT = 800;
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final List<String> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        if (System.getenv("PROSODY_DATA") != null)
            StubServer.chatAccounts = StubServer.prosody(new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath());
        StubServer.start();
        try {
            Activity screen = boot();
            File out = new File(System.getProperty("start.out", "target"));
            out.mkdirs();
            List<String> text = new ArrayList<>();
            text.add("[" + String.join(" -> ", screens) + "]");
            View decor = screen.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, WIDTH, HEIGHT);
            texts(decor, text);
            Files.write(new File(out, "start-screen.txt").toPath(), (String.join("\n", text) + "\n").getBytes(UTF_8));
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "start-screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } finally {
            StubServer.stop();
        }
    }

    /** Launches the launcher activity and follows the screens it opens until one stays for 4 s. */
    Activity boot() throws Exception {
        String[] fix = System.getProperty("start.location", "39.915,116.404").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(fix[0]));
        location.setLongitude(Double.parseDouble(fix[1]));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            // Every declared service is created and bound up front, before the app asks for it,
            // whereas a device creates a service only when it is first started or bound.
            ServiceController<? extends Service> s = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create();
            IBinder binder = s.get().onBind(new Intent(app, s.get().getClass()));
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
            services.put(info.name, s);
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        Activity screen = null;
        long quiet = 0;
        // Screens are followed for at most 120 s of app time, and the loop stops once 4 s pass
        // without a new or finishing screen, whereas a device has no such limit.
        for (long t = 0; t < 120000 && quiet < 4000; t += 50) {
            if (intent != null) {
                if (shown != null && screen.isFinishing())
                    shown.pause().stop().destroy();
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                screen = shown.get();
                screens.add(screen.getClass().getSimpleName());
                quiet = 0;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
                if (services.containsKey(s.getComponent().getClassName()))
                    services.get(s.getComponent().getClassName()).withIntent(s).startCommand(0, (int) SystemClock.uptimeMillis());
            intent = shadowOf(app).getNextStartedActivity();
            // Activities of other packages are dropped, so a screen that would open another app
            // keeps the current one where a device would switch apps.
            if (intent != null && (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())))
                intent = null;
            quiet = screen.isFinishing() ? 0 : quiet + 50;
        }
        return screen;
    }

    static void texts(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect()))
            out.add(((TextView) v).getText().toString().trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
    }
}
