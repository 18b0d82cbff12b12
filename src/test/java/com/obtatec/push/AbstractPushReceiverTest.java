/*
 * Drives PushHost.Receiver, which records its callbacks as strings in calls, with broadcast
 * intents shaped like those of the push service. receive clears the record, delivers one intent
 * and returns a copy, so each assertion sees only the callbacks from that intent. The tests map
 * registration extras, tag result codes and the message action to their callbacks, and check that
 * unmatched keys, codes and actions produce none.
 */
package com.obtatec.push;

import static com.obtatec.push.PushHost.app;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obtatec.cloud.gpe.constants.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractPushReceiverTest {
    private PushHost.Receiver mReceiver;

    @Before
    public void setUp() {
        PushHost.reset();
        mReceiver = new PushHost.Receiver();
    }

    private List<String> receive(Intent intent) {
        mReceiver.calls.clear();
        mReceiver.onReceive(app(), intent);
        return new ArrayList<String>(mReceiver.calls);
    }

    /**
     * The extra key that is present picks the callback. registration("other", "x") shows that an
     * unknown key is ignored.
     */
    private List<String> registration(String key, String value) {
        return receive(new Intent(Intents.ACTION_SEND_REGISTRATION).putExtra(key, value));
    }

    /**
     * Every tag intent carries both lists. The expected output shows success codes reporting the
     * ok list and error codes reporting the bad list.
     */
    private List<String> tags(int code) {
        return receive(new Intent(Intents.ACTION_SEND_TAGS).putExtra(Intents.KEY_RESULT_CODE, code)
                .putExtra(Intents.KEY_SUCCESS_TAGS, new String[] {"ok"})
                .putExtra(Intents.KEY_FAILED_TAGS, new String[] {"bad"}));
    }

    @Test
    public void registrationAnswersReachTheirCallbacks() {
        assertEquals(Arrays.asList("registration r1"),
                registration(Intents.KEY_REGISTRATION_ID, "r1"));
        assertEquals(Arrays.asList("unregistration r1"),
                registration(Intents.KEY_UNREGISTRATION_ID, "r1"));
        assertEquals(Arrays.asList("failed timeout"),
                registration(Intents.KEY_ERROR_MESSAGE, "timeout"));
        assertEquals(Arrays.asList(), registration("other", "x"));
    }

    @Test
    public void eachTagCodeReachesItsCallback() {
        assertEquals(Arrays.asList("set [ok]"), tags(Intents.SET_TAGS_COMPLETE));
        assertEquals(Arrays.asList("del [ok]"), tags(Intents.DEL_TAGS_COMPLETE));
        assertEquals(Arrays.asList("noRid [bad]"), tags(Intents.NO_RID));
        assertEquals(Arrays.asList("illegal [bad]"), tags(Intents.ILLEGAL_ARGUMENT));
        assertEquals(Arrays.asList("excess [bad]"), tags(Intents.EXCESS_TAGS_MAX_COUNT));
        assertEquals(Arrays.asList("allTags [ok]"), tags(Intents.GET_ALL_TAGS_COMPLETE));
        // REGISTER_SUCCESS is not handled on the tags action, so no callback runs.
        assertEquals(Arrays.asList(), tags(Intents.REGISTER_SUCCESS));
    }

    @Test
    public void messagesReachTheirCallbackAndOtherActionsNone() {
        assertEquals(Arrays.asList("message hello"), receive(new Intent(
                Intents.ACTION_SEND_MESSAGE).putExtra(Intents.KEY_MESSAGE_BODY, "hello")));
        // The message body alone is not enough; the action must match too.
        assertEquals(Arrays.asList(), receive(new Intent("other").putExtra(
                Intents.KEY_MESSAGE_BODY, "hello")));
    }
}
