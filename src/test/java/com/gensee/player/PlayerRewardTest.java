/*
 * Joins a Player to a room on a local SiteServer and records chosen listener callbacks through a
 * dynamic proxy into a queue. It then checks the reward flow: a reward is refused before joining
 * and for zero money, gives an unpaid order for 250 after joining, and gives a null pay result
 * once the server has stopped. The room also carries two broadcasts, of which only the tip reaches
 * onRedBagTip.
 */
package com.gensee.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.stubs.SiteServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Player.reward: the order goes to the pay notify URL login gave; the answer reaches onGotoPay.
 * A room's tip message reaches onRedBagTip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRewardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Callback arguments are queued in arrival order, and next waits up to ten seconds for each
     * one.
     */
    private final LinkedBlockingQueue<Object> calls = new LinkedBlockingQueue<>();

    private Object next() throws InterruptedException {
        Object o = calls.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", o != null);
        return o;
    }

    private static Reward reward(int money) {
        Reward r = new Reward();
        r.setMoney(money);
        r.setComment("thanks & more");
        return r;
    }

    @Test
    public void rewardOrdersUnpaidAndAConnectionErrorGivesNull() throws Exception {
        File rooms = tmp.newFile();
        Files.write(rooms.toPath(), ("[{number:'801',webcastId:'w801',subject:'Tips',serviceType:'webcast',"
                + "password:'',accounts:[],aliPaySupport:true,live:{redbags:["
                + "{xml:'<broadmessage type=\\'lottery\\'><tip amount=\\'1\\'/></broadmessage>'},"
                + "{xml:'<broadmessage type=\\'tip\\'><tip amount=\\'300\\'/><username>Ann</username>"
                + "<tousername>Bob</tousername></broadmessage>'}]}}]").getBytes());
        SiteServer site = SiteServer.start(rooms);
        Player player = new Player();
        assertFalse(player.reward(reward(100)));  // not in a room yet

        InitParam p = new InitParam();
        p.setDomain(site.address());
        p.setNumber("801");
        p.setServiceType(ServiceType.WEBCAST);
        player.join(RuntimeEnvironment.getApplication(), p, (OnPlayListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{OnPlayListener.class}, (o, m, a) -> {
                    if (m.getName().equals("onRewordEnable") || m.getName().equals("onJoin")) {
                        calls.add(a[0]);
                    } else if (m.getName().equals("onGotoPay") || m.getName().equals("onRedBagTip")) {
                        calls.add(a[0] == null ? "null" : a[0]);
                    }
                    return null;
                }));
        assertEquals(true, next());  // alipay enabled
        assertEquals(6, next());     // joined
        RewardResult tip = (RewardResult) next();  // the room's tip; the lottery message is no tip
        assertEquals(300, tip.getAmount());
        assertEquals("Ann", tip.getName());
        assertTrue(tip.toString(), tip.toString().contains("receiver=Bob"));  // as the app logs it

        // A reward of 0 is refused at once, so no onGotoPay answer is queued for it.
        assertFalse(player.reward(reward(0)));
        assertTrue(player.reward(reward(250)));
        PayInfo info = (PayInfo) next();
        assertEquals(0, info.getResult());
        assertEquals(250, info.getAmount());
        assertFalse(info.isPaid());
        // The order id begins with the room's webcastId and a dash.
        assertTrue(info.getOrderId(), info.getOrderId().startsWith("w801-"));

        site.stop();
        // With the server stopped, the reward is still accepted, but onGotoPay then receives null.
        assertTrue(player.reward(reward(250)));
        assertEquals("null", next());
        player.release(RuntimeEnvironment.getApplication());
    }
}
