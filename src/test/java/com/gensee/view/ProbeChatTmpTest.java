package com.gensee.view;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ProbeChatTmpTest {
    @Test public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("PROBE before chat");
        new com.gensee.example.ExampleChatView(a);
        System.out.println("PROBE after chat");
        new com.gensee.example.ExampleQaView(a);
        System.out.println("PROBE after qa");
        new com.gensee.example.ExampleVoteView(a);
        System.out.println("PROBE after vote");
    }
}
