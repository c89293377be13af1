/*
 * Runs RtmpReq logins against a local SiteServer loaded from a JSON rooms file, one room per case.
 * Each request reports through its Callback into one shared queue, as either a LoginResEntity or
 * an int error code. next waits for the oldest answer. Some tests change GenseeConfig's static
 * login switches, and tearDown puts them back.
 */
package com.gensee.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The site login's role rules and error codes, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtmpReqTest {
    /**
     * Room 501 holds one account per role. The passwords of chief and of room 507 carry & and +,
     * which must reach the site intact.
     */
    private static final String ROOMS = "["
            + "{number:'501',webcastId:'w501',subject:'Staff',serviceType:'webcast',password:'',"
            + " accounts:[{login:'boss',password:'b',role:'host'},{login:'aide',password:'a',role:'panelist'},"
            + " {login:'chief',password:'c&d+e',role:'host'}]},"
            + "{number:'502',webcastId:'t502',subject:'Class',serviceType:'training',password:'pw',accounts:[]},"
            + "{number:'503',webcastId:'w503',subject:'Web',serviceType:'webcast',password:'',webOnly:true},"
            + "{number:'504',webcastId:'w504',subject:'Off',serviceType:'webcast',password:'',disabled:true},"
            + "{number:'505',webcastId:'w505',subject:'Pad',serviceType:'webcast',password:'',ipad:false},"
            + "{number:'506',webcastId:'w506',subject:'Full',serviceType:'webcast',password:'',full:true},"
            + "{number:'507',webcastId:'w507',subject:'Key',serviceType:'webcast',password:'1&2+3'}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer site;
    /**
     * Every answer lands here in arrival order, so each test starts one login and reads its answer
     * before starting the next.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        File rooms = tmp.newFile("rooms.json");
        Files.write(rooms.toPath(), ROOMS.getBytes(StandardCharsets.UTF_8));
        site = SiteServer.start(rooms);
    }

    @After
    public void tearDown() {
        site.stop();
        // These GenseeConfig fields are static, so without this reset a test's one-step settings
        // would carry into later tests.
        GenseeConfig.isTwoStep = true;
        GenseeConfig.thirdCertificationAuth = false;
    }

    private RtmpReq req() {
        return new RtmpReq(RuntimeEnvironment.getApplication(), new RtmpReq.Callback() {
            @Override
            public void onResult(LoginResEntity result) {
                results.add(result);
            }

            @Override
            public void onErr(int err) {
                results.add(err);
            }
        });
    }

    private InitParam param(String number, ServiceType type, String login, String pwd, String watchword) {
        InitParam p = new InitParam();
        p.setDomain(site.address());
        p.setNumber(number);
        p.setServiceType(type);
        p.setNickName("Nick");
        p.setLoginAccount(login);
        p.setLoginPwd(pwd);
        p.setJoinPwd(watchword);
        return p;
    }

    private Object next() throws InterruptedException {
        // The timeout turns a login that never calls back into an AssertionError instead of a hung
        // test.
        Object r = results.poll(10, TimeUnit.SECONDS);
        if (null == r) {
            throw new AssertionError("no answer from the login");
        }
        return r;
    }

    private int role() throws InterruptedException {
        return ((LoginResEntity) next()).getRole();
    }

    @Test
    public void hostOnlyLogsInAHostAndRefusesOthers() throws Exception {
        RtmpReq req = req();
        req.setHostJoinOnly(true);
        req.initWithGensee(param("501", ServiceType.WEBCAST, "boss", "b", ""));
        // The host account comes back with role 7, with the room subject and an upload URL built
        // from the site address.
        LoginResEntity host = (LoginResEntity) next();
        assertEquals(7, host.getRole());
        assertEquals("Staff", host.getWebcastSubject());
        assertEquals("http://" + site.address() + "/upload", host.getUploadCtrlServerUrl());

        RtmpReq aide = req();
        aide.setHostJoinOnly(true);
        aide.initWithGensee(param("501", ServiceType.WEBCAST, "aide", "a", ""));
        // With hostJoinOnly set, the panelist account gets error 5 instead of a role.
        assertEquals(5, next());
    }

    @Test
    public void accountsFallBackFromAttendeeToHostToPanelist() throws Exception {
        // Without hostJoinOnly, each account gets its own role: panelist 4, host 7, and 8 with no
        // account.
        req().initWithGensee(param("501", ServiceType.WEBCAST, "aide", "a", ""));
        assertEquals(4, role());
        req().initWithGensee(param("501", ServiceType.WEBCAST, "boss", "b", ""));
        assertEquals(7, role());
        req().initWithGensee(param("501", ServiceType.WEBCAST, "", "", ""));
        assertEquals(8, role());
        // a wrong password fails every role: the panelist login reports it
        req().initWithGensee(param("501", ServiceType.WEBCAST, "aide", "x", ""));
        assertEquals(5, next());
    }

    @Test
    public void oneStepLoginGoesByNumberAndMapsTheRole() throws Exception {
        // The training room answers with its webcastId and servicetype "1", and a wrong join
        // password gives error 4.
        GenseeConfig.isTwoStep = false;
        GenseeConfig.thirdCertificationAuth = true;
        req().initWithGensee(param("501", ServiceType.WEBCAST, "boss", "b", ""));
        assertEquals(7, role());
        req().initWithGensee(param("502", ServiceType.TRAINING, "", "", "pw"));
        LoginResEntity student = (LoginResEntity) next();
        assertEquals(8, student.getRole());
        assertEquals("t502", student.getWebcastId());
        assertEquals("1", student.getServicetype());
        req().initWithGensee(param("502", ServiceType.TRAINING, "", "", "bad"));
        assertEquals(4, next());
    }

    @Test
    public void passwordsWithFormCharactersLogIn() throws Exception {
        // Both login routes run in turn, so the & and + passwords are checked once each way.
        for (boolean oneStep : new boolean[]{false, true}) {
            GenseeConfig.isTwoStep = !oneStep;
            GenseeConfig.thirdCertificationAuth = oneStep;
            req().initWithGensee(param("501", ServiceType.WEBCAST, "chief", "c&d+e", ""));
            assertEquals(7, role());
            req().initWithGensee(param("507", ServiceType.WEBCAST, "", "", "1&2+3"));
            assertEquals(8, role());
        }
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        // Each pair is a room number and the error its login must report: room 999 is missing, 502
        // gets no password, and the rest are the webOnly, disabled, ipad false and full rooms.
        String[][] cases = {{"999", "0"}, {"502", "0"}, {"503", "7"}, {"504", "8"}, {"505", "18"}, {"506", "-108"}};
        for (String[] c : cases) {
            RtmpReq req = req();
            req.setbAttendeeOnly(true);
            req.initWithGensee(param(c[0], ServiceType.WEBCAST, "", "", ""));
            assertEquals("room " + c[0], Integer.valueOf(c[1]), next());
        }
        req().initWithGensee(param("", ServiceType.WEBCAST, "", "", ""));
        assertEquals(-107, next());
        // an empty answer from the site fails a login that reports its errors
        req().mHttpHandler.onLoginInfoRes("", true);
        assertEquals(-1, next());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login reports -104.
        shadowOf(cm).setActiveNetworkInfo(null);
        req().initWithGensee(param("501", ServiceType.WEBCAST, "", "", ""));
        assertEquals(-104, next());
    }
}
