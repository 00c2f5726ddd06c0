/*
 * Robolectric tests of logging in from an SMS. A broadcast SMS starts SmsLoginService, which is
 * run by hand. Its call to the local ShopServer then decides the outcome: either the session is
 * marked logged in and LoginWebViewActivity opens, or a toast shows why not. setUp starts the
 * shared server and registers one customer, whose valid codes come from ShopServer.sendCode.
 */
package com.valvaza.digisaatwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.valvaza.digisaatwebview.activity.LoginWebViewActivity;
import com.valvaza.digisaatwebview.helper.SessionManager;
import com.valvaza.digisaatwebview.service.SmsLoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shop = TestSupport.shop();
        shop.addCustomer("09121234567", "Sara", "sara@example.com");
    }

    // The SMS reaches SmsReceiver as the manifest registers it; the service it starts then runs
    private void receiveSms(String sender, String body) {
        app.sendBroadcast(TestSupport.sms(sender, body));
        shadowOf(getMainLooper()).idle();
        // Robolectric only records startService, so the recorded intent is built into the service
        // and handled here. A null means no service was started and there is nothing to run.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            assertEquals(SmsLoginService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildIntentService(SmsLoginService.class, service).create().handleIntent();
        }
    }

    @Test
    public void codeFromTheShopLogsIn() throws Exception {
        // The code comes fresh from the server for a registered mobile, so the login call
        // succeeds.
        receiveSms("ANHIVE", "Your code: " + shop.sendCode("09121234567"));
        // The login goes over HTTP, so its answer arrives asynchronously, and the looper is polled
        // until an activity start is recorded.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void unknownCodeShowsTheShopsReason() throws Exception {
        receiveSms("ANHIVE", "Your code: 000000");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the server's ErrorList message with "Error: " in front of it.
        assertEquals("Error: The code 000000 is not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alreadyLoggedInSendsNoRequest() {
        // The code is valid, so only the session already being marked explains why a toast shows
        // and no activity starts.
        new SessionManager(app).setLogin(true);
        String code = shop.sendCode("09121234567");
        receiveSms("ANHIVE", "Your code: " + code);
        assertEquals(app.getString(R.string.AlreadyLogged), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void smsFromAnotherSenderIsIgnored() {
        app.sendBroadcast(TestSupport.sms("OTHER", "Your code: 123456"));
        shadowOf(getMainLooper()).idle();
        // A message from a sender other than ANHIVE starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void loginScreenOpensWithItsLayout() {
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        // The content view holds exactly one child, the inflated layout.
        assertEquals(1, ((ViewGroup) login.findViewById(android.R.id.content)).getChildCount());
    }
}
