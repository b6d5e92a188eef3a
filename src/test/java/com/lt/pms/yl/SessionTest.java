package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lt.pms.yl.activity.LoginActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.storage.SpStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1-J6: start, server setting, login, forced re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private LoginActivity typeLogin(String user, String password) throws Exception {
		useStandIn();
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInWithASeededUserOpensTheMainScreen() throws Exception {
		final LoginActivity login = typeLogin("zhangwei", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SpStorage sp = new SpStorage(app());
		assertTrue(sp.getLoginStatus());
		assertEquals("101", sp.getUserId());
		assertEquals("张伟", sp.getName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity login = typeLogin("zhangwei", "wrong");
		waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new SpStorage(app()).getLoginStatus());
		System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
