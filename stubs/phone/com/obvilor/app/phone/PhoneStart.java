// Stand-in for the phone, the README's start: launches the app as the phone's launcher would,
// prints what the first screen shows and writes its screenshot to target/start.png.
package com.obvilor.app.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone().server(Integer.getInteger("server.port", 20000));
        phone.start();
        phone.idle(Duration.ofSeconds(Long.getLong("seconds", 3)));
        System.out.println("Screen: " + String.join(" | ", phone.texts()));
        System.out.println("Screenshot: " + phone.screenshot("start.png").getAbsolutePath());
    }
}
