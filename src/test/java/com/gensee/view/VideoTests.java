/*
 * Helpers for the video tests: they write a one-room rooms file, join a Player to it with no real
 * login, and poll until a condition holds.
 */
package com.gensee.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.player.EngineVideo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.stubs.Rooms;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Shared by the video tests: a rooms file, a joined Player and a bounded wait. */
public final class VideoTests {
    /** a player joining room "1" with the given live state */
    public static Player join(Context ctx, File rooms, String live) throws Exception {
        // The live text is spliced in raw, so it must itself be valid JSON.
        Files.write(rooms.toPath(), ("[{\"number\":\"1\",\"webcastId\":\"wid-v\",\"live\":" + live + "}]")
                .getBytes(StandardCharsets.UTF_8));
        Rooms.load(rooms);
        Player player = new Player() {
            @Override
            protected void initWithParam(Context context, InitParam initParam) {
                LoginResEntity e = new LoginResEntity();
                e.setWebcastId("wid-v");
                e.setServicetype("0");
                e.setUserId(1000);
                e.setNickName("me");
                joinRoom(context, e);
            }
        };
        InitParam p = new InitParam();
        p.setNumber("1");
        player.join(ctx, p, (OnPlayListener) Proxy.newProxyInstance(VideoTests.class.getClassLoader(),
                new Class[]{OnPlayListener.class}, (o, m, a) -> null));
        return player;
    }

    public static EngineVideo engineVideo(Player player) {
        // Reads the private mPlayer field by reflection to reach the engine's video part.
        return ReflectionHelpers.<com.gensee.player.NativePlayer>getField(player, "mPlayer").engineVideo;
    }

    public static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep plus a main-looper idle, about 5 seconds, then asserts
        // with the given message.
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, ok.getAsBoolean());
    }
}
