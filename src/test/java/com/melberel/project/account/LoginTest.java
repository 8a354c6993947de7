/*
 * Login, forgotten password and registration through their screens against the stand-in backend,
 * with the server's refusals of a wrong password and a wrong SMS code, and the screens' refusal of
 * a confirmation that differs from the password. A new user is logged in with a session the server knows.
 */
package com.melberel.project.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.app.ForgetActivity;
import com.melberel.project.app.LoginActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.SettingsActivity;
import com.melberel.project.app.WebViewActivity;
import com.melberel.project.app.fragments.RegFragment;
import com.melberel.project.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordStoresTheLoginAndMineShowsTheName() throws Exception {
        // Child 1 of the bottom buttons is the Mine tab. settle lets the tab's first requests
        // finish before the login button is read.
        MainActivity main = start(MainActivity.class, null);
        ((LinearLayout) main.findViewById(R.id.main_bottom_btns)).getChildAt(1).performClick();
        settle();
        main.findViewById(R.id.mine_login_btn).performClick();
        // While logged out, the Mine login button starts LoginActivity for a result, and the
        // request is kept so that the result can be fed back below.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

        LoginActivity login = login("leader", "123456");
        waitFor(login::isFinishing);
        // Result code 1 is what the login screen returns on success. The stored role "[2]" and
        // user id 1 are what the server returns for this seed user.
        assertEquals(1, shadowOf(login).getResultCode());
        assertFalse(SharedPrefUtils.getString("login_sessionKey", "").isEmpty());
        assertEquals("leader", SharedPrefUtils.getString("login_username", ""));
        assertEquals("[2]", SharedPrefUtils.getString("user_role", ""));
        assertEquals(1, SharedPrefUtils.getInt("user_id", 0));

        // Feeding result code 1 back to the main screen makes Mine show the stored username on its
        // login button.
        shadowOf(main).receiveResult(asked.intent, 1, null);
        assertEquals("leader", text(main.getWindow().getDecorView(), R.id.mine_login_btn));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        LoginActivity login = login("leader", "654321");
        // The wrong password ends in a toast. settle then lets any late reply arrive, so the
        // checks below cover everything the request could have stored.
        waitForToast("系统异常");
        settle();
        assertFalse(login.isFinishing());
        assertEquals("", SharedPrefUtils.getString("login_sessionKey", ""));
        assertEquals("", SharedPrefUtils.getString("login_username", ""));
        assertEquals("", SharedPrefUtils.getString("user_role", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_forget_password).performClick();
        // The forgot-password link starts ForgetActivity directly, so the started intent is read
        // without waiting.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), next.getComponent().getClassName());

        ForgetActivity forget = start(ForgetActivity.class, next);
        TextView send = (TextView) forget.findViewById(R.id.reg_get_verify_code);
        // The first number has 10 digits and is refused on the screen; the second has 11 digits
        // and gets a code from the server.
        requestCode(forget, send, "1380000000", "13800000003");
        // The server keeps the last SMS code it sent to each number, so the test reads the code
        // there.
        String code = server.lastSmsCode("13800000003");
        assertNotNull(code);

        type(forget, R.id.login_password_edittext, "654321");
        // The confirmation 654312 differs from 654321. The toast is checked right after the click
        // without waiting, so the screen refuses it before any request is sent.
        type(forget, R.id.login_repassword_edittext, "654312");
        type(forget, R.id.reg_verify_edittext, code);
        forget.findViewById(R.id.reg_reg_btn).performClick();
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.login_repassword_edittext, "654321");
        // With matching passwords but the code prefixed by "x", the request reaches the server,
        // which refuses the code.
        type(forget, R.id.reg_verify_edittext, "x" + code);
        forget.findViewById(R.id.reg_reg_btn).performClick();
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        type(forget, R.id.reg_verify_edittext, code);
        forget.findViewById(R.id.reg_reg_btn).performClick();
        waitFor(forget::isFinishing);
        assertEquals("修改成功,请使用新密码登录", ShadowToast.getTextOfLatestToast());

        // The new password works for staff1, whose stored role is "[4]".
        LoginActivity again = login("staff1", "654321");
        waitFor(again::isFinishing);
        assertEquals("[4]", SharedPrefUtils.getString("user_role", ""));
    }

    @Test
    public void registrationTabWithTheSmsCodeCreatesAUserWhoCanLogIn() throws Exception {
        LoginActivity host = start(LoginActivity.class, null);
        host.findViewById(R.id.main_tab_reg).performClick();
        // Clicking the registration tab moves the ViewPager to page 1.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getCurrentItem());
        View reg = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The loop keeps the view of the RegFragment among the host's fragments. If none is
            // found, reg stays null and the next line fails.
            reg = f instanceof RegFragment ? f.getView() : reg;
        }
        assertTrue(reg.isShown());

        host.findViewById(R.id.reg_text_protocol).performClick();
        // next waits until a screen has been started. The agreement URL is the server's base URL
        // plus /pages/service.
        Intent agreement = next(host);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/pages/service", agreement.getStringExtra("url"));
        assertEquals("服务协议", agreement.getStringExtra("title"));

        TextView send = (TextView) host.findViewById(R.id.reg_get_verify_code);
        requestCode(host, send, "1390000000", "13900000009");
        // The username and password are set through the registration view because the login page
        // in the same activity uses the same ids. A lookup from the activity could reach the login
        // page's fields instead.
        String code = server.lastSmsCode("13900000009");
        ((EditText) reg.findViewById(R.id.login_username_edittext)).setText("newbie");
        ((EditText) reg.findViewById(R.id.login_password_edittext)).setText("secret");
        // The confirmation "secreT" differs only in case from "secret". Nothing waits after this
        // click; the later isFinishing check shows it did not register.
        type(host, R.id.login_repassword_edittext, "secreT");
        type(host, R.id.reg_verify_edittext, code);
        host.findViewById(R.id.reg_reg_btn).performClick();
        type(host, R.id.login_repassword_edittext, "secret");
        // The right passwords with a wrong code: the server refuses it and the screen stays open.
        type(host, R.id.reg_verify_edittext, "x" + code);
        host.findViewById(R.id.reg_reg_btn).performClick();
        waitForToast("验证码错误");
        assertFalse(host.isFinishing());

        type(host, R.id.reg_verify_edittext, code);
        host.findViewById(R.id.reg_reg_btn).performClick();
        waitFor(host::isFinishing);
        assertEquals(1, shadowOf(host).getResultCode());
        assertEquals("newbie", SharedPrefUtils.getString("login_username", ""));
        // A new user gets the id after the seed's highest one.
        assertEquals(5, SharedPrefUtils.getInt("user_id", 0)); // the seed holds users 1 to 4

        // The stored session is one the server knows: settings offers logout, and the server's
        // "success" to it clears the login.
        SettingsActivity settings = start(SettingsActivity.class, null);
        View exit = settings.findViewById(R.id.settings_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // Logout finishes the settings screen only after the server's reply, so the test waits
        // before checking that the username was cleared.
        waitFor(settings::isFinishing);
        assertEquals("", SharedPrefUtils.getString("login_username", ""));

        // The new account logs in with the password chosen at registration.
        LoginActivity login = login("newbie", "secret");
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    /** A number under 11 characters is refused on the screen; a full one gets a code and starts the countdown. */
    private void requestCode(AppCompatActivity screen, TextView send, String shortNumber, String number) throws Exception {
        type(screen, R.id.reg_mobile_edittext, shortNumber);
        // The short-number toast is checked right after the click, so the screen refuses it
        // without a request.
        send.performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        settle();
        // settle gives any countdown time to start; the button still being enabled shows that none
        // did.
        assertTrue(send.isEnabled());

        type(screen, R.id.reg_mobile_edittext, number);
        send.performClick();
        // The button is disabled and shows "60s" only after the server's reply, so both conditions
        // are waited for. 60s is the countdown's first value.
        waitFor(() -> !send.isEnabled());
        waitFor(() -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
    }
}
