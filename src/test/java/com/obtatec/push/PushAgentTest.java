/*
 * Tests the push agents that PushAgentFactory returns: GioneeRomAgent when a GPE is installed with
 * true passed, and ExternalRomAgent otherwise. Requests are checked as the service intents the
 * agents start. nextStartedService yields each intent, and request checks its action, target
 * package and packagename extra, then has PushHost.runEngine answer it so PushHost.Receiver
 * records the callback. Other tests cover tags kept inside the Gionee agent for older GPE
 * versions, the per-app push switch read from the settings provider, and whether getting all tags
 * is supported for each SDK and GPE version.
 */
package com.obtatec.push;

import static com.obtatec.push.PushHost.GPE;
import static com.obtatec.push.PushHost.app;
import static com.obtatec.push.PushHost.nextStartedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;

import com.obtatec.cloud.gpe.constants.Actions;
import com.obtatec.cloud.gpe.constants.Providers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAgentTest {
    private String mPackage;

    @Before
    public void setUp() {
        PushHost.reset();
        mPackage = app().getPackageName();
    }

    @Test
    public void factoryPicksTheAgentByGpe() {
        assertTrue(PushAgentFactory.getInstance(app()) instanceof ExternalRomAgent);
        PushHost.reset();
        PushHost.installGpe(20403161, "2.4.3.1", false);
        assertTrue(PushAgentFactory.getInstance(app()) instanceof ExternalRomAgent);
        PushHost.reset();
        PushHost.installGpe(20403161, "2.4.3.1", true);
        assertTrue(PushAgentFactory.getInstance(app()) instanceof GioneeRomAgent);
    }

    /** Checks the request that the agent sent, hands it to the engine and returns its tags. */
    private String[] request(String action, String target) {
        Intent intent = nextStartedService();
        assertEquals(action, intent.getAction());
        assertEquals(target, intent.getPackage());
        assertEquals(mPackage, intent.getStringExtra("packagename"));
        // The engine answers this request, which is what makes the registration and tag callbacks
        // reach the receiver.
        PushHost.runEngine(intent);
        return intent.getStringArrayExtra("tags");
    }

    /** register, the four tag calls and unregister, each through the engine to the receiver. */
    private void requestsReachTheEngine(PushAgent agent, String target, String[] actions,
            String ridAfterUnregister) {
        PushHost.Receiver receiver = PushHost.Receiver.register(app());
        agent.register();
        // actions is indexed as register, unregister, set, del, delete all and get all, matching
        // the arrays both callers pass.
        request(actions[0], target);
        String rid = agent.getRid();
        assertEquals(Arrays.asList("registration " + rid), receiver.calls);
        // The rid is read only after the engine has handled register, and it must be 32 characters
        // long.
        assertEquals(32, rid.length());

        agent.setTags("a", "b");
        assertArrayEquals(new String[] {"a", "b"}, request(actions[2], target));
        agent.delTags(Arrays.asList("a"));
        assertArrayEquals(new String[] {"a"}, request(actions[3], target));
        // After setting a and b and deleting a, the engine reports b both for get all and for
        // delete all, as the expected calls show.
        agent.getAllTags();
        request(actions[5], target);
        agent.delAllTags();
        request(actions[4], target);
        agent.unregister();
        request(actions[1], target);
        assertEquals(Arrays.asList("registration " + rid, "set [a, b]", "del [a]",
                "allTags [b]", "del [b]", "unregistration " + rid), receiver.calls);
        // The Gionee test expects an empty rid after unregister, and the external test expects
        // null.
        assertEquals(ridAfterUnregister, agent.getRid());
        // No request is left over once each has been matched by one request call.
        assertNull(nextStartedService());
    }

    @Test
    public void gioneeAgentSendsRequestsToGpe() {
        PushHost.installGpe(20000000, "2.0.0.0", true);
        requestsReachTheEngine(PushAgentFactory.getInstance(app()), GPE, new String[] {
                Actions.ACTION_REGISTER, Actions.ACTION_UNREGISTER, Actions.ACTION_SET_TAGS,
                Actions.ACTION_DEL_TAGS, Actions.ACTION_DEL_ALL_TAGS, Actions.ACTION_GET_ALL_TAGS},
                "");
    }

    @Test
    public void externalAgentSendsRequestsToItsOwnPackage() {
        PushAgent agent = PushAgentFactory.getInstance(app());
        assertNull(agent.getRid());
        requestsReachTheEngine(agent, mPackage, new String[] {
                Actions.ACTION_SDK_REGISTER, Actions.ACTION_SDK_UNREGISTER,
                Actions.ACTION_SDK_SET_TAGS, Actions.ACTION_SDK_DEL_TAGS,
                Actions.ACTION_SDK_DEL_ALL_TAGS, Actions.ACTION_SDK_GET_ALL_TAGS}, null);
    }

    @Test
    public void gioneeAgentKeepsTagsItselfBelowTheNewVersion() {
        PushHost.installGpe(19999999, "1.9.9.9", true);
        GioneeRomAgent agent = (GioneeRomAgent) PushAgentFactory.getInstance(app());
        // Below this version no request is sent. setTags and delTags are recorded in the agent's
        // own map as set or deleted types.
        agent.setTags("a", "b");
        agent.delTags("b");
        Map<String, Integer> tags = new HashMap<String, Integer>();
        tags.put("a", GioneeRomAgent.TYPE_SET_TAGS);
        tags.put("b", GioneeRomAgent.TYPE_DEL_TAGS);
        assertEquals(tags, agent.getTags());
        PushHost.Receiver receiver = PushHost.Receiver.register(app());
        agent.getAllTags();

        // delAllTags marks a as deleted too, so the second getAllTags reports an empty list.
        agent.delAllTags();
        tags.put("a", GioneeRomAgent.TYPE_DEL_TAGS);
        assertEquals(tags, agent.getTags());
        agent.getAllTags();
        // idle runs before calls is read, so both getAllTags answers are in place.
        PushHost.idle();
        assertEquals(Arrays.asList("allTags [a]", "allTags []"), receiver.calls);
        assertNull(nextStartedService());
    }

    @Test
    public void bothAgentsReadTheAppSwitchFromTheSettingsProvider() {
        PushHost.setUpSettingsProvider();
        ContentValues values = new ContentValues();
        values.put(Providers.Column.PACKAGE, "com.on");
        values.put(Providers.Column.SWITCH, 1);
        app().getContentResolver().insert(Providers.CONTENT_URI, values);
        values.put(Providers.Column.PACKAGE, "com.off");
        values.put(Providers.Column.SWITCH, 0);
        app().getContentResolver().insert(Providers.CONTENT_URI, values);

        // Both agents must read the same provider rows: switch 1 enables, 0 disables, and a
        // package with no row or an empty name counts as disabled.
        for (PushAgent agent : new PushAgent[] {new GioneeRomAgent(app()),
                new ExternalRomAgent(app())}) {
            assertTrue(agent.isAppPushSwitchEnable("com.on"));
            assertFalse(agent.isAppPushSwitchEnable("com.off"));
            assertFalse(agent.isAppPushSwitchEnable("com.none"));
            assertFalse(agent.isAppPushSwitchEnable(""));
        }
    }

    @Test
    public void allTagSupportFollowsSdkAndGpeVersion() {
        GioneeRomAgent agent = new GioneeRomAgent(app());
        PushHost.installGpe(20402028, "2.4.2.28", true);
        assertTrue(agent.isSupportAllTag());
        PushHost.installGpe(20402027, "2.4.2.27", true);
        assertFalse(agent.isSupportAllTag());

        // SDK_INT is a static field, so the old value is saved and restored in finally to keep
        // later tests on the default SDK.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // On M the limit is lower: 20402027, refused just before, is now accepted, while
            // 20402020 is still refused.
            assertTrue(agent.isSupportAllTag());
            PushHost.installGpe(20402020, "2.4.2.20", true);
            assertFalse(agent.isSupportAllTag());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(new ExternalRomAgent(app()).isSupportAllTag());
    }
}
