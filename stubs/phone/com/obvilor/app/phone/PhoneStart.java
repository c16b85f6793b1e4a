// Stand-in for the phone, the README's start: brings up the stand-in BMS device and management
// server beside the app, launches the app as the phone's launcher would, prints what the first
// screen shows and writes its screenshot to target/start.png.
package com.obvilor.app.phone;

import com.obvilor.app.server.BmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    @Test
    public void start() throws Exception {
        try (BmsServer server = new BmsServer(Integer.getInteger("server.port", 0))) {
            BmsDevice device = new BmsDevice(System.getProperty("device.name", "BMS-LFP16S-2406-0042"),
                    "C0:FF:EE:00:00:01", Path.of(System.getProperty("registers", "stubs/bms-registers.txt")));
            device.powerOn();
            Phone phone = new Phone().server(server.getPort());
            phone.start();
            phone.idle(Duration.ofSeconds(Long.getLong("seconds", 3)));
            System.out.println("Screen: " + String.join(" | ", phone.texts()));
            System.out.println("Screenshot: " + phone.screenshot("start.png").getAbsolutePath());
        }
    }
}
